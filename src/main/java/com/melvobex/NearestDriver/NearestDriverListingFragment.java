/*
 * Shows incoming job offers in a dialog that cannot be cancelled, and plays a looping tone from
 * view creation until view destruction. The first offer arrives as JSON in the fragment arguments.
 * Later offers come through EventBus events and are appended on the UI thread. The adapter reports
 * timer expiry, accept and reject through one listener. Expiry and reject remove the row. Accept
 * either sends an accept_job request or, when the user's agreement flag is "1", offers to restart
 * the Dashboard. Removals are posted to the RecyclerView and finish the hosting activity once no
 * rows remain.
 */
package com.melvobex.NearestDriver;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Dashboard;
import com.melvobex.Models.AcceptJobModel;
import com.melvobex.Models.AppEvents;
import com.melvobex.Models.NearestDriverData;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NearestDriverListingFragment extends DialogFragment {

    private RecyclerView recyclerviewNearestDriver;
    private AppCompatTextView txtTitleNearestDriverListing;
    private Context mContext;
    /**
     * Backing list handed to the adapter constructor; holds at most the single offer taken from
     * the arguments when the view is built.
     */
    private ArrayList<NearestDriverData> nearestDriverData = new ArrayList<>();
    private AdapterNearestDriver adapterNearestDriver;
    private int i = 0;
    private UserInfo userInfo;
    private Activity mActivity;
    /**
     * Created and started in onCreateView and released in onDestroyView, so the tone plays exactly
     * while the view exists.
     */
    private MediaPlayer mediaSound;
    private ImageView imgCross;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException here.
        mActivity = (Activity) context;
    }

    /**
     * Callbacks raised by adapter rows; every path ends in removing a row, accepting a job or
     * leaving the list unchanged.
     */
    private final AdapterNearestDriver.onTimerFinishListener mOnTimerFinishListener = new AdapterNearestDriver.onTimerFinishListener() {
        @Override
        public void onTimerFinished(int position,String jobId) {
            // The row is found by job id rather than by the given position, so a row that has
            // shifted since its timer started is still the one removed.
            removeJobId(jobId);
        }

        @Override
        public void onAccept(int position) {
            // Positions outside the adapter's current range are ignored, which drops callbacks
            // from rows that have already been removed.
            if (position >= 0 && position < adapterNearestDriver.getItemCount()) {
                // When the stored agreement flag is "1", the job is not accepted; the user only
                // sees the agreement message. The positive button restarts the Dashboard, and any
                // other button leaves the list as it is.
                if (userInfo != null && "1".equals(userInfo.response.user_info.is_accept_req_agrement)) {
                    CommonUtilities.showCommonDialog(mActivity, userInfo.response.user_info.accept_req_agrement_msg, mActivity.getResources().getString(R.string.str_ok), mActivity.getResources().getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Intent intent = new Intent(getActivity(), Dashboard.class);
                                // These flags clear the existing task so the Dashboard starts
                                // alone, and finishing mActivity then closes this dialog's host.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("REMINDER_OPEN_WHILE_NOT_AGREE_COMPLIANCE_ON_SEQUENTIAL_JOB", true);
                                startActivity(intent);
                                mActivity.finish();
                            }
                        }
                    });
                } else {
                    callAcceptJobs(position);
                }
            }
        }

        @Override
        public void onReject(int position) {
            if (position >= 0 && position < adapterNearestDriver.getItemCount()) {
                removeFromList(position);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The tone resource is looked up by name at run time and loops until release.
        mediaSound = MediaPlayer.create(getContext(), getResources().getIdentifier("new_job_tone", "raw", getContext().getPackageName()));
        mediaSound.setLooping(true);
        mediaSound.start();
        View view = inflater.inflate(R.layout.fragment_nearest_driver_list, container, false);
        mContext = getActivity();
        txtTitleNearestDriverListing = view.findViewById(R.id.txtTitleNearestDriverListing);
        recyclerviewNearestDriver = view.findViewById(R.id.recyclerviewNearestDriver);
        imgCross = view.findViewById(R.id.imgCross);
        recyclerviewNearestDriver.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerviewNearestDriver.setItemAnimator(new DefaultItemAnimator());
        userInfo = new UserInfo().response(CommonUtilities.getPreference(mContext, "U_Info"));
        imgCross.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
        // Arguments can be absent, in which case the list starts empty and the notification flag
        // stays false.
        boolean isFromNotification = false;
        if (getArguments() != null) {
            String driverData = getArguments().getString("EXTRA_NEAREST_DRIVER_DATA");
            isFromNotification = getArguments().getBoolean(NearestDriverNotification_Activity.EXTRA_FROM_NOTIFICATION, false);
            if (driverData != null) {
                Gson gson = new Gson();
                NearestDriverData nearestDriverData1 = gson.fromJson(driverData, NearestDriverData.class);
                // A nonzero receipt time from the payload is kept; a zero time is replaced with
                // the current clock time in milliseconds.
                if (nearestDriverData1.deviceTimeWhenGetNotification == 0) nearestDriverData1.deviceTimeWhenGetNotification = Calendar.getInstance().getTimeInMillis();
                nearestDriverData.add(nearestDriverData1);
            }
        }
        // The adapter is built only when the stored user info parses to a non-null object, and it
        // receives the notification flag and the display_earnings setting.
        UserInfo userInfos = new UserInfo().response(CommonUtilities.getPreference(mContext, "U_Info"));
        if (userInfos != null) {
            adapterNearestDriver = new AdapterNearestDriver(mContext, nearestDriverData, mOnTimerFinishListener, isFromNotification, userInfos.response.user_info.display_earnings);
            recyclerviewNearestDriver.setAdapter(adapterNearestDriver);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregistration in onDestroy, so events are delivered
        // for the whole fragment lifetime, not just the view's.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(AppEvents appEvents) {
        // Only new-nearest-job events are handled; JSON parsing runs on the posting thread, and
        // the adapter change runs on the UI thread.
        if (appEvents.id == AppEvents.EVENT_NEW_NEAREST_JOB) {
            String jobDetails = appEvents.jobDetails;
            Gson gson = new Gson();
            NearestDriverData nearestDriverData1 = gson.fromJson(jobDetails, NearestDriverData.class);
            getActivity().runOnUiThread(() -> {
                // Unlike the arguments path, this path always overwrites the receipt time with the
                // current clock.
                nearestDriverData1.deviceTimeWhenGetNotification = Calendar.getInstance().getTimeInMillis();
                adapterNearestDriver.addNewNotification(nearestDriverData1);
                // Scrolls to the last row so the newest offer comes into view.
                recyclerviewNearestDriver.smoothScrollToPosition(adapterNearestDriver.getItemCount() - 1);
            });
        }
    }

    private void removeFromList(int index) {
        // The item is captured now, and its index is found again inside the posted runnable,
        // because other removals may run first. If the item is already gone, indexOf returns -1
        // and nothing is removed.
        NearestDriverData item = adapterNearestDriver.getItemAtPosition(index);
        recyclerviewNearestDriver.post(() -> {
            int currentIndex = adapterNearestDriver.getAllItems().indexOf(item);
            if (currentIndex >= 0) {
                adapterNearestDriver.removeNotification(currentIndex);
            }
            // An empty list finishes the host activity, which also closes this dialog.
            if (adapterNearestDriver.getItemCount() == 0) {
                if (getActivity()!=null){
                    getActivity().finish();
                }
            }
        });
    }

    private void removeJobId(String jid) {
        // Linear scan; jid must be non-null, and only the first row whose j_id matches is removed.
        List<NearestDriverData> nearestDriverDataList = adapterNearestDriver.getAllItems();
        for (NearestDriverData nearestDriverData : nearestDriverDataList) {
            if (jid.equals(nearestDriverData.j_id)) {
                removeFromList(nearestDriverDataList.indexOf(nearestDriverData));
                break;
            }
        }
    }

    private void callAcceptJobs(int position) {
        // The position was already range-checked in onAccept.
        String job_id = adapterNearestDriver.getItemAtPosition(position).j_id;
        Map<String, String> map = new HashMap<>();
        // The company id is read from preferences under key "C_I" and sent with the job id.
        map.put("company_id", CommonUtilities.getPreference(mContext, "C_I"));
        map.put("job_id", job_id);
        ServerAccess.getResponse(mActivity, "accept_job", map, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                AcceptJobModel accept_job = new AcceptJobModel().response(result);
                // The row is removed whatever code the server returns. Code 200 clears the stored
                // RouteData, and any other code shows the server's message.
                removeJobId(job_id);
                if (accept_job.response.code == 200) {
                    CommonUtilities.setPreference(mContext, "RouteData", "");
                } else {
                    CommonUtilities.ShowCustomToast(mContext, accept_job.response.msg);
                }
            }

            @Override
            public void onError(String result) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Makes the dialog full width and content height, with a transparent window so only the
        // layout's own background shows.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onDestroyView() {
        mediaSound.release();
        super.onDestroyView();
    }
}
