/*
 * Hosts the driver's main screen: a navigation drawer whose entries come from the stored user
 * profile, one fragment container that the chosen entry fills, and a header with title, icon,
 * search button and chat badge. onCreate parses the profile from preferences, builds the drawer
 * list, picks the first screen from the launching intent's extras and wires the listeners.
 * onResume, drawer opening and several broadcasts then call callGetuserInfoApi, which stores the
 * server's profile, rebuilds the drawer and brings availability and MyService into line with the
 * server. Fused location updates fill the static currentLat/currentLong, and the settings and
 * permission checks pass control between requestLocation, onRequestPermissionsResult and
 * onActivityResult. Drawer entries are addressed by id, and getLocationFromId turns an id into the
 * list index that displaySelectedScreen expects.
 */
package com.melvobex;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.melvobex.About.About_Fragment;
import com.melvobex.Adapter.NavDrawerListAdapter;
import com.melvobex.AddCard.AddCard;
import com.melvobex.Config.AppLifecycleObserver;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.GpsTracker;
import com.melvobex.Config.IOnBackPressed;
import com.melvobex.Config.MyService;
import com.melvobex.Config.RoundImageview;
import com.melvobex.Config.ServerAccess;
import com.melvobex.CreateJob.New_Job_Fragment;
import com.melvobex.JobHistory.Job_History_Fragment;
import com.melvobex.JobsAvailable.JobFragment;
import com.melvobex.JobsAvailable.Job_Details_Map_Activity;
import com.melvobex.JobsAvailable.My_Job_Fragment;
import com.melvobex.Models.AppEvents;
import com.melvobex.Models.DrawerItem;
import com.melvobex.Models.Driver_Available_Info;
import com.melvobex.Models.UserInfo;
import com.melvobex.NearestDriver.NearestDriverNotification_Activity;
import com.melvobex.Profile.Profile_Fragment;
import com.melvobex.ReferralCode.Referral_Code_Fragment;
import com.melvobex.SearchJobs.SearchJobsActivity;
import com.melvobex.TransferJob.TransferJobFragment;
import com.melvobex.balance.CashBalanceFragment;
import com.melvobex.chat.ChatActivity;
import com.melvobex.chat.ChatFragment;
import com.melvobex.depot.DepotsFragment;
import com.melvobex.heatmap.HeatMapFragment;
import com.melvobex.reminders.Reminders_Fragment;
import com.melvobex.wages.WagesFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Every screen switch goes through displaySelectedScreen, which indexes into item_array, so the
 * list must be filled before any switch.
 */
public class Dashboard extends AppCompatActivity {

    /**
     * Last location from the fused location callback. Both are null until the first update
     * arrives, and they are static so other classes can read them without a reference to this
     * activity.
     */
    public static Double currentLat, currentLong;
    /**
     * Header views are assigned again in each onCreate and kept static, so code elsewhere can
     * change the title, icon, search button and badge of the current dashboard.
     */
    public static ImageView pageImage;
    public static TextView pageTitle, txtBadge;
    public static ImageView imgJobSearch;
    /**
     * Request code for the system dialog opened by startResolutionForResult in requestLocation;
     * the user's answer comes back in onActivityResult.
     */
    private static final int REQUEST_TURN_ON_LOCATION = 141;
    /**
     * Request code for the notification permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_TURN_ON_POST_NOTIFICATION = 142;
    public static FrameLayout flNtfIcon;
    /**
     * TAG is set from the myJobs extra, by onActivityResult and by changeFragmentToMyJobs, and is
     * also used as a log tag. REMINDER holds the dr_dt_id extra. Both are static, so they outlive
     * this instance.
     */
    public static String TAG = "", REMINDER = "";
    public CardView cvBadge;
    public static final String EXTRA_NEAREST_DRIVER_DATA = "EXTRA_NEAREST_DRIVER_DATA";
    DrawerLayout drawer;
    TextView txtAvailable, txtWorkHours, txtWorkHoursType, lblPendingEarnings, txtUserName;
    ListView mDrawerList;
    UserInfo userInfo;
    Activity act;
    ImageView tbIsAvailable;
    NavigationView navigationView;
    private NavDrawerListAdapter adapter;
    RoundImageview imageView;
    /**
     * Mirrors the availability row: true while it shows available. The click handler sends the
     * opposite of this value, so it must change together with the icon everywhere.
     */
    boolean isChecked;
    private BroadcastReceiver connectivityReceiver, gpsReceiver;
    private LinearLayout linProgress, linWorkHours;
    private ProgressBar profileProgress;
    TextView txtProfilePercentage, txtPendingEarnings;
    private LinearLayout llEarning;
    private Location mLastLocation;
    private LocationCallback locationCallback;
    private LocationRequest mLocationRequest;
    /**
     * jobID comes from the launching intent; state_ID comes from the createJob extra or from the
     * result of the job details screen.
     */
    private String jobID, state_ID;
    private BroadcastReceiver receiver;
    /**
     * currentSelectedItem holds a drawer id, not a list position, so the selection can be found
     * again after a rebuild shifts positions. chatPos holds the index the chat entry had when the
     * list was last built.
     */
    private int currentSelectedItem, chatPos;
    /**
     * Drawer entries in display order. The adapter holds this same list, so it is cleared and
     * refilled in place rather than replaced.
     */
    ArrayList<DrawerItem> item_array = new ArrayList<>();
    RelativeLayout rlAvailable;

    /**
     * Only fine location is listed; hasPermissions checks and requestPermission both use this
     * array.
     */
    private String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Fragment tag of the screen shown last; callMethodForSetItemArray compares it with createJob.
     */
    private String tag = "";
    boolean isNotificationArrived = false;

    /**
     * Registered while the activity is being constructed, as the activity result API requires
     * registration before the activity starts. It is launched to open AllowPermission from the
     * connectivity receiver, checkGpsEnabled and onResume.
     */
    ActivityResultLauncher<Intent> mStartForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent intent = result.getData();
                }
            });

    /**
     * A single slot: a later setter replaces the earlier listener. It is notified only when the
     * availability row switches the driver to available.
     */
    FragmentRefreshListener fragmentRefreshListener;

    public FragmentRefreshListener getFragmentRefreshListener() {
        return fragmentRefreshListener;
    }

    public void setFragmentRefreshListener(FragmentRefreshListener fragmentRefreshListener) {
        this.fragmentRefreshListener = fragmentRefreshListener;
    }

    /**
     * A new intent is not routed to any screen here; one that carries a non-null chat_type is only
     * logged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null && intent.getExtras() != null && intent.hasExtra("chat_type") && intent.getStringExtra("chat_type") != null) {
            Log.e("Dashboard: onNewIntent", " chat_type: " + intent.getStringExtra("chat_type"));
        }

    }

    /**
     * Views and the drawer list are set up before the intent extras pick a screen, because
     * displaySelectedScreen reads both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // Hides any soft keyboard left open by the previous screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        // Registered with the local broadcast manager, so only broadcasts sent inside this app
        // reach it; onDestroy removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(chat_msg_receive_Receiver, new IntentFilter("chat_msg_receive_notification_from_admin"));

        // Registration is what lets onEvent receive AppEvents; onDestroy undoes it.
        EventBus.getDefault().register(Dashboard.this);
        act = Dashboard.this;

        //init GpsTracker
        GpsTracker.getInstance(getApplication());


        // On systems before Android 13, or when the permission is already held, this asks for
        // nothing.
        requestNotificationPermission();

        // When this parse gives null, callMethodForSetItemArray wipes the preferences, relaunches
        // the app and finishes, and the null check further down skips the profile views.
        userInfo = new UserInfo().response(CommonUtilities.getPreference(act, "U_Info"));

        mDrawerList = findViewById(R.id.mDrawerList);
        rlAvailable = findViewById(R.id.rlAvailable);
        txtAvailable = findViewById(R.id.txtAvailable);
        tbIsAvailable = findViewById(R.id.tbIsAvailable);

        pageImage = findViewById(R.id.pageImage);
        pageTitle = findViewById(R.id.pageTitle);
        imgJobSearch = findViewById(R.id.imgJobSearch);
        flNtfIcon = findViewById(R.id.flNtfIcon);
        txtBadge = findViewById(R.id.txtBadge);
        cvBadge = findViewById(R.id.cvBadge);

        // The adapter must exist before callMethodForSetItemArray runs, because that method calls
        // notifyDataSetChanged on it.
        adapter = new NavDrawerListAdapter(Dashboard.this, item_array);
        mDrawerList.setAdapter(adapter);

        // Fills item_array before any displaySelectedScreen call below, since those calls look up
        // positions in it.
        callMethodForSetItemArray(userInfo);
        CommonUtilities.setFontFamily(act, pageTitle, "Roboto-Bold.ttf");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getIntent().hasExtra("myJobs")) {
            TAG = getIntent().getStringExtra("myJobs");
        }

        if (getIntent().hasExtra("jobID")) {
            jobID = getIntent().getStringExtra("jobID");
        }

        drawer = findViewById(R.id.drawer_layout);
        // Opening the drawer refreshes the profile from the server, so the entries, earnings and
        // work hours shown in it are current.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                callGetuserInfoApi(CommonUtilities.getPreference(act, "C_I"));
            }
        };
        drawer.addDrawerListener(toggle);
        navigationView = findViewById(R.id.nav_view);
        linProgress = navigationView.findViewById(R.id.linProgress);
        profileProgress = navigationView.findViewById(R.id.profileProgress);
        txtProfilePercentage = navigationView.findViewById(R.id.txtProfilePercentage);
        imageView = navigationView.findViewById(R.id.imageView);
        txtUserName = navigationView.findViewById(R.id.txtUserName);
        txtWorkHours = navigationView.findViewById(R.id.txtWorkHours);
        txtWorkHoursType = navigationView.findViewById(R.id.txtWorkHoursType);
        linWorkHours = navigationView.findViewById(R.id.linWorkHours);
        txtPendingEarnings = navigationView.findViewById(R.id.txtPendingEarnings);
        llEarning = navigationView.findViewById(R.id.llEarning);
        lblPendingEarnings = navigationView.findViewById(R.id.lblPendingEarnings);
        CommonUtilities.setFontFamily(act, txtPendingEarnings, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, lblPendingEarnings, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtAvailable, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, txtWorkHoursType, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtWorkHours, "Roboto-Bold.ttf");

        navigationView.setItemIconTintList(null);

        toolbar.setContentInsetStartWithNavigation(0);
        // The default drawer indicator is replaced by a menu icon, so the toolbar click listener
        // below has to open and close the drawer itself; it also hides the keyboard first.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(ResourcesCompat.getDrawable(getResources(), R.mipmap.menu, getTheme()));
        toggle.setToolbarNavigationClickListener(view -> {
            CommonUtilities.hideKeyboard(act);
            if (drawer.isDrawerVisible(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }
        });

        // Each update overwrites the last location and the static coordinates; a result without a
        // location is ignored.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult != null && locationResult.getLastLocation() != null) {
                    mLastLocation = locationResult.getLastLocation();
                    currentLat = mLastLocation.getLatitude();
                    currentLong = mLastLocation.getLongitude();
                }
            }
        };

        // Without Google Play services no updates are requested, and currentLat/currentLong keep
        // whatever values they had.
        if (checkPlayServices()) {
            createLocationRequest();
            startLocationUpdates();
        }

        // Synced after the listener is attached so the toggle matches the drawer's current open or
        // closed state.
        toggle.syncState();
        if (userInfo != null) {
            // Any value other than 0 counts as available. On this path the service is only
            // stopped, never started; starting is left to callGetuserInfoApi, which onResume
            // calls.
            if (userInfo.response.user_info.is_available.equals("0")) {
                txtAvailable.setText(getString(R.string.txt_unavailable));
                tbIsAvailable.setImageResource(R.mipmap.unavilable);
                isChecked = false;

                if (CommonUtilities.isMyServiceRunning(act, MyService.class)) {
                    act.stopService(new Intent(act, MyService.class));
                }
            } else {
                txtAvailable.setText(getString(R.string.txt_available));
                tbIsAvailable.setImageResource(R.mipmap.avilable);
                isChecked = true;
            }

            txtUserName.setText(userInfo.response.user_info.d_name);
            setEarning();

            // The photo loads only for a non-empty URL; the driver placeholder shows meanwhile,
            // and a failed load is only printed.
            if (!userInfo.response.user_info.d_pic.equals("")) {

                Picasso.get().load(userInfo.response.user_info.d_pic + "")
                        .placeholder(R.mipmap.driver)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                e.printStackTrace();
                            }
                        });
            }
        }

        // Extras are checked in this fixed order and the first match wins. Extras removed after
        // use are not seen by later reads of getIntent().
        if (getIntent().hasExtra("REMINDER_OPEN_WHILE_NOT_AGREE_COMPLIANCE_ON_SEQUENTIAL_JOB")) {
            displaySelectedScreen(getLocationFromId(5));
            getIntent().removeExtra("REMINDER_OPEN_WHILE_NOT_AGREE_COMPLIANCE_ON_SEQUENTIAL_JOB");
        } else if (getIntent().hasExtra("dr_dt_id")) {
            // Opens the reminders screen (id 5) and keeps the reminder id in the static REMINDER.
            displaySelectedScreen(getLocationFromId(5));
            REMINDER = getIntent().getStringExtra("dr_dt_id");
            getIntent().removeExtra("dr_dt_id");
        } else if (getIntent().hasExtra("assign_id")) {
            // Opens the transfer screen (id 3); displaySelectedScreen reads assign_id and job_id
            // from getIntent() itself. This extra is not removed, so each later visit to that
            // screen passes them again.
            displaySelectedScreen(getLocationFromId(3));
        } else if (getIntent().hasExtra("createJob")) {
            state_ID = getIntent().getStringExtra("createJob");

            // A value of 2 shows the jobs screen. Any other value opens Job_Details_Map_Activity
            // with the jobID extra, which is null when the intent had none; its answer returns in
            // onActivityResult under request code 111.
            if (state_ID.equalsIgnoreCase("2")) {
                displaySelectedScreen(getLocationFromId(1));
            } else {
                Intent i = new Intent(act, Job_Details_Map_Activity.class);
                i.putExtra("jobID", jobID);
                i.putExtra("stateID", state_ID);
                startActivityForResult(i, 111);
            }

        } else if (getIntent().hasExtra("n_type") && "11".equals(getIntent().getStringExtra("n_type"))) {

            // For n_type 11 the jobs screen is placed underneath, then
            // NearestDriverNotification_Activity opens on top with the raw data string passed
            // through unchanged.
            displaySelectedScreen(getLocationFromId(1));
            Intent intent = new Intent(Dashboard.this, NearestDriverNotification_Activity.class);
            intent.putExtra(EXTRA_NEAREST_DRIVER_DATA, getIntent().getStringExtra(EXTRA_NEAREST_DRIVER_DATA));
            intent.putExtra("EXTRA_FROM_NOTIFICATION", true);
            startActivity(intent);
        } else if (getIntent().hasExtra("chat_type")) {
            // Removed at once so a later read of getIntent() does not route again. Code 1 opens
            // the chat screen (id 11); code 2 shows jobs and opens ChatActivity for the given job
            // ids; other values open no screen here.
            String notificationCode = getIntent().getStringExtra("chat_type");
            getIntent().removeExtra("chat_type");
            if (notificationCode.equalsIgnoreCase("1")) {
                displaySelectedScreen(getLocationFromId(11));
            } else if (notificationCode.equalsIgnoreCase("2")) {
                displaySelectedScreen(getLocationFromId(1));

                Intent i = new Intent(act, ChatActivity.class);
                i.putExtra("job_id", getIntent().getStringExtra("job_id"));
                i.putExtra("d_job_id", getIntent().getStringExtra("d_job_id"));
                startActivity(i);
            }


        } else {
            // Default when no routing extra is present: the jobs screen, id 1.
            displaySelectedScreen(getLocationFromId(1));
        }

        // Tapping the availability row asks the server to flip the state. When
        // disable_available_switch is 1 nothing is sent; the drawer closes and the server-provided
        // message is shown instead.
        rlAvailable.setOnClickListener(view -> {
            if (userInfo.response.user_info.disable_available_switch == 1) {
                if (drawer.isDrawerVisible(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
                CommonUtilities.showAlertDialog(act, userInfo.response.user_info.d_err_msg, false, (di, which) -> di.dismiss());
            } else {
                Map<String, String> map = new HashMap<>();
                // Sends the opposite of the shown state: shown available (isChecked true) sends 0,
                // shown unavailable sends 1.
                if (!isChecked) {
                    map.put("is_available", "1");
                } else {
                    map.put("is_available", "0");
                }
                // The coordinates sent come from GpsTracker, not from currentLat/currentLong.
                map.put("d_lat", String.valueOf(GpsTracker.getInstance(getApplication()).getLatitude()));
                map.put("d_long", String.valueOf(GpsTracker.getInstance(getApplication()).getLongitude()));

                ServerAccess.getResponse(act
                        , "driver_status"
                        , map
                        , true
                        , new ServerAccess.VolleyCallback() {
                            @Override
                            public void onSuccess(String response) {
                                Driver_Available_Info info = new Driver_Available_Info().response(response);
                                if (info.response.code == 200) {
                                    // Re-reads the stored profile, patches only is_available and
                                    // writes it back as JSON, so later reads of U_Info, such as in
                                    // displaySelectedScreen, see the new state.
                                    userInfo = new UserInfo().response(CommonUtilities.getPreference(act, "U_Info"));
                                    userInfo.response.user_info.is_available = String.valueOf(info.response.available_info.is_available);
                                    CommonUtilities.setPreference(act, "U_Info", new Gson().toJson(userInfo, UserInfo.class));

                                    if (info.response.available_info.is_available == 1) {
                                        tbIsAvailable.setImageResource(R.mipmap.avilable);
                                        txtAvailable.setText(getString(R.string.txt_available));
                                        isChecked = true;
                                        if (getFragmentRefreshListener() != null)
                                            getFragmentRefreshListener().onRefresh();

                                        // The service is started only when it is not already
                                        // running; from Android O a start from the background must
                                        // use startForegroundService.
                                        if (!CommonUtilities.isMyServiceRunning(act, MyService.class)) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                act.startForegroundService(new Intent(act, MyService.class));
                                            } else {
                                                act.startService(new Intent(act, MyService.class));
                                            }
                                        }
                                    } else {
                                        txtAvailable.setText(getString(R.string.txt_unavailable));
                                        tbIsAvailable.setImageResource(R.mipmap.unavilable);
                                        isChecked = false;

                                        if (CommonUtilities.isMyServiceRunning(act, MyService.class)) {
                                            act.stopService(new Intent(act, MyService.class));
                                        }
                                    }
                                } else {
                                    // Any code other than 200 keeps the previous state and only
                                    // shows the server's message.
                                    if (drawer.isDrawerVisible(GravityCompat.START)) {
                                        drawer.closeDrawer(GravityCompat.START);
                                    }
                                    CommonUtilities.showAlertDialog(act, info.response.msg, false, (di, which) -> di.dismiss());
                                }
                            }

                            @Override
                            public void onError(String error) {

                            }
                        }
                );
            }
        });

        // Refreshes the profile each time the app sends its own .onforeground broadcast.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                callGetuserInfoApi(CommonUtilities.getPreference(act, "C_I"));
            }
        };

        // Like the connectivity and gps receivers, it is removed with unregisterReceiver in
        // onDestroy.
        CommonUtilities.registerOwnReceiver(this, receiver, new IntentFilter(getPackageName() + ".onforeground"));

        imgJobSearch.setOnClickListener(view -> startActivity(new Intent(act, SearchJobsActivity.class)));

        // The chat icon opens the chat screen (id 11). With no chat entry, getLocationFromId
        // returns 0 and the first entry is shown.
        flNtfIcon.setOnClickListener(view -> displaySelectedScreen(getLocationFromId(11)));

        // On each .connectivity broadcast, opens AllowPermission when fine location is not granted
        // or location is turned off. The isFinishing checks keep a closing activity from launching
        // it.
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(hasPermissions(act,PERMISSIONS)){
                    if (!isFinishing() && mStartForResult != null && !CommonUtilities.isLocationEnabled(act)) {
                        mStartForResult.launch(new Intent(act, AllowPermission.class)
                                .putExtra("from", "dashboard"));
                    }
                }else if(!isFinishing() && mStartForResult != null) {
                    mStartForResult.launch(new Intent(act, AllowPermission.class)
                            .putExtra("from", "dashboard"));
                }
            }
        };

        // Reacts to .gps broadcasts only while the app is in the foreground, so the permission
        // screen is not launched from the background.
        gpsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (AppLifecycleObserver.isAppInForeground) {
                    checkGpsEnabled();
                }
            }
        };

        registerNetWorkingListener();

        registerGpsListener();

        // requestLocation runs 200 ms after onCreate. A TimerTask runs on the timer's own thread,
        // so the call is posted back to the UI thread, where the settings task and its dialog
        // belong.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> requestLocation());
            }
        }, 200);
    }

    /**
     * Opens AllowPermission when location is turned off; callers use it once the location
     * permission is known to be granted.
     */
    private void checkGpsEnabled() {
        if (!isFinishing() && !CommonUtilities.isLocationEnabled(act) && !isFinishing() && mStartForResult != null) {
            mStartForResult.launch(new Intent(act, AllowPermission.class)
                    .putExtra("from", "dashboard"));
        }
    }

    private void registerNetWorkingListener() {
        IntentFilter filter = new IntentFilter(getPackageName() + ".connectivity");
        CommonUtilities.registerOwnReceiver(this, connectivityReceiver, filter);
    }

    private void registerGpsListener() {
        IntentFilter filter = new IntentFilter(getPackageName() + ".gps");
        CommonUtilities.registerOwnReceiver(this, gpsReceiver, filter);
    }

    /**
     * True only for ConnectionResult.SUCCESS; every other status returns false and no resolution
     * is offered to the user.
     */
    private boolean checkPlayServices() {
        int resultCode =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * setInterval takes milliseconds, so 10L asks for continuous high-accuracy updates every 10
     * ms; requestLocation uses 10000L for its separate settings check.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(10L);
    }

    /**
     * Returns without requesting when neither fine nor coarse location is granted. Callbacks run
     * on the calling thread's looper, which is the main thread when called from onCreate.
     */
    private void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
    }

    /**
     * Updates are removed by callback object, so this must be the same callback that was passed to
     * requestLocationUpdates.
     */
    private void stopLocationUpdates() {
        if (locationCallback != null)
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
    }

    /**
     * Tells EventBus subscribers that location is usable, either after the settings check passes
     * or after the user accepts the system dialog.
     */
    private void locationEnabled() {
        EventBus.getDefault().post(new AppEvents(AppEvents.EVENT_LOCATION_ENABLED));
    }

    /**
     * Maps a drawer id to its list index, returning 0 when the id is absent, which shows the first
     * entry instead. Example: with entries [1,2,4,11,5,0,6,7], id 11 gives 3 and id 13 gives 0.
     */
    private int getLocationFromId(int id) {
        for (DrawerItem item : item_array) {
            if (item.id == id) {
                return item_array.indexOf(item);
            }
        }
        return 0;
    }

    /**
     * Checks whether the device's location settings satisfy a high-accuracy request and, when they
     * do not but can be changed, asks the user through the system dialog.
     */
    private void requestLocation() {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(act)
                .checkLocationSettings(builder.build());
        result.addOnCompleteListener(task -> {
            try {
                // getResult rethrows a failed task's error as ApiException, so reaching the next
                // line means the settings are already met.
                LocationSettingsResponse response = task.getResult(ApiException.class);
                locationEnabled();
            } catch (ApiException exception) {
                switch (exception.getStatusCode()) {
                    // Only RESOLUTION_REQUIRED is handled: the system dialog opens and its answer
                    // arrives in onActivityResult as REQUEST_TURN_ON_LOCATION. Other status codes
                    // do nothing here.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) exception;
                            resolvable.startResolutionForResult(act, REQUEST_TURN_ON_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        } catch (ClassCastException e) {
                            // Ignore, should be an impossible error.
                        }
                        break;
                }
            }
        });

        // On failure this runs in addition to the complete listener above and only logs the
        // message.
        result.addOnFailureListener(e -> CommonUtilities.loge("error location:" + e.getMessage()));
    }

    /**
     * Request code 1 is matched in onRequestPermissionsResult.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(
                this,
                PERMISSIONS,
                1
        );
    }

    /**
     * Returns true when each listed permission is granted. It also returns true before Android M,
     * when context or permissions is null, or for an empty array, since the loop is then skipped.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each grant result is handled in turn, but the dialogs only look at permissions[0]. A
        // denial with no rationale to show, such as after the user chose not to be asked again,
        // leads to the settings dialog; otherwise the location message is shown and confirming
        // asks again.
        if (requestCode == 1) {

            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(act, permissions[0])) {
                        showOpenSettingsDialog(act);
                    } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
                        CommonUtilities.showAlertDialog(act, getString(R.string.msg_grant_location_permission), false, (di, which) -> requestPermission());
                    }
                } else {
                    // Granted: continue with the location settings check.
                    requestLocation();
                }
            }
        } else if (requestCode == REQUEST_TURN_ON_POST_NOTIFICATION) {
            // Same pattern for the notification permission, except that a grant is only logged.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(act, permissions[0])) {
                        showOpenNotificationSettingsDialog(act);
                    } else if (Manifest.permission.POST_NOTIFICATIONS.equals(permissions[0])) {
                        CommonUtilities.showAlertDialog(act, getString(R.string.msg_grant_notification_permission), false, (di, which) -> requestNotificationPermission());
                    }
                } else {
                    Log.e(TAG, "PERMISSION GRANTED" + REQUEST_TURN_ON_POST_NOTIFICATION);
                }
            }
        }
    }

    /**
     * Both settings dialogs send the user to the app's system settings page, where a permission
     * that can no longer be requested can be turned on.
     */
    private void showOpenSettingsDialog(Activity activity) {
        CommonUtilities.showAlertDialog(
                activity,
                activity.getString(R.string.msg_open_settings),
                false,
                (di, which) -> CommonUtilities.goToAppSettings(act)
        );
    }

    private void showOpenNotificationSettingsDialog(Activity activity) {
        CommonUtilities.showAlertDialog(
                activity,
                activity.getString(R.string.msg_open_notification_settings),
                false,
                (di, which) -> CommonUtilities.goToAppSettings(act)
        );
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so earlier
     * versions are never prompted.
     */
    private void requestNotificationPermission() {
        if (!CommonUtilities.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    REQUEST_TURN_ON_POST_NOTIFICATION
            );
        }
    }

    /**
     * Rebuilds item_array from the profile flags; the order of the adds is the display order. With
     * a non-null uInfo, ids 4, 5, 0, 6 and 7 are always added, and the others only when their flag
     * is 1. Example: allow_createjob 1, allow_chat 1 and every other flag 0 gives ids
     * [1,2,4,11,5,0,6,7] with chatPos 3.
     */
    private void callMethodForSetItemArray(UserInfo uInfo) {
        item_array.clear();

        if (uInfo != null && uInfo.response != null) {
            // An empty accept_jobs counts as accepting jobs; only a value other than 1 gives the
            // My Jobs title.
            if (!TextUtils.isEmpty(uInfo.response.user_info.accept_jobs)) {
                if (uInfo.response.user_info.accept_jobs.equalsIgnoreCase("1")) {
                    item_array.add(new DrawerItem(1, getString(R.string.title_jobs), R.mipmap.job_avilable));
                } else {
                    item_array.add(new DrawerItem(1, getString(R.string.title_my_jobs), R.mipmap.job_avilable));
                }
            } else {
                item_array.add(new DrawerItem(1, getString(R.string.title_jobs), R.mipmap.job_avilable));
            }
        }

        // No profile means no session: preferences are wiped and the launch activity restarts with
        // the task cleared. The list stays empty, which makes displaySelectedScreen return early
        // while this activity finishes.
        if (uInfo == null) {
            {
                CommonUtilities.RemoveALlPreference(act);
                Intent i = act.getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(act.getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                act.startActivity(i);
                act.finish();
            }
            return;
        }


        if (uInfo.response != null && uInfo.response.user_info.allow_createjob == 1) {
            item_array.add(new DrawerItem(2, getString(R.string.title_create_job), R.mipmap.icon_collecting));
        }

        if (uInfo.response != null && uInfo.response.user_info.allow_job_transfer_between_courier == 1) {
            item_array.add(new DrawerItem(3, getString(R.string.title_transfer_job), R.mipmap.transfer));
        }
        item_array.add(new DrawerItem(4, getString(R.string.title_job_history), R.mipmap.job_history));

        if (uInfo.response != null && uInfo.response.user_info.allow_chat == 1) {
            // Read before the add, so it equals the index the chat entry takes.
            chatPos = item_array.size();
            item_array.add(new DrawerItem(11, getString(R.string.chat_with_dispatch), R.mipmap.chat));
        }

        if (uInfo.response != null && uInfo.response.user_info.heatmap_enabled == 1) {
            item_array.add(new DrawerItem(13, getString(R.string.heatmap), R.mipmap.heat_map));
        }


        if (uInfo.response != null && uInfo.response.user_info.has_depots == 1) {
            item_array.add(new DrawerItem(8, getString(R.string.title_depot), R.mipmap.ic_depot));
        }

        if (uInfo.response != null && uInfo.response.user_info.card_enabled == 1) {
            item_array.add(new DrawerItem(14, getString(R.string.title_add_card), R.mipmap.add_card));
        }

        if (uInfo.response != null && uInfo.response.user_info.display_earnings == 1) {
            item_array.add(new DrawerItem(9, getString(R.string.str_my_wages), R.mipmap.wages_zoom));
        }

        if (uInfo.response!=null && uInfo.response.user_info.is_cod == 1) {
            item_array.add(new DrawerItem(12, getString(R.string.title_cash_balance), R.mipmap.ic_cash_balance));
        }

        item_array.add(new DrawerItem(5, getString(R.string.title_reminders), R.mipmap.reminder));

        if (uInfo.response != null && uInfo.response.user_info.is_referral_enabled == 1) {
            item_array.add(new DrawerItem(10, getString(R.string.title_referralCode), R.mipmap.referral_user));
        }


        item_array.add(new DrawerItem(0, getString(R.string.title_my_account), R.mipmap.my_account));
        item_array.add(new DrawerItem(6, getString(R.string.title_about), R.mipmap.about));
        item_array.add(new DrawerItem(7, getString(R.string.title_logout), R.mipmap.logout));

        // The adapter holds item_array itself, so a single notify shows the whole rebuild.
        adapter.notifyDataSetChanged();

        // If creating jobs was turned off while that screen is showing, switch to the jobs screen.
        DrawerItem item = getItemById(2);

        if (item == null && tag.equalsIgnoreCase("createJob")) {
            displaySelectedScreen(getLocationFromId(1));
        }


        // Set again on each rebuild; the new listener replaces the previous one.
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());
    }

    /**
     * Returns null when no entry has that id.
     */
    private DrawerItem getItemById(int id) {
        for (DrawerItem item : item_array) {
            if (item.id == id) {
                return item;
            }

        }
        return null;
    }

    /**
     * The earnings row shows only when display_earnings is 1. It reads the userInfo field, so that
     * field must be set first.
     */
    private void setEarning() {
        if (userInfo.response.user_info.display_earnings == 1) {
            txtPendingEarnings.setText(getString(R.string.current_balance, userInfo.response.user_info.pending_earnings));
            llEarning.setVisibility(View.VISIBLE);
        } else {
            llEarning.setVisibility(View.GONE);
        }
    }

    /**
     * Releases what onCreate registered; each unregister call expects a registration that onCreate
     * made.
     */
    @Override
    protected void onDestroy() {
        GpsTracker.getInstance(act.getApplication()).destroy();
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(gpsReceiver);
        unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chat_msg_receive_Receiver);
        stopLocationUpdates();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        super.onStart();
    }

    /**
     * Order of handling: an open drawer closes first; then a fragment implementing IOnBackPressed
     * can take the press by returning true; otherwise the default back behavior runs.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (fragment instanceof IOnBackPressed) {
            if (!((IOnBackPressed) fragment).onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Takes a list position, not an id. The header buttons are hidden first and only the jobs case
     * shows them again. A case that sets no fragment, such as logout (id 7), leaves the current
     * screen, yet the entry is still marked checked and the drawer closes. The empty check covers
     * the relaunch path in callMethodForSetItemArray.
     */
    private void displaySelectedScreen(int position) {
        if (item_array.isEmpty()) {
            return;
        }
        Fragment fragment = null;
        imgJobSearch.setVisibility(View.GONE);
        flNtfIcon.setVisibility(View.GONE);

        switch (item_array.get(position).id) {
            case 14:
                pageTitle.setText(R.string.title_add_card);
                pageImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.add_card, null));
                fragment = new AddCard();
                tag = "Add Card";
                break;

            case 1:
                imgJobSearch.setVisibility(View.VISIBLE);
                // Reloads the stored profile so the jobs choice uses the latest accept_jobs and
                // allow_chat values.
                userInfo = new UserInfo().response(CommonUtilities.getPreference(act, "U_Info"));
                if (userInfo.response != null && userInfo.response.user_info.allow_chat == 1) {
                    flNtfIcon.setVisibility(View.VISIBLE);
                    setChatNotificationForAppbar();
                }

                if (!TextUtils.isEmpty(userInfo.response.user_info.accept_jobs)) {
                    if (userInfo.response.user_info.accept_jobs.equalsIgnoreCase("1")) {
                        getSupportActionBar().setTitle("");
                        pageTitle.setText(getString(R.string.title_jobs));
                        pageImage.setImageDrawable(getResources().getDrawable(R.mipmap.briefcase));
                        fragment = new JobFragment();
                        tag = "jobs";
                    } else {
                        getSupportActionBar().setTitle("");
                        pageTitle.setText(getString(R.string.title_my_jobs));
                        pageImage.setImageDrawable(getResources().getDrawable(R.mipmap.briefcase));
                        fragment = new My_Job_Fragment();
                        tag = "my jobs";
                    }
                } else {
                    getSupportActionBar().setTitle("");
                    pageTitle.setText(getString(R.string.title_jobs));
                    pageImage.setImageDrawable(getResources().getDrawable(R.mipmap.briefcase));
                    fragment = new JobFragment();
                    tag = "jobs";
                }
                break;

            case 3:
                fragment = new TransferJobFragment();
                tag = "transfer_jobs";
                // Arguments come from the launching intent, so whenever it had assign_id the
                // transfer screen opens with that assignment and job.
                if (getIntent().hasExtra("assign_id")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("assign_id", getIntent().getStringExtra("assign_id"));
                    bundle.putString("job_id", getIntent().getStringExtra("job_id"));
                    fragment.setArguments(bundle);
                }
                break;

            case 4:
                fragment = new Job_History_Fragment();
                tag = "history";
                break;

            case 13:
                pageTitle.setText(getString(R.string.heatmap));
                pageImage.setImageDrawable(getResources().getDrawable(R.mipmap.heat_map));
                fragment = new HeatMapFragment();
                tag = "heatmap";
                break;

            case 12:
                pageTitle.setText(getString(R.string.title_cash_balance));
                pageImage.setImageDrawable(getResources().getDrawable(R.mipmap.ic_cash_balance));
                fragment = new CashBalanceFragment();
                tag = "cash_balance";
                break;

            // Resets the current_template_info and IsRestrcited preferences before the create job
            // screen is made.
            case 2:
                CommonUtilities.setPreference(act, "current_template_info", "");
                fragment = new New_Job_Fragment();
                CommonUtilities.setPreference(act, "IsRestrcited", "0");
                tag = "createJob";
                break;

            case 0:
                fragment = new Profile_Fragment();
                tag = "profile";
                break;

            case 5:
                pageTitle.setText(getString(R.string.title_reminders));
                pageImage.setImageDrawable(getResources().getDrawable(R.mipmap.reminder));
                fragment = new Reminders_Fragment();
                tag = "Reminders";
                break;

            case 10:
                pageTitle.setText(getString(R.string.title_referralCode));
                pageImage.setImageDrawable(getResources().getDrawable(R.mipmap.referral_user));
                fragment = new Referral_Code_Fragment();
                tag = "referral_Code";
                break;

            case 9:
                pageTitle.setText(getString(R.string.str_my_wages));
                pageImage.setImageDrawable(getResources().getDrawable(R.mipmap.wages_zoom));
                fragment = new WagesFragment();
                tag = "wages";
                break;

            case 6:
                fragment = new About_Fragment();
                tag = "profile";
                break;

            // Logout shows a confirmation dialog and creates no fragment.
            case 7:
                CommonUtilities.showLogoutDialog(act, getString(R.string.msg_logout), 0);
                break;

            case 11:
                pageTitle.setText(getString(R.string.chat_with_dispatch_admin));
                pageImage.setImageDrawable(getResources().getDrawable(R.mipmap.chat));
                fragment = new ChatFragment();
                tag = "chat_with_us";
                break;

            case 8:
                pageTitle.setText(R.string.str_depots);
                pageImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_depot, null));
                fragment = new DepotsFragment();
                tag = "depots";
                break;
        }

        // Marks the row whose id matches the chosen entry; ids are unique in the list, so one row
        // is checked.
        for (DrawerItem item : item_array) {
            if (item.id == item_array.get(position).id) {
                int index = item_array.indexOf(item);
                mDrawerList.setItemChecked(index, true);
            }

        }

        // Stores the id, not the position, so callGetuserInfoApi can restore the checked row after
        // a rebuild moves positions.
        currentSelectedItem = item_array.get(position).id;


        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container_body, fragment, tag);
            // Allows a commit after the activity state was saved, as can happen when this runs
            // from onActivityResult or a broadcast; such a change can be lost if the activity is
            // later restored.
            ft.commitAllowingStateLoss();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Shows the stored unread chat count on the toolbar badge, capped as text at 99+. Example: 5
     * shows "5", 150 shows "99+", and 0 or less hides the badge.
     */
    private void setChatNotificationForAppbar() {
        int unRead = CommonUtilities.getIntPreference(act, "unread_chat");
        if (unRead > 0) {
            cvBadge.setVisibility(View.VISIBLE);
            if (unRead <= 99) {
                txtBadge.setText("" + unRead);
            } else {
                txtBadge.setText("99+");
            }
        } else {
            cvBadge.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    /**
     * Every result is first handed to the object from My_Job_Fragment.newInstance(). Request 111
     * comes from Job_Details_Map_Activity: an OK result with data sets TAG to myJobs for job
     * status 4 or 6 and clears it otherwise, then shows the jobs screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        My_Job_Fragment.newInstance().onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    state_ID = data.getStringExtra("stateID");
                    String jobStatus = data.getStringExtra("jobStatus");

                    if ("4".equalsIgnoreCase(jobStatus) || "6".equalsIgnoreCase(jobStatus)) {
                        TAG = "myJobs";
                    } else {
                        TAG = "";
                    }
                    displaySelectedScreen(getLocationFromId(1));
                }
            }
        } else if (requestCode == REQUEST_TURN_ON_LOCATION) {
            switch (resultCode) {
                case Activity.RESULT_OK: {
                    locationEnabled();
                    break;
                }

                // Declining the system location dialog shows a message whose button runs the
                // settings check again, so each decline leads back to the same request.
                case Activity.RESULT_CANCELED: {
                    CommonUtilities.showAlertDialog(
                            act,
                            getString(R.string.msg_enable_location),
                            false,
                            (dialog, which) -> requestLocation()
                    );
                    break;
                }
            }
        }

    }

    /**
     * Fetches the profile for a company id. When d_f is 1, a non-cancelable update dialog replaces
     * the whole refresh: nothing is stored and the views stay as they were. Otherwise the raw
     * response becomes U_Info, and the drawer, badge, work hours, earnings and availability are
     * rebuilt from it.
     */
    private void callGetuserInfoApi(String companyID) {
        Map<String, String> map = new HashMap<>();
        map.put("company_id", companyID);

        ServerAccess.getResponse(act, "get_user_info", map, false, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                final UserInfo info = new UserInfo().response(response);
                if (info.response.code == 200) {
                    if (info.response.user_info.d_f == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(act);
                        builder.setTitle(R.string.app_name);
                        builder.setIcon(R.mipmap.app_icon);
                        builder.setMessage(info.response.user_info.message);
                        builder.setCancelable(false);

                        builder.setPositiveButton(getString(R.string.str_update), (dialog, id) -> {
                            dialog.cancel();
                            // Opens the store listing for this package and then exits the process;
                            // when no app can handle the link, a toast is shown and the app keeps
                            // running.
                            final Uri uri = Uri.parse("market://details?id=" + act.getPackageName());
                            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                                System.exit(0);
                            } catch (final android.content.ActivityNotFoundException anfe) {
                                CommonUtilities.ShowCustomToast(act, getString(R.string.err_unable_to_find_app));
                            }
                        });

                        AlertDialog dialog = builder.create();
                        if (!act.isFinishing())
                            dialog.show();
                    } else {

                        // Replaced first because the chat check below reads the field.
                        userInfo = info;

                        CommonUtilities.setPreference(act, "route_optimization", info.response.user_info.all_rou_opt);

                        String status = CommonUtilities.getPreference(act, "J_Status");
                        // Picks the stored interval by job status: an empty status or 0, 5 or 7
                        // stores d_i, and any other status stores j_i. Example: J_Status 3 stores
                        // j_i.
                        if (status.equals("") || status.equals("0") || status.equals("5") || status.equals("7")) {
                            CommonUtilities.setPreference(act, "time_interval", String.valueOf(info.response.user_info.d_i));
                        } else {
                            CommonUtilities.setPreference(act, "time_interval", String.valueOf(info.response.user_info.j_i));
                        }
                        // The raw response is stored, so later parses of U_Info see every field
                        // the server sent.
                        CommonUtilities.setPreference(act, "U_Info", response);
                        CommonUtilities.setPreference(act, "U_I", info.response.user_info.user_id);
                        CommonUtilities.setPreference(act, "C_I", info.response.user_info.company_id);
                        CommonUtilities.setPreference(act, "V_ID", String.valueOf(info.response.user_info.v_id));
                        CommonUtilities.setPreference(act, "J_ID", String.valueOf(info.response.user_info.job_id));
                        CommonUtilities.setPreference(act, "return_job", info.response.user_info.enable_return_job);
                        CommonUtilities.setPreference(act, "phone_code", info.response.user_info.phone_code);
                        CommonUtilities.setPreference(act, "key_hide_job_price", String.valueOf(info.response.user_info.hide_job_price));
                        CommonUtilities.setPreference(act, "get_referral_code", info.response.user_info.referral_code);
                        CommonUtilities.setPreference(act, "get_referral_text", info.response.user_info.referral_code_text);
                        CommonUtilities.setPreference(act, "unread_chat", info.response.user_info.total_unread_chat);
                        CommonUtilities.setPreference(act, "card_secreate", info.response.user_info.crd_secret);
                        CommonUtilities.setPreference(act, "pref_PublishingKey", info.response.user_info.sp_key);


                        if (userInfo.response != null && userInfo.response.user_info.allow_chat == 1) {
                            setChatNotificationForAppbar();
                        }

                        // The progress row shows only when display_progress is 1; compliance_data
                        // is parsed as an integer percentage for the bar and label.
                        if ("1".equalsIgnoreCase(CommonUtilities.getPreference(act, "display_progress"))) {
                            linProgress.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(CommonUtilities.getPreference(act, "compliance_data"))) {
                                profileProgress.setProgress(Integer.parseInt(CommonUtilities.getPreference(act, "compliance_data")));
                                txtProfilePercentage.setText(CommonUtilities.getPreference(act, "compliance_data") + "%");
                            }
                        } else {
                            linProgress.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(info.response.user_info.work_remaining_hours_msg)) {
                            linWorkHours.setVisibility(View.VISIBLE);
                            txtWorkHoursType.setText(act.getString(R.string.str_remaining_hours, info.response.user_info.work_remaining_hours_msg));
                            txtWorkHours.setText(info.response.user_info.work_remaining_hours);
                        } else {
                            linWorkHours.setVisibility(View.GONE);
                        }

                        // Rebuilding can move entries, so the checked row is found again by the
                        // stored id below; when that id is gone, getLocationFromId gives 0 and the
                        // list scrolls to the top.
                        callMethodForSetItemArray(info);

                        for (DrawerItem item : item_array) {
                            if (item.id == currentSelectedItem) {
                                int index = item_array.indexOf(item);
                                mDrawerList.setItemChecked(index, true);
                            }

                        }
                        mDrawerList.smoothScrollToPosition(getLocationFromId(currentSelectedItem));

                        // Tells other components that fresh profile data has been stored.
                        sendBroadcast(new Intent(getPackageName() + ".user.info"));

                        if (info.response.user_info.display_earnings == 1) {
                            txtPendingEarnings.setText(getString(R.string.current_balance, info.response.user_info.pending_earnings));
                            llEarning.setVisibility(View.VISIBLE);
                        } else {
                            llEarning.setVisibility(View.GONE);
                        }
                        // The server value drives the row and the service: 0 stops MyService if it
                        // is running, and any other value starts it if it is not.
                        if ("0".equals(info.response.user_info.is_available)) {
                            txtAvailable.setText(getString(R.string.txt_unavailable));
                            tbIsAvailable.setImageResource(R.mipmap.unavilable);
                            isChecked = false;


                            if (CommonUtilities.isMyServiceRunning(act, MyService.class)) {
                                act.stopService(new Intent(act, MyService.class));
                            }
                        } else {
                            txtAvailable.setText(getString(R.string.txt_available));
                            tbIsAvailable.setImageResource(R.mipmap.avilable);
                            isChecked = true;
                            if (!CommonUtilities.isMyServiceRunning(act, MyService.class)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    act.startForegroundService(new Intent(act, MyService.class));
                                } else {
                                    act.startService(new Intent(act, MyService.class));
                                }
                            }
                        }
                    }
                } else {
                    // A code other than 200 only shows the server's message and changes nothing.
                    CommonUtilities.alertdialog(act, info.response.msg, null);
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Each resume checks permission and location again and refreshes the profile, so changes made
     * in settings or elsewhere show up on return.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(hasPermissions(act,PERMISSIONS)){
            checkGpsEnabled();
        }else if(!isFinishing() && mStartForResult != null) {
            mStartForResult.launch(new Intent(act, AllowPermission.class)
                    .putExtra("from", "dashboard"));
        }
        callGetuserInfoApi(CommonUtilities.getPreference(act, "C_I"));
    }

    /**
     * Events can be posted from any thread, so screen changes are moved to the UI thread. Between
     * EVENT_STARTED_SELECTION and EVENT_STOPPED_SELECTION the drawer is locked closed.
     */
    @Subscribe
    public void onEvent(AppEvents e) {
        if (e.id == AppEvents.EVENT_GOTO_MY_JOBS) {
            runOnUiThread(() -> changeFragmentToMyJobs());
        } else if (e.id == AppEvents.EVENT_STARTED_SELECTION) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if (e.id == AppEvents.EVENT_STOPPED_SELECTION) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else if (e.id == AppEvents.EVENT_GOTO_REMINDER_LIST) {
            runOnUiThread(() -> displaySelectedScreen(getLocationFromId(5)));
        }
    }

    /**
     * Sets the static TAG to myJobs before showing the jobs screen (id 1).
     */
    public void changeFragmentToMyJobs() {
        TAG = "myJobs";
        displaySelectedScreen(getLocationFromId(1));
    }

    /**
     * Positions here are indexes into item_array and go straight to displaySelectedScreen. Clicks
     * are acted on only while the drawer is open.
     */
    private class SlideMenuClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(
                AdapterView<?> parent, View view, int position, long id) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
                navigationView.setCheckedItem(position);
                displaySelectedScreen(position);
                mDrawerList.setSelection(position);
                mDrawerList.setItemChecked(position, true);
            }
        }
    }

    /**
     * Implemented by a screen that wants to reload when the driver becomes available.
     */
    public interface FragmentRefreshListener {
        void onRefresh();
    }


    /**
     * With the drawer visible, a new admin message raises the unread count by one in memory and in
     * preferences and refreshes the list and badge without a server call. Otherwise the profile is
     * reloaded from the server, but only while JobFragment.isJobFragmentOpen is 1. Both paths need
     * allow_chat to be 1. The field is set at construction, so it exists when onCreate registers
     * it.
     */
    private BroadcastReceiver chat_msg_receive_Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // update the UI elements here
            if (!isFinishing() && drawer != null && drawer.isDrawerVisible(GravityCompat.START)) {
                if (userInfo.response != null && userInfo.response.user_info != null && userInfo.response.user_info.allow_chat == 1) {
                    userInfo.response.user_info.total_unread_chat = userInfo.response.user_info.total_unread_chat + 1;
                    CommonUtilities.setPreference(act, "unread_chat", userInfo.response.user_info.total_unread_chat);
                    adapter.notifyDataSetChanged();
                    setChatNotificationForAppbar();
                }
            } else {
                if (userInfo.response != null && userInfo.response.user_info != null && userInfo.response.user_info.allow_chat == 1) {
                    if (JobFragment.isJobFragmentOpen == 1)
                        callGetuserInfoApi(CommonUtilities.getPreference(act, "C_I"));
                }
            }
        }
    };
}
