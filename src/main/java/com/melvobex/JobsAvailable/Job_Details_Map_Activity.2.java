package com.melvobex.JobsAvailable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvobex.Adapter.AdapterDropOffLocations;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.TouchImageView;
import com.melvobex.Dashboard;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;
import com.melvobex.chat.ChatActivity;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen for one job, showing its details, a map, and the controls to accept, collect, deliver or
 * complete it. It is the click handler for most of its own views and also takes map, Google API
 * client and location callbacks.
 */
public class Job_Details_Map_Activity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Static, so one value is shared by every instance. It is written only when the launching
     * intent carries "isFromSearchJob", so without that extra it keeps whatever an earlier launch
     * set.
     */
    public static boolean isFromSearchJob = false;
    Activity act;
    ImageView backImage;
    AppCompatTextView btnAccept;
    LinearLayout llAccepted;
    View llCollected;
    View llDelivered;
    View llWaiting;
    View llAcceptReject;
    View llDepot;

    View btnCollected;
    View btnUnCollected;
    View btnDelivered;
    View btnUnDelivered;

    AppCompatTextView btnJobCompleted;
    LinearLayout completJobLayout;

    LinearLayout errorMsgLayout;
    AppCompatImageView fabJobNote;
    Group groupJobNote;
    CardView cvBadge;
    TextView textBadgeItemCount;
    TextView txtPackDelivered;
    TextView txtWellDone;
    LinearLayout slidingLayout;
    AppCompatTextView btnBackToDeliveries;
    TextView txtPhone;
    private Group llPhone;
    TextView txtPinNo;
    TextView txtCustomer;
    TextView txtPhoneNo;
    TextView lblPhoneNo;
    TextView txtCustomerName;
    TextView lblCustomerName;
    TextView txtRingCustomer;
    TextView lblPhone;
    TextView txtTo;
    TextView lblTo;
    TextView txtFrom;
    TextView lblFrom;

    TextView txtFinalDest;
    TextView lblAttachments;
    TextView txtAttachments;

    boolean fromAccept = false;
    private String fromJob = "";
    int fromWhere = 0;
    AdapterDropOffLocations adapterDropOffLocations;
    List<String> mAddress = new ArrayList<>();
    boolean clickable = false;
    boolean fn_no = false;
    private UserInfo userInfo;
    private int maxCount = 3;
    TextView txtOps;
    TextView pageTitle;
    ImageView pageImage;
    private String stateID = "";
    JobAvailableList.response.joblist_info model;
    int mBadgeItemCount = 0;
    private boolean isFirst;
    private WebView webview;
    private ImageView imgWA;
    private TextView txtSendSMS;
    private TextView txtEarning;
    private Group llEarning;
    private TextView txtJobNote;
    private TextView txtJourney;
    private TextView txtPackage;
    private TextView txtPrice;
    private TextView txtDropOff;
    private TextView txtDeliveryNotes;
    private TextView txtPickupNotes;
    private Group llDocs;
    private RelativeLayout rlMapView;
    private Group linearDropOff;
    private Group llCtc;
    private Group linearJourneyLayout;
    private Group linearPackageLayout;
    private Group linearPriceLayout;
    private Group linearCourierNotes;
    private TextView txtRef;
    private TextView txtCtc;
    private TextView txtCompanyName;
    private Group linearCompany;
    private TextView txtWaiting;
    private Dialog dialog;
    private TextView txtCollectFromDepot;
    private TextView txtReturnToSender;
    private TextView txtDeliverToDepot;
    private FloatingActionButton fabCollection;
    private FloatingActionButton fabDelivery;
    TextView txtVerificationMsg;
    private View llRef;
    private View linearClient;
    private Calendar currentDateTime;
    private View dividerFinalDest;
    private View imgViewFinalDest;
    private View lblFinalDest;
    private String travel_mode;
    private String travel_mode_draw;
    private boolean lastVisibleRefresh;
    private boolean lastVisibleReassign;
    private Menu menu;
    private BottomSheetDialog bottomSheetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_v2);
        // Everything registered here is unregistered in onDestroy. Each register must keep a
        // matching unregister, or this activity keeps receiving after it is gone.
        EventBus.getDefault().register(this);
        // The action strings must match those used by the senders of these broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(total_unread_chat_MessageReceiver, new IntentFilter("total_unread_chat"));
        LocalBroadcastManager.getInstance(this).registerReceiver(chat_msg_receive_Receiver, new IntentFilter("chat_msg_receive_notification"));

        linearClient = findViewById(R.id.linearClient);

        fabCollection = (FloatingActionButton) findViewById(R.id.fabCollection);
        fabDelivery = (FloatingActionButton) findViewById(R.id.fabDelivery);

        txtDeliveryNotes = (TextView) findViewById(R.id.txtDeliveryNotes);
        txtPickupNotes = (TextView) findViewById(R.id.txtPickupNotes);
        txtCompanyName = (TextView) findViewById(R.id.txtCompanyName);
        linearCompany = (Group) findViewById(R.id.linearCompany);
        txtCollectFromDepot = (TextView) findViewById(R.id.txtCollectFromDepot);
        txtReturnToSender = (TextView) findViewById(R.id.txtReturnToSender);
        txtDeliverToDepot = (TextView) findViewById(R.id.txtDeliverToDepot);
        txtDropOff = (TextView) findViewById(R.id.txtDropOff);
        View fabNote = findViewById(R.id.fabNote);
        // Toggles the two note buttons. isFirst starts false, so the first tap shows them and the
        // next hides them.
        fabNote.setOnClickListener(v -> {
            if (isFirst) {
                isFirst = false;
                fabCollection.hide();
                fabDelivery.hide();
            } else {
                isFirst = true;
                fabCollection.show();
                fabDelivery.show();
            }
        });

        act = this;

        // Not cancellable, so the user cannot dismiss it while it is shown.
        dialog = new com.melvobex.Config.Dialog(act);
        dialog.setCancelable(false);
        // Captured once when the screen is created, not refreshed afterwards.
        currentDateTime = Calendar.getInstance(); // Get the Calendar instance
        // The toolbar replaces the action bar; the title and up arrow are turned off, and the back
        // image and page title are used instead.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar)); // Attaching the layout to the toolbar object
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        llRef = findViewById(R.id.llRef);

        linearCourierNotes = (Group) findViewById(R.id.linearCourierNotes);
        txtRef = (TextView) findViewById(R.id.txtRef);
        txtCtc = (TextView) findViewById(R.id.txtCtc);
        TextView txtCollectionNote = (TextView) findViewById(R.id.txtCollectionNote);
        TextView txtDeliveryNote = (TextView) findViewById(R.id.txtDeliveryNote);
        txtPackDelivered = (TextView) findViewById(R.id.txtPackDelivered);
        txtWellDone = (TextView) findViewById(R.id.txtWellDone);
        btnBackToDeliveries = (AppCompatTextView) findViewById(R.id.btnBackToDeliveries);
        txtPhone = (TextView) findViewById(R.id.txtPhone);
        txtCustomer = (TextView) findViewById(R.id.txtCustomer);
        txtRingCustomer = (TextView) findViewById(R.id.txtRingCustomer);
        txtOps = (TextView) findViewById(R.id.txtOps);
        pageTitle = (TextView) findViewById(R.id.pageTitle);
        pageImage = (ImageView) findViewById(R.id.pageImage);
        backImage = (ImageView) findViewById(R.id.backImage);

        llCollected = findViewById(R.id.llCollected);
        llDelivered = findViewById(R.id.llDelivered);
        llPhone = (Group) findViewById(R.id.llPhone);
        llAccepted = (LinearLayout) findViewById(R.id.llAccepted);

        llWaiting = findViewById(R.id.llWaiting);
        btnJobCompleted = (AppCompatTextView) findViewById(R.id.btnJobCompleted);
        btnUnDelivered = findViewById(R.id.btnUnDelivered);
        btnDelivered = findViewById(R.id.btnDelivered);
        btnUnCollected = findViewById(R.id.btnUnCollected);
        btnCollected = findViewById(R.id.btnCollected);
        btnAccept = (AppCompatTextView) findViewById(R.id.btnAccept);
        txtTo = (TextView) findViewById(R.id.txtTo);
        txtFinalDest = (TextView) findViewById(R.id.txtFinalDest);

        groupJobNote = (Group) findViewById(R.id.groupJobNote);
        fabJobNote = (AppCompatImageView) findViewById(R.id.fabJobNote);


        lblPhone = (TextView) findViewById(R.id.lblPhone);
        lblTo = (TextView) findViewById(R.id.lblTo);
        txtFrom = (TextView) findViewById(R.id.txtFrom);
        lblFrom = (TextView) findViewById(R.id.lblFrom);
        txtPhoneNo = (TextView) findViewById(R.id.txtPhoneNo);
        txtPinNo = (TextView) findViewById(R.id.txtPinNo);
        lblPhoneNo = (TextView) findViewById(R.id.lblPhoneNo);
        txtCustomerName = (TextView) findViewById(R.id.txtCustomerName);
        lblCustomerName = (TextView) findViewById(R.id.lblCustomerName);

        completJobLayout = (LinearLayout) findViewById(R.id.completJobLayout);
        errorMsgLayout = (LinearLayout) findViewById(R.id.errorMsgLayout);
        slidingLayout = (LinearLayout) findViewById(R.id.slidingLayout);

        ImageView imgViewMapFrom = (ImageView) findViewById(R.id.imgViewMapFrom);
        ImageView imgViewMapTo = (ImageView) findViewById(R.id.imgViewMapTo);

        imgViewFinalDest = findViewById(R.id.imgViewFinalDest);

        dividerFinalDest = findViewById(R.id.dividerFinalDest);
        lblFinalDest = findViewById(R.id.lblFinalDest);


        txtPrice = (TextView) findViewById(R.id.txtPrice);
        txtPackage = (TextView) findViewById(R.id.txtPackage);
        txtJourney = (TextView) findViewById(R.id.txtJourney);


        linearPriceLayout = (Group) findViewById(R.id.linearPriceLayout);
        linearPackageLayout = (Group) findViewById(R.id.linearPackageLayout);
        linearJourneyLayout = (Group) findViewById(R.id.linearJourneyLayout);
        llCtc = (Group) findViewById(R.id.llCtc);
        llDocs = (Group) findViewById(R.id.llDocs);
        lblAttachments = (TextView) findViewById(R.id.lblAttachments);
        txtAttachments = (TextView) findViewById(R.id.txtAttachments);

        txtEarning = (TextView) findViewById(R.id.txtEarning);
        txtJobNote = (TextView) findViewById(R.id.txtJobNote);
        llEarning = (Group) findViewById(R.id.llEarning);

        txtSendSMS = (TextView) findViewById(R.id.txtSendSMS);
        txtWaiting = (TextView) findViewById(R.id.txtWaiting);
        LinearLayout llCancel = (LinearLayout) findViewById(R.id.llCancel);
        llAcceptReject = findViewById(R.id.llAcceptReject);
        llDepot = findViewById(R.id.llDepot);
        View txtAccept = findViewById(R.id.txtAccept);
        View txtReject = findViewById(R.id.txtReject);
        imgWA = (ImageView) findViewById(R.id.imgWA);

        webview = (WebView) findViewById(R.id.webview);
        rlMapView = (RelativeLayout) findViewById(R.id.rlMapView);
        linearDropOff = (Group) findViewById(R.id.linearDropOff);
        txtVerificationMsg = (TextView) findViewById(R.id.txtVerificationMsg);

        txtCollectionNote.setOnTouchListener(new TouchImageView());
        txtCollectionNote.setOnClickListener(this);
        txtDeliveryNote.setOnTouchListener(new TouchImageView());
        txtDeliveryNote.setOnClickListener(this);
        llCancel.setOnTouchListener(new TouchImageView());
        txtAccept.setOnTouchListener(new TouchImageView());
        txtReject.setOnTouchListener(new TouchImageView());
        txtCollectFromDepot.setOnTouchListener(new TouchImageView());
        txtDeliverToDepot.setOnTouchListener(new TouchImageView());

        txtCollectFromDepot.setOnClickListener(this);
        txtDeliverToDepot.setOnClickListener(this);
        txtReturnToSender.setOnClickListener(this);
        txtDropOff.setOnClickListener(this);

        llCancel.setOnClickListener(this);
        txtAccept.setOnClickListener(this);
        txtReject.setOnClickListener(this);

        imgViewMapFrom.setOnClickListener(this);
        imgViewMapTo.setOnClickListener(this);

        imgViewFinalDest.setOnClickListener(this);

        txtPrice.setOnClickListener(this);
        txtPackage.setOnClickListener(this);
        txtJourney.setOnClickListener(this);
        txtAttachments.setOnClickListener(this);
        txtSendSMS.setOnClickListener(this);
        imgWA.setOnClickListener(this);
        // The default of 3 holds only until this stored limit replaces it.
        maxCount = CommonUtilities.getSecurityIntegerPreference(act, "photo_max_limit");
        userInfo = new UserInfo().response(CommonUtilities.getPreference(act, "U_Info"));
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        // Both travel modes start from the same "t_mode" preference, so they only differ if one is
        // changed later.
        travel_mode = CommonUtilities.getPreference(act, "t_mode");
        travel_mode_draw = CommonUtilities.getPreference(act, "t_mode");
        pageTitle.setText(R.string.str_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.arrow, null));
        slidingLayout.setVisibility(View.VISIBLE);

        errorMsgLayout.setVisibility(View.GONE);

        completJobLayout.setVisibility(View.GONE);
        // Only the presence of "fromAccept" is checked; its value is ignored.
        if (getIntent().hasExtra("fromAccept")) {
            fromAccept = true;
        }
        // fromWhere stays 0 when the extra is absent.
        if (getIntent().hasExtra("fromWhere")) {
            fromWhere = getIntent().getIntExtra("fromWhere", 0);
        }

        if (getIntent().hasExtra("fromJob")) {
            fromJob = getIntent().getStringExtra("fromJob");
        }
        if (getIntent().hasExtra("isFromSearchJob")) {
            isFromSearchJob = getIntent().getBooleanExtra("isFromSearchJob", false);
        }

        // A "jobID" extra means the job must be loaded by id, so the map and the sliding sheet are
        // hidden before callJobDetails runs. Without it, setData is called instead. "stateID" is
        // read only on this path.
        if (getIntent().hasExtra("jobID")) {
            String j_id = getIntent().getStringExtra("jobID");
            rlMapView.setVisibility(View.GONE);
            slidingLayout.setVisibility(View.GONE);
            if (getIntent().hasExtra("stateID")) {
                stateID = getIntent().getStringExtra("stateID");
            }
            callJobDetails(j_id);
        } else {
            setData();
        }
        System.gc();
        setFont();
        btnAccept.setOnClickListener(this);
        txtJobNote.setOnClickListener(this);
        fabJobNote.setOnClickListener(this);
        llAccepted.setOnClickListener(this);
        btnCollected.setOnClickListener(this);
        btnUnCollected.setOnClickListener(this);
        // The delivered button uses a single-click listener. model is dereferenced without a null
        // check, so it must be set before this button can be tapped.
        btnDelivered.setOnClickListener(new CommonUtilities.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // If the courier is not available, the availability dialog is shown instead. If
                // cash on delivery is owed (cod_amt above 0), the cash dialog comes first.
                // Otherwise the distance from the Dashboard's current position to the drop-off is
                // checked.
                if (getAvailableStatusForMyJobs(userInfo)) {
                    if (model.cod_amt > 0) {
                        showCollectCashDialog(false);
                    } else {
                        calculateDistance(String.valueOf(Dashboard.currentLat), String.valueOf(Dashboard.currentLong), model.to_lat, model.to_long);
                    }
                } else {
                    showAvailableDialog();
                }


            }
        });
        btnBackToDeliveries.setOnClickListener(this);
        btnJobCompleted.setOnClickListener(this);

        // Calls only when clickable is set. fn_no picks the drop-off number (to_mb) over the
        // sender number (fr_mb). A null or empty number makes the tap do nothing.
        txtPhoneNo.setOnClickListener(v -> {
            if (clickable) {
                if (fn_no) {
                    if (model.to_mb != null && !model.to_mb.equals("")) {
                        CommonUtilities.callToPhoneNum(act, model.to_mb);
                    }
                } else {
                    if (model.fr_mb != null && !model.fr_mb.equals("")) {
                        CommonUtilities.callToPhoneNum(act, model.fr_mb);
                    }
                }
            }
        });
        // Always dials the sender number, and only once model is loaded.
        txtPhone.setOnClickListener(v -> {
            if (model != null) {
                if (model.fr_mb != null && !model.fr_mb.equals("")) {
                    CommonUtilities.callToPhoneNum(act, model.fr_mb);
                }
            }
        });

        llAccepted.setOnTouchListener(new TouchImageView());
        btnCollected.setOnTouchListener(new TouchImageView());
        btnUnCollected.setOnTouchListener(new TouchImageView());
        btnDelivered.setOnTouchListener(new TouchImageView());
        btnUnDelivered.setOnTouchListener(new TouchImageView());

        // Clears the stored "J_Status" first. A fromWhere of 1 or 2 also starts Dashboard on a
        // cleared task, and onBackPressed then runs in every case.
        backImage.setOnClickListener(v -> {
            CommonUtilities.setPreference(act, "J_Status", "");
            if (fromWhere == 2 || fromWhere == 1) {
                Intent i = new Intent(act, Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
            onBackPressed();
        });

        // The adapter is built over mAddress, the list of drop-off addresses held by this screen.
        adapterDropOffLocations = new AdapterDropOffLocations(mAddress);
    }

    /**
     * Undoes the EventBus and local broadcast registrations from onCreate. The bottom sheet is
     * cancelled only if it is still showing.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(total_unread_chat_MessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chat_msg_receive_Receiver);
        super.onDestroy();

        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.cancel();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_details, menu);
        // Kept so menu items can be shown or hidden later, outside the menu callbacks.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_print);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_print, null);
        // SRC_IN keeps the icon's shape and alpha but replaces its colour with the text colour. A
        // missing drawable leaves the item with no icon.
        if (drawable != null)
            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.text_color), PorterDuff.Mode.SRC_IN));
        item.setIcon(drawable);

        // The menu is rebuilt on invalidation, so the last requested refresh and reassign
        // visibility is applied again here.
        setRefreshMenuVisible(lastVisibleRefresh);
        setReassignMenuVisible(lastVisibleReassign);

        // Editing is hidden for multidrop jobs. When model is null, the item keeps its inflated
        // visibility.
        if (model != null && model.is_multidrop == 1) {
            menu.findItem(R.id.action_edit_jobs).setVisible(false);
        }
        final MenuItem menuItemChat = menu.findItem(R.id.action_chat);

        Drawable drawableChat = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_chat, null);
        // The chat icon is replaced only when the drawable loads; otherwise the inflated icon
        // stays.
        if (drawableChat != null) {
            drawableChat.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.text_color), PorterDuff.Mode.SRC_IN));
            menuItemChat.setIcon(drawableChat);
        }

        View actionView = menuItemChat.getActionView();
        // The badge views live inside the chat item's action layout, so they exist only after the
        // menu is prepared. Until then cvBadge stays null.
        textBadgeItemCount = actionView.findViewById(R.id.txtBadge);
        cvBadge = actionView.findViewById(R.id.cvBadge);

        setupBadge();
        // A menu item with a custom action view does not dispatch clicks to onOptionsItemSelected
        // by itself, so clicks on the badge view are routed there by hand.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItemChat);
            }
        });

        // Reassign stays visible only when job transfer between couriers is exactly 1. This check
        // runs after setReassignMenuVisible, so it overrides that call.
        if (userInfo.response.user_info.allow_job_transfer_between_courier != 1) {
            if (menu.findItem(R.id.action_reassign) != null) {
                menu.findItem(R.id.action_reassign).setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_reassign) {
            showReassignJobDialog();
        } else if (id == R.id.action_refresh) {
            callJobDetails(model.job_id);
        } else if (id == R.id.action_print) {
            callPrint();
        } else if (id == R.id.action_edit_jobs) {
            callGetEditJobsDetails();
        } else if (id == R.id.action_chat) {
            Intent i = new Intent(act, ChatActivity.class);
            i.putExtra("job_id", model.job_id);
            i.putExtra("d_job_id", model.d_job_id);
            startActivity(i);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the chat badge only when mBadgeItemCount is above 0, so 0 or a negative count hides
     * it. Does nothing while finishing or before the menu has created the badge, and changes
     * visibility only when it differs.
     */
    private void setupBadge() {
        if (!isFinishing()) {
            if (cvBadge != null) {
                if (mBadgeItemCount <= 0) {
                    if (cvBadge.getVisibility() != View.GONE) {
                        cvBadge.setVisibility(View.GONE);
                    }
                } else {
                    if (cvBadge.getVisibility() != View.VISIBLE) {
                        cvBadge.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}
