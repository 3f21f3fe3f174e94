/*
 * Drives a courier's view of a single job. It shows the job's addresses, contacts, notes and
 * amounts beside a map with collection and destination markers and a route, and it offers the
 * actions that move the job through its states. The job comes either from the server by the
 * "jobID" extra through callJobDetails, or from the "J_Details" preference through setData. Both
 * paths end in visibleLayout, which reads the job status from the "J_Status" preference to decide
 * which panels, buttons and menu items show. Most actions post to the server through ServerAccess
 * or Retrofit, rewrite "J_Status" and related preferences from the reply, and call visibleLayout
 * again. Multi-step actions such as cash, signature, photos and OTP chain their dialogs through
 * the dialog1 field, and onBackPressed turns the flags gathered along the way into the result for
 * the calling screen.
 */
package com.melvobex.JobsAvailable;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.melvobex.Adapter.AdapterDropOffLocations;
import com.melvobex.Adapter.AvailableCourierAdapter;
import com.melvobex.Adapter.ImageAdapter;
import com.melvobex.Adapter.JourneyAdapter;
import com.melvobex.Adapter.PackageAdapter;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.CustomTimePickerDialog;
import com.melvobex.Config.DecimalDigitsInputFilter;
import com.melvobex.Config.MyDrawView;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.CreateJob.EditJobActivity;
import com.melvobex.Dashboard;
import com.melvobex.Models.AcceptJobModel;
import com.melvobex.Models.AppEvents;
import com.melvobex.Models.AvailableCouriers;
import com.melvobex.Models.CourierNotes;
import com.melvobex.Models.ETAInfos;
import com.melvobex.Models.GeneralDataResponse;
import com.melvobex.Models.GetJobData;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.Models.JobCompleteModel;
import com.melvobex.Models.JobInfo;
import com.melvobex.Models.OtpModel;
import com.melvobex.Models.ReassignJobInfo;
import com.melvobex.Models.UploadFile;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;
import com.melvobex.chat.ChatActivity;
import com.melvobex.retrofit.ApiConfig;
import com.melvobex.retrofit.AppConfig;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for one job, showing its details, a map, and the controls to accept, collect, deliver or
 * complete it. It is the click handler for most of its own views and also takes map, Google API
 * client and location callbacks.
 * <p>
 * Job detail screen: loads waybill printing, job editing and reassignment to another courier, and
 * reacts to app events about the shown job.
 * <p>
 * Shows one job's details and its collection and destination markers on a map. On back it returns
 * a result to the caller that depends on which extras started it.
 * <p>
 * Job details screen: edits job and customer notes, confirms collection from or delivery to a
 * depot, and answers a reassignment request. The result goes back through setResult with
 * "delivered" or "haveMadeAnyAction" extras. The shared dialog field is shown as a busy indicator
 * by both depot calls, so it must be set before either runs.
 */
public class Job_Details_Map_Activity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Request code handed to requestPermissions for fine location. onRequestPermissionsResult
     * matches it to build the location client and turn on the my-location layer.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Request code for EditJobActivity. A RESULT_OK coming back under it makes onActivityResult
     * reload the job with callJobDetails.
     */
    private static final int RC_EDIT_JOB = 0x7c;
    /**
     * Request code for the camera-only image picker opened from the collection dialog.
     * onActivityResult uses it to recompress the photo and add it to mFiles.
     */
    private static final int RC_IMG_UPLOAD = 0x79;
    /**
     * Hint label over the signature canvas. It is static, replaced each time
     * showCollectSignatureDialog opens, and made visible again when the canvas is cleared.
     */
    public static TextView txtlikesignature;
    /**
     * Job id of the most recently shown job, set by setData. onEvent compares incoming events with
     * it when the screen was not started with a "jobID" extra.
     */
    public static String currentJobId;
    /**
     * Static flag set to true after return_undelivered_job succeeds, and sent back by
     * onBackPressed when fromJob is set. This class never sets it back to false, so it stays true
     * for later instances in the same process.
     */
    public static boolean iscallReturnUndeliveredJob;
    /**
     * Taken from the "isFromSearchJob" extra. After a multi-drop collection it chooses between
     * going back and finishing with a jump to the jobs list, and it is echoed in the result.
     */
    public static boolean isFromSearchJob;
    /**
     * True from onStart to onStop, so other code in the process can tell whether this screen is in
     * the foreground.
     */
    public static boolean isScreenOpen;
    /**
     * This activity, kept as the Context for dialogs, preferences and server calls, including
     * those made inside callbacks.
     */
    Activity act;
    ImageView backImage;
    TextView pageTitle;
    ImageView pageImage;
    AppCompatTextView btnJobCompleted;
    /**
     * Panel shown only after Job_Completed_Activity returns result code 2. It takes the place of
     * the sliding details panel.
     */
    LinearLayout completJobLayout;

    /**
     * Adapter over mFiles, created in showCollectionDialog. It is null before the first collection
     * dialog opens, which is why every notify call checks it first.
     */
    ImageAdapter imageAdapter;
    RecyclerView recyclerImages;
    RecyclerView recyclerDriver;
    TextView txtCustomerName;
    /**
     * Action buttons of the collecting and delivering panels. visibleLayout toggles them and
     * onClick routes their taps.
     */
    View btnCollected, btnDelivered, btnUnDelivered, btnUnCollected;
    TextView lblAttachments, txtAttachments;
    TextView txtMsg, txtHavePhotos;
    TextView lblCustomerName;
    TextView btnConfirm;
    TextView txtVerificationMsg;

    /**
     * Referral code field of the collection dialog. A scan fills it in onActivityResult, and
     * callCollectJob sends its text as collect_referral_code, so the collection dialog must have
     * opened before collection is sent.
     */
    EditText edtBarcodeText;

    TextView txtCustomer;
    /**
     * Shows the last scanned code inside the collection dialog. The close icon clears it.
     */
    TextView txtScannedValue;
    AppCompatTextView btnAccept;
    AppCompatTextView btnBackToDeliveries;
    /**
     * Courier list adapter of the reassignment dialog, rebuilt each time the dialog opens. It
     * filters by the search text and reports the selected courier.
     */
    AvailableCourierAdapter adapter;
    /**
     * Both start from the "t_mode" preference. When a directions reply has no routes and the mode
     * is not "driving", the matching field is switched to "driving" and the request repeats, so
     * each field falls back at most once per activity.
     */
    private String travel_mode_draw, travel_mode;
    LinearLayout slidingLayout;
    /**
     * The job being shown. It is null until setData or callJobDetails fills it, and most handlers
     * read it without a null check, so they rely on one of those having run.
     */
    JobAvailableList.response.joblist_info model;
    TextView txtFrom, lblFrom, txtTo, lblTo, txtPinNo;
    TextView txtOps, txtNoDriver, txtRingCustomer;
    /**
     * Rebuilt by setMarker from every marker in markerList. cu frames them all and is animated to
     * when the map finishes loading and again after a reload.
     */
    LatLngBounds.Builder builder;
    CameraUpdate cu;
    TextView lblPhone, txtPhone, txtPhoneNo, lblPhoneNo;
    EditText edtOtp;
    TextView txtPackDelivered;
    TextView txtFinalDest;
    TextView textBadgeItemCount;
    CardView cvBadge;
    ImageView imgAdd;
    ImageView imgClose;
    MyDrawView myDrawView;
    AdapterDropOffLocations adapterDropOffLocations;
    LinearLayout errorMsgLayout;
    /**
     * Set by visibleLayout for status "7": 1 when job_action is 1 (return to sender) and 2 when it
     * is 2 (return to depot). callReturnUndeliveredJob sends it as "flag".
     */
    int flag;
    /**
     * Return choice in the undeliver dialog: 1 for sender, 2 for depot, 3 for any other button. A
     * value of 0 means none is chosen, and the dialog resets it to 0 on dismiss or No.
     */
    int flag_job_action = 0;
    /**
     * Set when the screen starts with a "fromAccept" extra, and cleared once an accept_job reply
     * arrives.
     */
    boolean fromAccept = false;
    /**
     * When it is 1 or 2, leaving through the back icon, through the finish buttons, or through
     * onResume with no saved job first restarts Dashboard with the task cleared.
     */
    int fromWhere = 0;
    /**
     * Multi-drop addresses, shared by reference with adapterDropOffLocations. The list is cleared
     * and refilled in place, so the adapter keeps showing the current addresses.
     */
    List<String> mAddress = new ArrayList<String>();
    /**
     * clickable gates calls from txtPhoneNo, and fn_no picks the number: true dials to_mb and
     * false dials fr_mb. visibleLayout sets both, for the delivering and collecting states.
     */
    boolean clickable = false;
    boolean fn_no = false;
    /**
     * Collection and destination markers. They are cleared with the map on each reload, so the
     * camera bounds cover only the current job.
     */
    ArrayList<Marker> markerList = new ArrayList<>();
    /**
     * Current-location marker. It is removed and re-added on every location update, so only one
     * shows.
     */
    Marker mCurrLocationMarker;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    /**
     * Last location drawn. callJobDetails re-adds it after clearing the map.
     */
    Location mLastLocation;
    /**
     * Created on the first directions request by getString and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * Hidden view that loads the waybill page so it can be printed.
     */
    private WebView webview;
    AppCompatImageView fabJobNote;
    private TextView txtWaiting;
    private AppCompatTextView txtValueDate;
    private FloatingActionButton fabCollection, fabDelivery;
    TextView btnCancel;
    /**
     * Busy indicator shown around the Retrofit calls, the waybill load and the photo picker. It is
     * created in onCreate before any of these can show it and is not cancelable, so every path
     * that shows it must also dismiss it.
     */
    private Dialog dialog;
    /**
     * The current step dialog: depot confirmation, collection upload, OTP, confirm or notes. Each
     * opener replaces it, so a later dismiss acts on whichever step opened last.
     */
    Dialog dialog1;
    View llWaiting;
    View llDelivered;
    View llAcceptReject;
    View llCollected;
    View llDepot;
    LinearLayout llAccepted;
    /**
     * Reassignment dialog, kept so that a successful reassign can close it.
     */
    Dialog dialogReassign;
    private TimePickerDialog mTimeDialog;
    private GoogleMap mMap;
    private Menu menu;
    /**
     * Working calendar of showTimePickerToTime, reset to the end of the ETA window each time that
     * picker opens.
     */
    private Calendar currentDateTime;
    /**
     * Amount typed in the cash dialog. It is passed to Job_Completed_Activity and sent as
     * collected_amt, then cleared once a collect reply arrives.
     */
    private String collectedAmt;
    /**
     * Assignment id from the "reassignId" extra. visibleLayout reads it, and it is sent as
     * assign_id when accepting or rejecting the transfer.
     */
    private String reassignId;
    /**
     * Last values given to setReassignMenuVisible and setRefreshMenuVisible. Those setters can run
     * before the menu exists, so onPrepareOptionsMenu re-applies these values once it does.
     */
    private boolean lastVisibleReassign;
    private boolean lastVisibleRefresh;
    /**
     * Toggles the two note buttons. It starts false, so the first tap shows them and the next tap
     * hides them.
     */
    private boolean isFirst;
    private boolean isPanelShown = false;
    private BottomSheetDialog bottomSheetDialog;
    private View dividerFinalDest;
    private Group llCtc;
    private View llRef;
    private Group llDocs;
    private Group llEarning;
    private Group llPhone;
    private TextView txtPrice;
    private TextView txtJourney;
    private TextView txtPackage;
    private TextView txtRef;
    private TextView txtEarning;
    private TextView txtCtc;
    private TextView txtPickupNotes;
    private TextView txtReturnToSender;
    private TextView txtCollectFromDepot;
    private Group linearPriceLayout;
    private Group linearPackageLayout;
    private Group linearCourierNotes;
    private Group linearJourneyLayout;
    /**
     * Start of the ETA window as 24-hour "HH:mm" text, sent as eta_from_time.
     */
    private String fromTime;
    /**
     * Start of the ETA window in epoch milliseconds. The end, totimeInMillis, is this value plus
     * eta_buffer minutes unless the end is picked by hand.
     */
    private long fromDurationTime;
    /**
     * End of the ETA window as 24-hour "HH:mm" text, sent as eta_to_time.
     */
    private String ToTime = "";
    private long totimeInMillis;
    private Group linearDropOff;
    /**
     * Distance text shown in the SMS dialog, taken from the ETA call or from a directions reply.
     */
    private String distanceText;
    private String durationText = "";
    private Group linearCompany;
    private TextView txtCompanyName;
    /**
     * Travel time from the ETA call. ShowSendSMSDialog adds it to the current time as minutes to
     * find the window start.
     */
    private Double durationValueDbl = 0.0;
    /**
     * Route duration in seconds, taken from a directions reply.
     */
    private int durationValue = 0;
    private String distanceValue = "";
    private TextView txtDeliverToDepot;

    /**
     * Last job reply from the server. onBackPressed returns it as JSON under "response", or
     * returns an empty string while it is null.
     */
    private AcceptJobModel acceptJobModel = null;
    private String jobID = "";
    private String commentValue = "";
    private final ArrayList<JobAvailableList.response.form_info> mForm_infoList = new ArrayList<>();
    /**
     * Package rows shown by showPackageDialog, taken from model.form_info in setData.
     */
    private ArrayList<JobAvailableList.response.form_info> mExtraForm_infoList = new ArrayList<>();
    /**
     * Largest number of collection photos. onCreate reads it from "photo_max_limit", replacing the
     * initial 3.
     */
    private int maxCount = 3;
    /**
     * Date and time the ETA window is built on. The date and time pickers read and move it.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Format of the ETA date text. ShowSendSMSDialog writes it and the date picker parses it back.
     */
    private final SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    /**
     * sdf shows times in 12-hour form with a marker, and _24HourSDF produces the "HH:mm" values
     * sent to the server.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Optional note from the cash dialog, passed on and sent together with collectedAmt.
     */
    private String codNotes;
    private TextView txtDropOff;
    /**
     * Name typed in the signature dialog, sent as to_recipient_nm. It is set only when a name or a
     * signature is required.
     */
    private String recipientName = "";
    private String strCodNoteCollection;
    private String strCodNoteDelivery;

    /**
     * Value of the "stateID" extra, echoed in the result together with the current "J_Status".
     */
    private String stateID = "";
    private TextView txtDeliveryNotes;
    private View lblFinalDest;
    private View imgViewFinalDest;
    Group groupJobNote;
    private TextView txtJobNote;
    private TextView txtSendSMS;
    private ImageView imgWA;
    /**
     * Earliest allowed ETA time, set to the window start each time the SMS dialog opens. It is the
     * date picker's minimum and the lower bound for the from-time picker.
     */
    private final Calendar minimumCalender = Calendar.getInstance();
    /**
     * Set after any successful server action and returned to the caller as "haveMadeAnyAction", so
     * the caller knows to refresh.
     */
    private boolean haveMadeAnyAction = false;
    private boolean lastVisibleEditJobs = true;
    private View linearClient;
    private RelativeLayout rlMapView;
    TextView txtWellDone;
    /**
     * Value of the "fromJob" extra. When it is non-empty, onBackPressed returns the full result
     * with the job's notes and flags.
     */
    private String fromJob = "";
    /**
     * Account settings parsed from the "U_Info" preference in onCreate and replaced by each
     * successful get_user_info reply. Many branches read its flags, so it must be loaded before
     * setData runs.
     */
    private UserInfo userInfo;
    /**
     * Unread chat count for the badge. setupBadge only checks whether it is above 0.
     */
    int mBadgeItemCount = 0;

    /**
     * Clears the unread chat count when a "total_unread_chat" local broadcast arrives. The model
     * and the badge are updated only when chat is enabled for this job ("1").
     */
    private BroadcastReceiver total_unread_chat_MessageReceiver = new BroadcastReceiver() {
        @Override

        public void onReceive(Context context, Intent intent) {


            mBadgeItemCount = 0;

            if (model != null && model.chat_customer_driver.equals("1")) {
                model.total_unread_chat = 0;

                setupBadge();
            }
        }
    };
    private BroadcastReceiver chat_msg_receive_Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Count a new chat message only when it belongs to the job shown on this screen
            if (model != null && model.chat_customer_driver.equals("1") && intent != null
                    && intent.hasExtra("job_id")) {

                if (model != null && model.job_id != null && model.job_id.equals(
                        intent.getStringExtra("job_id"))) {
                    // For example, two messages for this job while the screen is open raise the
                    // count from 0 to 2 and show the badge.
                    model.total_unread_chat = model.total_unread_chat + 1;
                    mBadgeItemCount = model.total_unread_chat;
                    setupBadge();
                }
            }

        }
    };
    /**
     * Couriers shown in the reassignment dialog, shared with its adapter. The list is cleared each
     * time the dialog opens.
     */
    List<AvailableCouriers.ResponseBean.CouriersInfoBean> couriersInfo = new ArrayList<>();
    /**
     * Photos attached in the collection dialog, uploaded as "photos[]". The list is cleared after
     * a successful collect or on cancel.
     */
    List<UploadFile> mFiles = new ArrayList<>();


    /**
     * Binds the views, wires click handlers and loads the job. Receivers and the EventBus
     * subscription are registered here and undone in onDestroy. Order matters: the busy dialog and
     * userInfo are set before setData or callJobDetails, because both lead to code that reads
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_v2);
        // Delivers AppEvents to onEvent. It is paired with the unregister in onDestroy so the bus
        // stops holding this activity.
        EventBus.getDefault().register(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(total_unread_chat_MessageReceiver, new IntentFilter("total_unread_chat"));
        LocalBroadcastManager.getInstance(this).registerReceiver(chat_msg_receive_Receiver, new IntentFilter("chat_msg_receive_notification"));

        linearClient = findViewById(R.id.linearClient);

        fabCollection = findViewById(R.id.fabCollection);
        fabDelivery = findViewById(R.id.fabDelivery);

        txtDeliveryNotes = findViewById(R.id.txtDeliveryNotes);
        txtPickupNotes = findViewById(R.id.txtPickupNotes);
        txtCompanyName = findViewById(R.id.txtCompanyName);
        linearCompany = findViewById(R.id.linearCompany);
        txtCollectFromDepot = findViewById(R.id.txtCollectFromDepot);
        txtReturnToSender = findViewById(R.id.txtReturnToSender);
        txtDeliverToDepot = findViewById(R.id.txtDeliverToDepot);
        txtDropOff = findViewById(R.id.txtDropOff);
        View fabNote = findViewById(R.id.fabNote);
        // The small note button toggles the collection and delivery note buttons on each tap.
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

        // Busy dialog from the app's own Dialog class, made non-cancelable so the user cannot
        // close it while a call runs.
        dialog = new com.melvobex.Config.Dialog(act);
        dialog.setCancelable(false);
        currentDateTime = Calendar.getInstance(); // Get the Calendar instance
        setSupportActionBar(findViewById(R.id.toolbar)); // Attaching the layout to the toolbar object
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        llRef = findViewById(R.id.llRef);

        linearCourierNotes = findViewById(R.id.linearCourierNotes);
        txtRef = findViewById(R.id.txtRef);
        txtCtc = findViewById(R.id.txtCtc);
        TextView txtCollectionNote = findViewById(R.id.txtCollectionNote);
        TextView txtDeliveryNote = findViewById(R.id.txtDeliveryNote);
        txtPackDelivered = findViewById(R.id.txtPackDelivered);
        txtWellDone = findViewById(R.id.txtWellDone);
        btnBackToDeliveries = findViewById(R.id.btnBackToDeliveries);
        txtPhone = findViewById(R.id.txtPhone);
        txtCustomer = findViewById(R.id.txtCustomer);
        txtRingCustomer = findViewById(R.id.txtRingCustomer);
        txtOps = findViewById(R.id.txtOps);
        pageTitle = findViewById(R.id.pageTitle);
        pageImage = findViewById(R.id.pageImage);
        backImage = findViewById(R.id.backImage);

        llCollected = findViewById(R.id.llCollected);
        llDelivered = findViewById(R.id.llDelivered);
        llPhone = findViewById(R.id.llPhone);
        llAccepted = findViewById(R.id.llAccepted);

        llWaiting = findViewById(R.id.llWaiting);
        btnJobCompleted = findViewById(R.id.btnJobCompleted);
        btnUnDelivered = findViewById(R.id.btnUnDelivered);
        btnDelivered = findViewById(R.id.btnDelivered);
        btnUnCollected = findViewById(R.id.btnUnCollected);
        btnCollected = findViewById(R.id.btnCollected);
        btnAccept = findViewById(R.id.btnAccept);
        txtTo = findViewById(R.id.txtTo);
        txtFinalDest = findViewById(R.id.txtFinalDest);

        groupJobNote = findViewById(R.id.groupJobNote);
        fabJobNote = findViewById(R.id.fabJobNote);


        lblPhone = findViewById(R.id.lblPhone);
        lblTo = findViewById(R.id.lblTo);
        txtFrom = findViewById(R.id.txtFrom);
        lblFrom = findViewById(R.id.lblFrom);
        txtPhoneNo = findViewById(R.id.txtPhoneNo);
        txtPinNo = findViewById(R.id.txtPinNo);
        lblPhoneNo = findViewById(R.id.lblPhoneNo);
        txtCustomerName = findViewById(R.id.txtCustomerName);
        lblCustomerName = findViewById(R.id.lblCustomerName);

        completJobLayout = findViewById(R.id.completJobLayout);
        errorMsgLayout = findViewById(R.id.errorMsgLayout);
        slidingLayout = findViewById(R.id.slidingLayout);

        ImageView imgViewMapFrom = findViewById(R.id.imgViewMapFrom);
        ImageView imgViewMapTo = findViewById(R.id.imgViewMapTo);

        imgViewFinalDest = findViewById(R.id.imgViewFinalDest);

        dividerFinalDest = findViewById(R.id.dividerFinalDest);
        lblFinalDest = findViewById(R.id.lblFinalDest);


        txtPrice = findViewById(R.id.txtPrice);
        txtPackage = findViewById(R.id.txtPackage);
        txtJourney = findViewById(R.id.txtJourney);


        linearPriceLayout = findViewById(R.id.linearPriceLayout);
        linearPackageLayout = findViewById(R.id.linearPackageLayout);
        linearJourneyLayout = findViewById(R.id.linearJourneyLayout);
        llCtc = findViewById(R.id.llCtc);
        llDocs = findViewById(R.id.llDocs);
        lblAttachments = findViewById(R.id.lblAttachments);
        txtAttachments = findViewById(R.id.txtAttachments);

        txtEarning = findViewById(R.id.txtEarning);
        txtJobNote = findViewById(R.id.txtJobNote);
        llEarning = findViewById(R.id.llEarning);

        txtSendSMS = findViewById(R.id.txtSendSMS);
        txtWaiting = findViewById(R.id.txtWaiting);
        LinearLayout llCancel = findViewById(R.id.llCancel);
        llAcceptReject = findViewById(R.id.llAcceptReject);
        llDepot = findViewById(R.id.llDepot);
        View txtAccept = findViewById(R.id.txtAccept);
        View txtReject = findViewById(R.id.txtReject);
        imgWA = findViewById(R.id.imgWA);

        webview = findViewById(R.id.webview);
        rlMapView = findViewById(R.id.rlMapView);
        linearDropOff = findViewById(R.id.linearDropOff);
        txtVerificationMsg = findViewById(R.id.txtVerificationMsg);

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
        // Photo limit from the security preferences, replacing the default of 3.
        maxCount = CommonUtilities.getSecurityIntegerPreference(act, "photo_max_limit");
        // userInfo must exist before setData below, because setData and visibleLayout read its
        // flags.
        userInfo = new UserInfo().response(CommonUtilities.getPreference(act, "U_Info"));
        // The map loads asynchronously, so onMapReady may run before or after the job data
        // arrives. That is why both onMapReady and callJobDetails draw the markers.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        // Both modes start from the saved travel mode, and each may later fall back to "driving"
        // on its own.
        travel_mode = CommonUtilities.getPreference(act, "t_mode");
        travel_mode_draw = CommonUtilities.getPreference(act, "t_mode");
        pageTitle.setText(R.string.str_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.arrow, null));
        slidingLayout.setVisibility(View.VISIBLE);

        errorMsgLayout.setVisibility(View.GONE);

        completJobLayout.setVisibility(View.GONE);
        // These launch extras decide what onBackPressed returns and where the back buttons lead.
        if (getIntent().hasExtra("fromAccept")) {
            fromAccept = true;
        }
        if (getIntent().hasExtra("fromWhere")) {
            fromWhere = getIntent().getIntExtra("fromWhere", 0);
        }

        if (getIntent().hasExtra("fromJob")) {
            fromJob = getIntent().getStringExtra("fromJob");
        }
        if (getIntent().hasExtra("isFromSearchJob")) {
            isFromSearchJob = getIntent().getBooleanExtra("isFromSearchJob", false);
        }

        // With a "jobID" extra, the job is fetched and the map and panel stay hidden until the
        // reply shows them. Without it, the job saved in "J_Details" is shown at once.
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
        // Delivery uses CommonUtilities.OnSingleClickListener, and the callback checks the
        // cash-on-delivery amount. With cod_amt 25 the cash dialog opens first; with 0 the
        // geofence check starts at once.
        btnDelivered.setOnClickListener(new CommonUtilities.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                if (getAvailableStatusForMyJobs(userInfo)) {
                    if (model.cod_amt > 0) {
                        showCollectCashDialog(false);
                    } else {
                        // Distance is measured from Dashboard's stored position to the job's
                        // destination, not from this screen's location updates.
                        calculateDistance(String.valueOf(Dashboard.currentLat), String.valueOf(Dashboard.currentLong), model.to_lat, model.to_long);
                    }
                } else {
                    showAvailableDialog();
                }


            }
        });
        btnBackToDeliveries.setOnClickListener(this);
        btnJobCompleted.setOnClickListener(this);

        // Calls only after visibleLayout has set clickable. fn_no picks the delivery or collection
        // number, and an empty number does nothing.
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

        // Clears "J_Status" before leaving. With fromWhere 1 or 2, Dashboard is restarted with the
        // task cleared before the normal back handling.
        backImage.setOnClickListener(v -> {
            CommonUtilities.setPreference(act, "J_Status", "");
            if (fromWhere == 2 || fromWhere == 1) {
                Intent i = new Intent(act, Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
            onBackPressed();
        });

        // The adapter shares mAddress, so later refills show up when the drop-off dialog calls
        // notifyDataSetChanged.
        adapterDropOffLocations = new AdapterDropOffLocations(mAddress);
    }


    /**
     * Undoes what onCreate and onMapReady set up. Location updates are removed only while the
     * client is connected, because the fused location API needs a connected client. The request
     * queue is stopped so its dispatchers do not outlive the screen.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(total_unread_chat_MessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chat_msg_receive_Receiver);
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();

        // The bottom sheet is cancelled here so its window does not outlive the activity.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.cancel();
        }

    }


    /**
     * Keeps the menu so the visibility setters can change its items after it is created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_details, menu);
        this.menu = menu;
        return true;
    }


    /**
     * Re-applies everything each time the menu is prepared: the tinted icons, the remembered
     * refresh and reassign visibility, and the chat badge. The chat item uses a custom action
     * view, which does not route taps to the menu itself, so its click is forwarded to
     * onOptionsItemSelected.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_print);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_print, null);
        if (drawable != null)
            drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.text_color), PorterDuff.Mode.SRC_IN));
        item.setIcon(drawable);

        setRefreshMenuVisible(lastVisibleRefresh);
        setReassignMenuVisible(lastVisibleReassign);

        // Multi-drop jobs never offer editing, whatever the remembered state.
        if (model != null && model.is_multidrop == 1) {
            menu.findItem(R.id.action_edit_jobs).setVisible(false);
        }
        final MenuItem menuItemChat = menu.findItem(R.id.action_chat);

        Drawable drawableChat = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_chat, null);
        if (drawableChat != null) {
            drawableChat.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.text_color), PorterDuff.Mode.SRC_IN));
            menuItemChat.setIcon(drawableChat);
        }

        View actionView = menuItemChat.getActionView();
        // The badge views live inside the chat action view and exist only from this point on, so
        // setupBadge does nothing before the menu is prepared.
        textBadgeItemCount = actionView.findViewById(R.id.txtBadge);
        cvBadge = actionView.findViewById(R.id.cvBadge);

        setupBadge();
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItemChat);
            }
        });

        // Reassignment is hidden unless the account allows transfers between couriers (value 1).
        if (userInfo.response.user_info.allow_job_transfer_between_courier != 1) {
            if (menu.findItem(R.id.action_reassign) != null) {
                menu.findItem(R.id.action_reassign).setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Dispatches menu choices. Refresh, print, edit and chat all read model, so the menu must only
     * be used after the job has loaded.
     */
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
     * Shows the chat badge when the unread count is above 0 and hides it otherwise: 3 shows it and
     * 0 hides it. Before the menu exists cvBadge is null and nothing happens, which is why
     * onPrepareOptionsMenu calls this again.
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


    /**
     * Fetches the editable job data, stamps the job id and return state onto it, and opens
     * EditJobActivity with it as JSON. A RESULT_OK coming back under RC_EDIT_JOB reloads the job.
     */
    private void callGetEditJobsDetails() {
        Map<String, String> mapParam = new HashMap<>();
        mapParam.put("job_id", model.job_id);
        mapParam.put("company_id", CommonUtilities.getPreference(act, "C_I"));
        ServerAccess.getResponse(act, "get_job_data", mapParam, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                GetJobData getJobData = new Gson().fromJson(response, GetJobData.class);
                // A missing level anywhere in the reply counts as a failure and only shows a
                // toast.
                if (getJobData == null || getJobData.response == null || getJobData.response.get_job_data_info == null) {
                    CommonUtilities.ShowCustomToast(act, getString(R.string.str_something_went_wrong));
                } else {
                    getJobData.response.get_job_data_info.jobId = model.job_id;
                    getJobData.response.get_job_data_info.return_job_started = model.return_job_started;
                    String stringData = new Gson().toJson(getJobData);
                    startActivityForResult(new Intent(act, EditJobActivity.class)
                            .putExtra("extra_job_info", stringData), RC_EDIT_JOB);
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }



    /**
     * Reacts only to events that name this screen's job, taken from the "jobID" extra or else from
     * currentJobId. A rejection sets assign_status to "0" and redraws, which removes the waiting
     * panel. A back-press event closes the screen as the user would.
     */
    @Subscribe
    public void onEvent(AppEvents appEvents) {
        if (getIntent().hasExtra("jobID")) {
            jobID = getIntent().getStringExtra("jobID");
        } else {
            jobID = currentJobId;
        }
        if (appEvents.id == AppEvents.EVENT_REJECTED_JOB) {
            if (!TextUtils.isEmpty(appEvents.jobDetails) && !TextUtils.isEmpty(jobID)) {
                if (appEvents.jobDetails.equals(jobID)) {
                    model.assign_status = "0";
                    visibleLayout();
                }
            }
        } else if (appEvents.id == AppEvents.EVENT_BACKPRESS) {
            if (!TextUtils.isEmpty(appEvents.jobDetails) && !TextUtils.isEmpty(jobID)) {
                if (appEvents.jobDetails.equals(jobID)) {
                    onBackPressed();
                }
            }
        }
    }


    /**
     * Loads the waybill into the hidden web view and, when the page finishes, hands it to the
     * system print service as an A5 document. An empty URL stops with a toast before the busy
     * dialog is shown.
     */
    private void callPrint() {
        if (TextUtils.isEmpty(model.waybill_url)) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.err_empty_waybill));
            return;
        }
        dialog.show();
        webview.loadUrl(model.waybill_url);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (dialog.isShowing() && !act.isFinishing()) {
                    dialog.dismiss();
                }
                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
                PrintDocumentAdapter printAdapter = webview.createPrintDocumentAdapter("Sample Print Doc");
                String jobName = getString(R.string.app_name) + getString(R.string.txt_document);
                PrintAttributes.Builder builder = new PrintAttributes.Builder();
                builder.setMediaSize(PrintAttributes.MediaSize.ISO_A5);
                // Without a print service only a toast appears, and nothing is printed once the
                // screen is finishing.
                if (printManager == null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.err_print_manager_not_found), Toast.LENGTH_LONG).show();
                } else {
                    if (!act.isFinishing()) {
                        printManager.print(jobName, printAdapter, builder.build());
                    }
                }
            }
        });
    }


    /**
     * Loads the company's couriers into couriersInfo. A non-200 reply shows the server message and
     * also uses it as the empty-list text. A reply with no couriers, or a failed request, shows
     * the no-driver text and hides the list.
     */
    private void getReassignList() {
        Map<String, String> mapParam = new HashMap<>();
        mapParam.put("company_id", CommonUtilities.getPreference(act, "C_I"));
        ServerAccess.getResponse(act, "get_available_couriers", mapParam, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                AvailableCouriers couriers = new Gson().fromJson(response, AvailableCouriers.class);
                String msg = getString(R.string.txt_no_driver_available);
                if (couriers.getResponse().getCode() != 200) {
                    if (!TextUtils.isEmpty(couriers.getResponse().getMsg())) {
                        CommonUtilities.ShowCustomToast(act, couriers.getResponse().getMsg());
                        msg = couriers.getResponse().getMsg();
                    }
                } else {
                    // The list is replaced only when the reply has couriers. showReassignJobDialog
                    // has already emptied it, so an empty reply leaves it empty.
                    if (!CollectionUtils.isEmpty(couriers.getResponse().getCouriers_info())) {
                        couriersInfo.clear();
                        couriersInfo.addAll(couriers.getResponse().getCouriers_info());
                        adapter.notifyItemsAdd(couriersInfo);
                    }
                }
                if (couriersInfo.isEmpty()) {
                    recyclerDriver.setVisibility(View.GONE);
                    txtNoDriver.setText(msg);
                    txtNoDriver.setVisibility(View.VISIBLE);
                } else {
                    recyclerDriver.setVisibility(View.VISIBLE);
                    txtNoDriver.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String error) {
                recyclerDriver.setVisibility(View.GONE);
                txtNoDriver.setText(R.string.txt_no_driver_available);
                txtNoDriver.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Opens the full-screen reassignment dialog, wires its search field and buttons, then starts
     * loading couriers. The adapter and list views are stored in fields because getReassignList
     * fills them when the reply arrives.
     */
    private void showReassignJobDialog() {
        couriersInfo.clear();
        dialogReassign = new Dialog(this);
        dialogReassign.setContentView(R.layout.dialog_reassign_job);
        dialogReassign.show();

        if (dialogReassign.getWindow() != null) {
            dialogReassign.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogReassign.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        recyclerDriver = dialogReassign.findViewById(R.id.recyclerDriver);
        EditText edtSearchDriver = dialogReassign.findViewById(R.id.edtSearchDriver);
        AppCompatImageView imgCross = dialogReassign.findViewById(R.id.imgCross);
        TextView txtConfirm = dialogReassign.findViewById(R.id.btnConfirm);
        TextView txtCancel = dialogReassign.findViewById(R.id.btnCancel);
        txtNoDriver = dialogReassign.findViewById(R.id.txtNoDriver);
        txtConfirm.setOnTouchListener(new TouchImageView());
        txtCancel.setOnTouchListener(new TouchImageView());
        imgCross.setVisibility(View.GONE);

        adapter = new AvailableCourierAdapter(act, couriersInfo);
        recyclerDriver.setLayoutManager(new LinearLayoutManager(act));

        recyclerDriver.setItemAnimator(new DefaultItemAnimator());
        recyclerDriver.setAdapter(adapter);
        getReassignList();

        // Filtering runs on every change, from both onTextChanged and afterTextChanged, using the
        // full current text.
        edtSearchDriver.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Nothing to do
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                adapter.filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                adapter.filter(editable.toString());
            }
        });

        // Confirm needs a courier picked in the adapter; otherwise only a toast shows.
        txtConfirm.setOnClickListener(view -> {
            AvailableCouriers.ResponseBean.CouriersInfoBean item = adapter.getSelectedItem();
            if (item == null) {
                CommonUtilities.ShowCustomToast(act, getString(R.string.err_select_driver));
            } else {
                callReassignJob(item);
            }
        });

        txtCancel.setOnClickListener(view -> dialogReassign.dismiss());

    }


    /**
     * Asks the server to hand the job to the chosen courier. On 200 the job is marked as waiting
     * (assign_status "1") and the screen enters the same waiting state that visibleLayout uses for
     * that status, naming the courier. Other codes show the server message.
     */
    private void callReassignJob(AvailableCouriers.ResponseBean.CouriersInfoBean item) {
        Map<String, String> mapParam = new HashMap<>();
        mapParam.put("job_id", model.job_id);
        mapParam.put("assigned_courier_id", item.getUser_id());
        ServerAccess.getResponse(act, "reassign_job", mapParam, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                ReassignJobInfo info = new Gson().fromJson(response, ReassignJobInfo.class);
                if (info.getResponse().getCode() == 200) {
                    haveMadeAnyAction = true;
                    model.assign_status = "1";
                    dialogReassign.dismiss();
                    llWaiting.setVisibility(View.VISIBLE);
                    llAccepted.setVisibility(View.GONE);
                    llCollected.setVisibility(View.GONE);
                    llDelivered.setVisibility(View.GONE);
                    txtVerificationMsg.setVisibility(View.GONE);
                    llDepot.setVisibility(View.GONE);
                    txtReturnToSender.setVisibility(View.GONE);
                    txtWaiting.setText(CommonUtilities.
                            getHtmlText(getString(R.string.txt_waiting_for_approval, item.getCourier_name())));
                    setReassignMenuVisible(false);
                    setRefreshMenuVisible(false);
                    pageImage.setVisibility(View.GONE);
                    pageTitle.setText(R.string.str_back);
                    txtSendSMS.setVisibility(View.GONE);
                    imgWA.setVisibility(View.GONE);
                    if (!isFinishing()) {
                        CommonUtilities.showCommonDialog(act,
                                info.getResponse().getAssignedjob_info().getMessage(),
                                getString(R.string.str_ok),
                                null,
                                (dialog1, which) -> {
                                });
                    }
                } else {
                    CommonUtilities.ShowCustomToast(act, info.getResponse().getMsg());
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }


    /**
     * Fetches the job by id, rebuilds model from the reply, saves the model and its status to
     * preferences, redraws the screen, and redraws the markers and route once the map is ready.
     * The map and panel are shown again first, whatever the reply code.
     */
    private void callJobDetails(final String jobId) {
        Map<String, String> map = new HashMap<>();
        map.put("job_id", jobId);

        // A "jobMultiLegId" extra narrows the request to one leg of a multi-leg job.
        if (getIntent().hasExtra("jobMultiLegId"))
            map.put("job_multileg_id", getIntent().getStringExtra("jobMultiLegId"));

        map.put("user_id", CommonUtilities.getPreference(act, "U_I"));

        ServerAccess.getResponse(act, "job_info", map, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String msg) {
                rlMapView.setVisibility(View.VISIBLE);
                slidingLayout.setVisibility(View.VISIBLE);
                JobInfo info = new JobInfo().response(msg);
                // Only a 200 reply builds a model. Other codes show the server message and keep
                // the previous model.
                if (info.response.code == 200) {
                    model = new JobAvailableList.response.joblist_info();
                    if (info.response.job_info.multidrop_to_addr != null) {
                        mAddress.clear();
                        mAddress.addAll(info.response.job_info.multidrop_to_addr);
                    }

                    // Status "11" stops here with an alert whose OK closes the screen. model is
                    // left as a fresh empty object and nothing is saved.
                    if ("11".equals(info.response.job_info.st_id)) {
                        CommonUtilities.showAlertDialog(act, getString(R.string.msg_job_has_been_cancelled),
                                false, (dialogInterface, i) -> {
                                    onBackPressed();
                                });
                        return;
                    }
                    model.setD_job_id(info.response.job_info.d_job_id);
                    model.setJob_id(info.response.job_info.job_id);
                    model.setFr_lat(info.response.job_info.fr_lat);
                    model.setFr_long(info.response.job_info.fr_long);
                    model.setTo_lat(info.response.job_info.to_lat);
                    model.setTo_long(info.response.job_info.to_long);
                    model.setFr_note(info.response.job_info.fr_note);
                    model.setTo_note(info.response.job_info.to_note);
                    model.setFr_mb(info.response.job_info.fr_mb);
                    model.setTo_mb(info.response.job_info.to_mb);
                    model.setFr_nm(info.response.job_info.fr_nm);
                    model.setTo_nm(info.response.job_info.to_nm);
                    model.setFrm_addr(info.response.job_info.frm_addr);
                    model.setTo_addr(info.response.job_info.to_addr);
                    // st_id is stored as an int, so the reply's status must be numeric text such
                    // as "4".
                    model.setSt_id(Integer.parseInt(info.response.job_info.st_id));
                    model.setDistance(info.response.job_info.distance);
                    model.setActual_amount(info.response.job_info.actual_amount);
                    model.setAdditional_amount(info.response.job_info.additional_amount);
                    model.setFree_operation(info.response.job_info.free_operation);
                    model.setVat(info.response.job_info.vat);
                    model.setVat_amount(info.response.job_info.vat_amount);
                    model.setTotal_amount(info.response.job_info.total_amount);
                    model.setForm_info(info.response.job_info.form_info);
                    model.setDelvr_note(info.response.job_info.delvr_note);
                    model.d_doc_icon = info.response.job_info.d_doc_icon;
                    model.c_commission = info.response.job_info.job_commission;
                    model.return_job_amount = info.response.job_info.return_job_amount;
                    model.is_return = info.response.job_info.is_return;
                    model.pr_nm = info.response.job_info.pr_nm;
                    model.bg_clr = info.response.job_info.bg_clr;
                    model.txt_clr = info.response.job_info.txt_clr;
                    model.j_st_clr = info.response.job_info.j_st_clr;
                    model.mark_as_urgent = info.response.job_info.mark_as_urgent;
                    model.assign_status = info.response.job_info.assign_status;
                    model.assign_courier_nm = info.response.job_info.assign_courier_nm;
                    model.waybill_url = info.response.job_info.waybill_url;
                    model.reference = info.response.job_info.reference;
                    model.c_note_display = info.response.job_info.c_note_display;
                    model.c_collection_note = info.response.job_info.c_collection_note;
                    model.c_delivery_note = info.response.job_info.c_delivery_note;
                    model.company_name = info.response.job_info.company_name;
                    model.vat_acronym = info.response.job_info.vat_acronym;
                    model.is_collect_eta_sent = info.response.job_info.is_collect_eta_sent;
                    model.is_deliver_eta_sent = info.response.job_info.is_deliver_eta_sent;
                    model.return_job_started = info.response.job_info.return_job_started;
                    model.is_multileg = info.response.job_info.is_multileg;
                    model.fr_depot = info.response.job_info.fr_depot;
                    model.to_depot = info.response.job_info.to_depot;
                    model.job_sequence = info.response.job_info.job_sequence;
                    model.fd_addr = info.response.job_info.fd_addr;
                    model.fd_lat = info.response.job_info.fd_lat;
                    model.fd_long = info.response.job_info.fd_long;
                    model.cop_amt = info.response.job_info.cop_amt;
                    model.cod_amt = info.response.job_info.cod_amt;
                    model.currency = info.response.job_info.currency;
                    model.delvr_note = info.response.job_info.delvr_note;
                    model.return_delvr_note = info.response.job_info.return_delvr_note;
                    model.route_waypoints = info.response.job_info.route_waypoints;
                    model.c_otp_enabled = info.response.job_info.c_otp_enabled;
                    model.d_otp_enabled = info.response.job_info.d_otp_enabled;
                    model.masked_phone_enabled = info.response.job_info.masked_phone_enabled;
                    model.masked_phone_pin = info.response.job_info.masked_phone_pin;
                    model.job_action = info.response.job_info.job_action;
                    model.chat_customer_driver = info.response.job_info.chat_customer_driver;
                    model.total_unread_chat = info.response.job_info.total_unread_chat;
                    model.surcharge_name = info.response.job_info.surcharge_name;
                    model.surcharge_amount = info.response.job_info.surcharge_amount;
                    model.multidrop_to_addr = info.response.job_info.multidrop_to_addr;
                    model.is_multidrop = info.response.job_info.is_multidrop;
                    model.verification_message = info.response.job_info.verification_message;
                    model.is_verification_required = info.response.job_info.is_verification_required;
                    // Clearing the map and markerList first stops repeated refreshes from stacking
                    // markers, and keeps the camera bounds to this job.
                    if (mMap != null)
                        mMap.clear();
                    markerList.clear();

                    // Saved before setData for two reasons: visibleLayout reads the status from
                    // "J_Status", and setData reloads "J_Details" when no "jobID" extra was given.
                    CommonUtilities.setPreference(act, "J_Status", info.response.job_info.st_id);
                    CommonUtilities.setPreference(act, "J_Details", new Gson().toJson(model));
                    setData();

                    // When the map is not ready yet, onMapReady draws the markers from model
                    // later.
                    if (mMap != null) {
                        addCurrentLocationMarker(mLastLocation);
                        if (model.fr_lat != null && model.fr_long != null && model.to_lat != null && model.to_long != null) {
                            if (!TextUtils.isEmpty(model.fr_lat) && !TextUtils.isEmpty(model.fr_long)) {
                                setMarker(Double.parseDouble(model.fr_lat), Double.parseDouble(model.fr_long),
                                        getString(R.string.str_collect), BitmapDescriptorFactory.fromResource(R.mipmap.ic_collect));
                            }

                            if (!TextUtils.isEmpty(model.to_lat) && !TextUtils.isEmpty(model.to_long)) {
                                setMarker(Double.parseDouble(model.to_lat), Double.parseDouble(model.to_long),
                                        getString(R.string.str_destination), BitmapDescriptorFactory.fromResource(R.mipmap.ic_destination));
                            }

                            drawPath(model.fr_lat, model.fr_long, model.to_lat, model.to_long);
                        }

                        // animateCamera can throw IllegalStateException when the map has no size
                        // yet. Such failures are printed and the map keeps its position.
                        if (markerList != null && markerList.size() > 0) {
                            try {
                                mMap.animateCamera(cu);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    CommonUtilities.ShowCustomToast(act, info.response.msg);
                }
            }

            @Override
            public void onError(String msg) {
                // A failed request is logged and shown only as a generic message. With a "jobID"
                // extra, the map and panel stay hidden.
                Log.e("TAG", "" + msg);
                CommonUtilities.ShowCustomToast(act, getString(R.string.str_something_went_wrong));
            }
        });
    }


    /**
     * Closes the map-choice sheet if it is open; otherwise it sets the result for the caller and
     * finishes. Each matching block below calls setResult again, and a later call replaces an
     * earlier one, so the last match decides. For example, started with "jobID" and "stateID" and
     * no "isFromSearchJob", the caller gets only "stateID" and "jobStatus".
     */
    @Override
    public void onBackPressed() {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.cancel();
        } else {
            // Callers that passed fromJob get the reply JSON, the assignment status, both courier
            // notes and both ETA-sent flags.
            if (!TextUtils.isEmpty(fromJob)) {
                Intent returnIntent = new Intent();
                if (acceptJobModel != null) {
                    returnIntent.putExtra("response", new Gson().toJson(acceptJobModel));
                } else {
                    returnIntent.putExtra("response", "");
                }

                if (model != null) {
                    returnIntent.putExtra("assign_status", model.assign_status);
                    returnIntent.putExtra("c_collection_note", model.c_collection_note);
                    returnIntent.putExtra("c_delivery_note", model.c_delivery_note);
                    returnIntent.putExtra("is_collect_eta_sent", model.is_collect_eta_sent);
                    returnIntent.putExtra("is_deliver_eta_sent", model.is_deliver_eta_sent);
                }

                returnIntent.putExtra("haveMadeAnyAction", haveMadeAnyAction);
                returnIntent.putExtra("iscallReturnUndeliveredJob", iscallReturnUndeliveredJob);
                setResult(RESULT_OK, returnIntent);
            }

            // A transfer request reports back only once it has been accepted (assign_status "2").
            if (getIntent().hasExtra("jobID") && !getIntent().hasExtra("reassignId")) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("haveMadeAnyAction", haveMadeAnyAction);
                setResult(RESULT_OK, returnIntent);
            } else if (getIntent().hasExtra("reassignId")) {
                if (model != null && "2".equals(model.assign_status)) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("haveMadeAnyAction", haveMadeAnyAction);
                    setResult(RESULT_OK, returnIntent);
                }
            }

            if (getIntent().hasExtra("jobID") && getIntent().hasExtra("stateID")) {
                // Read before the preferences are cleared below, so the caller sees the status
                // this screen ended in.
                String jobStatus = CommonUtilities.getPreference(act, "J_Status");
                Intent returnIntent = new Intent();
                returnIntent.putExtra("stateID", stateID);
                returnIntent.putExtra("jobStatus", jobStatus);
                setResult(RESULT_OK, returnIntent);
            }

            if (getIntent().hasExtra("isFromSearchJob")) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isFromSearchJob", isFromSearchJob);
                setResult(RESULT_OK, returnIntent);
            }

            super.onBackPressed();
            finish();
            // Cleared after finishing, so the next screen does not pick up this job's status or
            // id.
            CommonUtilities.setPreference(act, "J_Status", "");
            CommonUtilities.setPreference(act, "job_id", "");
        }
    }


    /**
     * Applies the bundled fonts to the fixed text views: medium for names and addresses, black for
     * numbers and tappable rows.
     */
    void setFont() {
        CommonUtilities.setFontFamily(act, txtFrom, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtTo, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtFinalDest, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtCustomerName, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtPhoneNo, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtPinNo, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtPrice, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtPackage, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtJourney, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtAttachments, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtOps, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtRingCustomer, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtCustomer, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtPhone, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, lblPhone, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtWellDone, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, txtPackDelivered, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtEarning, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtJobNote, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtDropOff, "Roboto-Black.ttf");
    }


    /**
     * Fills the static parts of the screen from model: addresses, final destination, earnings,
     * notes, documents, packages, price, reference and company. This happens after visibleLayout
     * has set the state-dependent parts. With a "jobID" extra, model comes from callJobDetails and
     * the saved "J_Details" is ignored.
     */
    private void setData() {
        if (CommonUtilities.getPreference(act, "J_Details") != null && !CommonUtilities.getPreference(act, "J_Details").equals(""))
            if (!getIntent().hasExtra("jobID")) {
                Gson gson = new Gson();
                model = gson.fromJson(CommonUtilities.getPreference(act, "J_Details"), JobAvailableList.response.joblist_info.class);
            }

        if (model != null) {
            if (model.multidrop_to_addr != null) {
                mAddress.clear();
                mAddress.addAll(model.multidrop_to_addr);
            }
            // Saving the id and status here lets onEvent and visibleLayout work from preferences
            // for this job.
            currentJobId = model.job_id;
            CommonUtilities.setPreference(act, "job_id", model.job_id);
            CommonUtilities.setPreference(act, "J_Status", "" + model.st_id);

            visibleLayout();

            // Multi-leg jobs show the final destination and relabel the "to" address as the next
            // step.
            if (model.is_multileg == 1) {
                txtFinalDest.setVisibility(View.VISIBLE);
                lblFinalDest.setVisibility(View.VISIBLE);
                dividerFinalDest.setVisibility(View.VISIBLE);
                imgViewFinalDest.setVisibility(View.VISIBLE);
                txtFinalDest.setText(model.fd_addr);
                lblTo.setText(act.getString(R.string.str_next_step));

                linearJourneyLayout.setVisibility(View.VISIBLE);
            } else {
                linearJourneyLayout.setVisibility(View.GONE);
                lblTo.setText(act.getString(R.string.str_to));
            }

            if (userInfo.response.user_info.display_earnings == 1) {
                txtEarning.setText(model.c_commission);
                llEarning.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(model.fr_note)) {
                txtPickupNotes.setText(CommonUtilities.getHtmlText(getString(R.string.txt_pickup_note).concat(model.fr_note)), TextView.BufferType.SPANNABLE);
                txtPickupNotes.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(model.to_note)) {
                txtDeliveryNotes.setText(CommonUtilities.getHtmlText(getString(R.string.txt_delivery_note).concat(model.to_note)), TextView.BufferType.SPANNABLE);
                txtDeliveryNotes.setVisibility(View.VISIBLE);
            }

            // The documents row is hidden for status 2 even when the job has documents. This
            // overrides what visibleLayout set just before.
            if (model.d_doc_icon == 1 && model.st_id != 2) {
                llDocs.setVisibility(View.VISIBLE);
            } else {
                llDocs.setVisibility(View.GONE);
            }

            if (CollectionUtils.isEmpty(model.form_info)) {
                linearPackageLayout.setVisibility(View.GONE);
            } else {
                // A non-empty list is replaced with a fresh one instead of being cleared, so a
                // package dialog already showing the old list is not altered.
                if (mExtraForm_infoList.size() > 0) {
                    mExtraForm_infoList = new ArrayList<>();
                }

                mExtraForm_infoList.addAll(model.form_info);
                if (mExtraForm_infoList.size() > 0) {
                    linearPackageLayout.setVisibility(View.VISIBLE);
                } else {
                    linearPackageLayout.setVisibility(View.GONE);
                }
            }

            // Price visibility works as follows. A "key_hide_job_price" of "1" hides the price.
            // Any other non-empty value hides it only for free operations. An empty preference
            // leaves the layout's own visibility.
            if (!TextUtils.isEmpty(CommonUtilities.getPreference(act, "key_hide_job_price"))) {
                if (!CommonUtilities.getPreference(act, "key_hide_job_price").equalsIgnoreCase("1")) {
                    if (model.free_operation.equalsIgnoreCase("1")) {
                        linearPriceLayout.setVisibility(View.GONE);
                    } else {
                        linearPriceLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    linearPriceLayout.setVisibility(View.GONE);
                }
            }

            if (!TextUtils.isEmpty(model.reference)) {
                txtRef.setText(model.reference);
                llRef.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(model.company_name)) {
                linearCompany.setVisibility(View.VISIBLE);
                txtCompanyName.setText(model.company_name);
            }
        }
    }


    /**
     * When no job is saved in "J_Details", for instance after a completion cleared it,
     * notifications are cleared and, for fromWhere 1 or 2, Dashboard restarts. User info is
     * refreshed on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (CommonUtilities.getPreference(act, "J_Details") == null || CommonUtilities.getPreference(act, "J_Details").equals("")) {
            NotificationManager notificationManager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            CommonUtilities.setPreference(act, "J_Status", "");
            if (fromWhere == 2 || fromWhere == 1) {
                Intent i = new Intent(act, Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }
        callServiceForuserInfo();
    }


    /**
     * Sets which panels, buttons, contact details, notes and menu items show for the current
     * status, read from "J_Status". A first block picks the base layout by status. The blocks
     * after it override that for transfers, assign_jobs 2, depot legs and amounts, so a view set
     * in the first block may be hidden again further down. Every action that changes the status
     * calls this again.
     */
    void visibleLayout() {
        txtTo.setText(model.to_addr);
        txtFrom.setText(model.frm_addr);
        boolean cod_disabled;
        String status = CommonUtilities.getPreference(act, "J_Status");
        // Statuses "6" and "23" set cod_disabled. That flag joins "7" in the delivering branch and
        // decides the cash-on-delivery amount and the depot cases below.
        if (status.equals("6") || status.equals("23"))
            cod_disabled = true;
        else
            cod_disabled = false;

        // The drop-off list uses model.st_id, not the preference, so it follows the loaded status:
        // st_id 4 or 2 on a multi-drop job shows it.
        if (model.is_multidrop == 1 && (model.st_id == 4 || model.st_id == 2)) {
            linearDropOff.setVisibility(View.VISIBLE);
        } else {
            linearDropOff.setVisibility(View.GONE);
        }

        groupJobNote.setVisibility(View.GONE);

        // Stays true only while the job is not yet accepted; hides the reassign and refresh menus
        boolean show_buttons = true;
        // Job is being collected
        if (status.equals("4") || status.equals("22")) {
            groupJobNote.setVisibility(View.VISIBLE);
            setJobNote();
            llAccepted.setVisibility(View.GONE);
            txtReturnToSender.setVisibility(View.GONE);
            llCollected.setVisibility(View.VISIBLE);
            llDelivered.setVisibility(View.GONE);
            txtVerificationMsg.setVisibility(View.GONE);
            pageImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.icon_collecting, null));
            pageImage.setVisibility(View.VISIBLE);
            pageTitle.setText(R.string.str_collecting);
            clickable = true;
            fn_no = false;
            txtCustomerName.setText(model.fr_nm);
            // The collection number is shown underlined as a call link.
            txtPhoneNo.setText(Html.fromHtml("<u>" + model.fr_mb + "</u>"));
            imgWA.setVisibility(View.VISIBLE);
            fabJobNote.setVisibility(View.VISIBLE);
            groupJobNote.setVisibility(View.VISIBLE);
            setJobNote();
            txtSendSMS.setVisibility(View.VISIBLE);
            setRefreshMenuVisible(true);
            if (model.d_doc_icon == 1) {
                llDocs.setVisibility(View.VISIBLE);
            } else {
                llDocs.setVisibility(View.GONE);
            }
            // Refreshes the account flags from the server while the job is being collected.
            callServiceForuserInfo();
            showCourierNotes(true);
            if (model.is_collect_eta_sent == 1) {
                txtSendSMS.setText(R.string.str_resend_sms);
            } else {
                txtSendSMS.setText(R.string.str_send_sms);
            }
            // Accounts with hide_eta set to 1 never see the ETA SMS action in this state.
            if (userInfo.response.user_info.hide_eta == 1) {
                txtSendSMS.setVisibility(View.GONE);
            }
            show_buttons = false;

        } else if (cod_disabled || status.equals("7")) {
            // Delivering branch for statuses "6", "23" and "7". The verification message shows
            // only when the job requires verification.
            if (model != null && model.is_verification_required == 1) {
                txtVerificationMsg.setText(model.verification_message);
                txtVerificationMsg.setVisibility(View.VISIBLE);
            } else {
                txtVerificationMsg.setVisibility(View.GONE);
            }
            groupJobNote.setVisibility(View.VISIBLE);
            setJobNote();
            // On "7", the deliver buttons give way to a return action chosen by job_action: 1
            // returns to the sender and 2 returns to the depot, and flag records which one
            // txtReturnToSender will send. Any other job_action tints and disables undeliver.
            if (status.equals("7")) {
                if (model.job_action == 1) {
                    txtReturnToSender.setText(R.string.str_return_to_sender);
                    txtReturnToSender.setVisibility(View.VISIBLE);
                    txtVerificationMsg.setVisibility(View.GONE);
                    btnUnDelivered.setVisibility(View.GONE);
                    btnDelivered.setVisibility(View.GONE);
                    flag = 1;
                } else if (model.job_action == 2) {
                    txtReturnToSender.setText(R.string.str_return_to_depot);
                    txtReturnToSender.setVisibility(View.VISIBLE);
                    txtVerificationMsg.setVisibility(View.GONE);
                    btnUnDelivered.setVisibility(View.GONE);
                    btnDelivered.setVisibility(View.GONE);
                    flag = 2;
                } else {
                    btnUnDelivered.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.disableundeliver), PorterDuff.Mode.MULTIPLY);
                    btnUnDelivered.setEnabled(false);
                }
            } else {
                // Other delivering statuses restore undeliver, because an earlier pass at status
                // "7" on the same view may have disabled and tinted it.
                btnUnDelivered.setEnabled(true);
                btnUnDelivered.setBackgroundResource(R.drawable.button_back_negative);
                btnUnDelivered.setOnClickListener(this);
            }
            llAccepted.setVisibility(View.GONE);
            llCollected.setVisibility(View.GONE);
            llDelivered.setVisibility(View.VISIBLE);
            pageImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.flag, null));
            pageImage.setVisibility(View.VISIBLE);
            pageTitle.setText(R.string.str_delivering);
            fn_no = true;
            clickable = true;
            setRefreshMenuVisible(true);
            if (model.d_doc_icon == 1) {
                llDocs.setVisibility(View.VISIBLE);
            } else {
                llDocs.setVisibility(View.GONE);
            }
            callServiceForuserInfo();
            showCourierNotes(true);
            // Return-to-depot jobs hide every way of contacting the customer.
            if (model.job_action == 2) {
                imgWA.setVisibility(View.GONE);
                txtSendSMS.setVisibility(View.GONE);
                llPhone.setVisibility(View.GONE);
            } else {
                txtPhoneNo.setText(Html.fromHtml("<u>" + model.to_mb + "</u>"));
                imgWA.setVisibility(View.VISIBLE);
                txtSendSMS.setVisibility(View.VISIBLE);
                llPhone.setVisibility(View.VISIBLE);
            }
            txtCustomerName.setText(model.to_nm);
            fabJobNote.setVisibility(View.VISIBLE);
            setJobNote();
            groupJobNote.setVisibility(View.VISIBLE);
            // With masked calling, the PIN is shown next to the number, WhatsApp is hidden, and
            // both texts shrink to 12dp so they fit.
            if (model.masked_phone_enabled == 1 && !TextUtils.isEmpty(model.masked_phone_pin)) {
                txtPinNo.setText(act.getString(R.string.str_masked_pin, model.masked_phone_pin));
                imgWA.setVisibility(View.GONE);
                txtPhoneNo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                txtPinNo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            }
            // The ETA label reads "resend" when a delivery ETA was sent. On "7" it also does so
            // when a collection ETA was sent, because ShowSendSMSDialog sends type 1 for that
            // status.
            if (model.is_deliver_eta_sent == 1) {
                txtSendSMS.setText(R.string.str_resend_sms);
            } else {
                if (status.equals("7")) {
                    if (model.is_collect_eta_sent == 1) {
                        txtSendSMS.setText(R.string.str_resend_sms);
                    }
                } else {
                    txtSendSMS.setText(R.string.str_send_sms);
                }
            }

            if (userInfo.response.user_info.hide_eta == 1) {
                txtSendSMS.setVisibility(View.GONE);
            }
            show_buttons = false;

        } else if (status.equals("") || status.equals("0") || status.equals("5")) {
            // Not yet accepted ("", "0", "5"): the accept panel shows, calls are disabled, and the
            // number is replaced by an accept-to-see prompt.
            llAccepted.setVisibility(View.VISIBLE);
            llCollected.setVisibility(View.GONE);
            llDelivered.setVisibility(View.GONE);
            txtVerificationMsg.setVisibility(View.GONE);
            txtReturnToSender.setVisibility(View.GONE);
            setRefreshMenuVisible(false);
            clickable = false;
            txtCustomerName.setText(model.fr_nm);
            imgWA.setVisibility(View.GONE);
            fabJobNote.setVisibility(View.GONE);
            groupJobNote.setVisibility(View.GONE);
            txtPhoneNo.setText(Html.fromHtml(getString(R.string.str_acpt_to_see_number)));
            txtSendSMS.setVisibility(View.GONE);

        } else {
            // Only status "2" changes views here; other statuses keep whatever the layout already
            // had.
            if (status.equals("2")) {
                llAccepted.setVisibility(View.VISIBLE);
                llCollected.setVisibility(View.GONE);
                llDelivered.setVisibility(View.GONE);
                txtVerificationMsg.setVisibility(View.GONE);
                txtReturnToSender.setVisibility(View.GONE);
                setRefreshMenuVisible(false);
                clickable = false;
                txtCustomerName.setText(model.fr_nm);
                txtPhoneNo.setText(Html.fromHtml(getString(R.string.str_acpt_to_see_number)));
                txtSendSMS.setVisibility(View.GONE);
                imgWA.setVisibility(View.GONE);
                fabJobNote.setVisibility(View.GONE);
                groupJobNote.setVisibility(View.GONE);
            }

            show_buttons = false;
        }

        // A pending transfer to another courier (assign_status "1") overrides the status panels
        // with the waiting panel.
        if ("1".equals(model.assign_status)) {
            llWaiting.setVisibility(View.VISIBLE);
            llAccepted.setVisibility(View.GONE);
            llCollected.setVisibility(View.GONE);
            llDelivered.setVisibility(View.GONE);
            txtVerificationMsg.setVisibility(View.GONE);
            txtReturnToSender.setVisibility(View.GONE);
            txtWaiting.setText(CommonUtilities.getHtmlText(getString(R.string.txt_waiting_for_approval, model.assign_courier_nm)));
            setReassignMenuVisible(false);
            setRefreshMenuVisible(false);
            pageImage.setVisibility(View.GONE);
            pageTitle.setText(R.string.str_back);
            txtSendSMS.setVisibility(View.GONE);
            imgWA.setVisibility(View.GONE);
            fabJobNote.setVisibility(View.GONE);
            groupJobNote.setVisibility(View.GONE);

        } else {
            setReassignMenuVisible(true);
            llWaiting.setVisibility(View.GONE);
        }

        // An accepted transfer hides the accept/reject row. A "reassignId" extra instead shows
        // only that row and hides contacts and notes until the transfer is answered.
        if ("2".equals(model.assign_status)) {

            llAcceptReject.setVisibility(View.GONE);

        } else if (getIntent().hasExtra("reassignId")) {

            pageImage.setVisibility(View.GONE);
            pageTitle.setText(R.string.str_back);

            setReassignMenuVisible(false);
            setRefreshMenuVisible(false);

            reassignId = getIntent().getStringExtra("reassignId");
            llWaiting.setVisibility(View.GONE);
            llAccepted.setVisibility(View.GONE);
            llCollected.setVisibility(View.GONE);
            llDelivered.setVisibility(View.GONE);
            txtVerificationMsg.setVisibility(View.GONE);
            txtReturnToSender.setVisibility(View.GONE);
            llAcceptReject.setVisibility(View.VISIBLE);
            txtPhoneNo.setText(Html.fromHtml(getString(R.string.str_acpt_to_see_number)));
            txtSendSMS.setVisibility(View.GONE);
            clickable = false;
            showCourierNotes(false);
            imgWA.setVisibility(View.GONE);
            fabJobNote.setVisibility(View.GONE);
            groupJobNote.setVisibility(View.GONE);

            if (model.masked_phone_enabled == 1 && !TextUtils.isEmpty(model.masked_phone_pin)) {
                txtPinNo.setVisibility(View.GONE);
            }

        } else if (status.equals("") || status.equals("0") || status.equals("5") || status.equals("2")) {
            // Statuses that are not yet accepted hide both reassignment and editing, because
            // setReassignMenuVisible also drives the edit item.
            setReassignMenuVisible(false);
            llAcceptReject.setVisibility(View.GONE);
        } else {
            llAcceptReject.setVisibility(View.GONE);
        }

        if (show_buttons) {
            setReassignMenuVisible(false);
            setRefreshMenuVisible(false);
        }
        // assign_jobs 2 hides every action and menu item, leaving the job view-only.
        if (model.assign_jobs == 2) {
            llAccepted.setVisibility(View.GONE);
            llCollected.setVisibility(View.GONE);
            llDelivered.setVisibility(View.GONE);
            txtVerificationMsg.setVisibility(View.GONE);
            setReassignMenuVisible(false);
            setRefreshMenuVisible(false);
            pageImage.setVisibility(View.GONE);
            pageTitle.setText(R.string.str_back);
            txtReturnToSender.setVisibility(View.GONE);
            txtSendSMS.setVisibility(View.GONE);
            imgWA.setVisibility(View.GONE);
            fabJobNote.setVisibility(View.GONE);
            groupJobNote.setVisibility(View.GONE);

            showCourierNotes(false);
        }

        // Depot deliveries (cod_disabled with to_depot 1) and depot collections ("22") hide every
        // way of contacting the customer.
        if ((cod_disabled && model.to_depot == 1) || status.equals("22")) {
            imgWA.setVisibility(View.GONE);
            fabJobNote.setVisibility(View.GONE);
            groupJobNote.setVisibility(View.GONE);
            txtSendSMS.setVisibility(View.GONE);
            llPhone.setVisibility(View.GONE);
        }
        //multileg
        if (model.is_multileg == 1 && !getIntent().hasExtra("reassignId") && !"1".equals(model.assign_status)) {
            // Multi-leg jobs that are not in a transfer use depot buttons instead of the normal
            // panels when a leg starts or ends at a depot.
            txtDeliverToDepot.setVisibility(View.GONE);
            txtCollectFromDepot.setVisibility(View.GONE);
            linearClient.setVisibility(View.VISIBLE);
            lblCustomerName.setText(R.string.str_client);
            // When both ends are depots, status "22" shows collect-from-depot and "23" shows
            // deliver-to-depot. Other statuses keep the panels chosen above.
            if (model.fr_depot == 1 && model.to_depot == 1) {
                if (status.equals("22")) {
                    /*
                     * Collect FROM depot
                     * */
                    lblCustomerName.setText(R.string.str_depot);
                    // txtCustomerName still holds fr_nm from the collecting branch, so the depot
                    // name goes above the collection address, with a blank line between them.
                    txtFrom.setText(String.format("%s\n\n%s", txtCustomerName.getText().toString(), txtFrom.getText().toString()));
                    linearClient.setVisibility(View.GONE);
                    llPhone.setVisibility(View.GONE);
                    txtSendSMS.setVisibility(View.GONE);
                    imgWA.setVisibility(View.GONE);
                    fabJobNote.setVisibility(View.GONE);
                    groupJobNote.setVisibility(View.GONE);
                    llAccepted.setVisibility(View.GONE);
                    txtReturnToSender.setVisibility(View.GONE);
                    llCollected.setVisibility(View.GONE);
                    llDelivered.setVisibility(View.GONE);
                    txtVerificationMsg.setVisibility(View.GONE);
                    llDepot.setVisibility(View.VISIBLE);
                    txtDeliverToDepot.setVisibility(View.GONE);
                    txtCollectFromDepot.setVisibility(View.VISIBLE);
                } else if (status.equals("23")) {
                    /*
                     * Deliver TO depot
                     * */
                    lblCustomerName.setText(R.string.str_depot);
                    // Here txtCustomerName holds to_nm, set by the delivering branch, so the depot
                    // name is placed before the destination address.
                    txtTo.setText(String.format("%s\n\n%s", txtCustomerName.getText().toString(), txtTo.getText().toString()));
                    linearClient.setVisibility(View.GONE);
                    llPhone.setVisibility(View.GONE);
                    txtSendSMS.setVisibility(View.GONE);
                    imgWA.setVisibility(View.GONE);
                    fabJobNote.setVisibility(View.GONE);
                    groupJobNote.setVisibility(View.GONE);
                    llAccepted.setVisibility(View.GONE);
                    txtReturnToSender.setVisibility(View.GONE);
                    llCollected.setVisibility(View.GONE);
                    llDelivered.setVisibility(View.GONE);
                    txtVerificationMsg.setVisibility(View.GONE);
                    llDepot.setVisibility(View.VISIBLE);
                    txtDeliverToDepot.setVisibility(View.VISIBLE);
                    txtCollectFromDepot.setVisibility(View.GONE);
                }
            } else if (model.fr_depot == 1) {
                // When only the start is a depot, only status "22" changes the layout.
                if (status.equals("22")) {
                    /*
                     * Collect FROM depot
                     * */
                    lblCustomerName.setText(R.string.str_depot);
                    txtFrom.setText(String.format("%s\n\n%s", txtCustomerName.getText().toString(), txtFrom.getText().toString()));
                    linearClient.setVisibility(View.GONE);
                    llPhone.setVisibility(View.GONE);
                    txtSendSMS.setVisibility(View.GONE);
                    imgWA.setVisibility(View.GONE);
                    fabJobNote.setVisibility(View.GONE);
                    groupJobNote.setVisibility(View.GONE);
                    llAccepted.setVisibility(View.GONE);
                    txtReturnToSender.setVisibility(View.GONE);
                    llCollected.setVisibility(View.GONE);
                    llDelivered.setVisibility(View.GONE);
                    txtVerificationMsg.setVisibility(View.GONE);
                    llDepot.setVisibility(View.VISIBLE);
                    txtDeliverToDepot.setVisibility(View.GONE);
                    txtCollectFromDepot.setVisibility(View.VISIBLE);
                }
            } else if (model.to_depot == 1 && cod_disabled) {
                /*
                 * Deliver TO depot
                 * */
                lblCustomerName.setText(R.string.str_depot);
                // When only the end is a depot, delivering status "6" or "23" shows
                // deliver-to-depot.
                txtTo.setText(String.format("%s\n\n%s", txtCustomerName.getText().toString(), txtTo.getText().toString()));
                linearClient.setVisibility(View.GONE);
                llPhone.setVisibility(View.GONE);
                txtSendSMS.setVisibility(View.GONE);
                imgWA.setVisibility(View.GONE);
                fabJobNote.setVisibility(View.GONE);
                groupJobNote.setVisibility(View.GONE);
                llAccepted.setVisibility(View.GONE);
                txtReturnToSender.setVisibility(View.GONE);
                llCollected.setVisibility(View.GONE);
                llDelivered.setVisibility(View.GONE);
                txtVerificationMsg.setVisibility(View.GONE);
                llDepot.setVisibility(View.VISIBLE);
                txtDeliverToDepot.setVisibility(View.VISIBLE);
                txtCollectFromDepot.setVisibility(View.GONE);
            }
        }

        // Status "4" shows the collect-to-pay amount when it is above 0. Delivering ("6" or "23")
        // to a non-depot shows the cash-on-delivery amount. Every other case hides the amount. The
        // amount is written as the currency, a space, then the number.
        if (status.equals("4")) {
            if (model.cop_amt > 0) {
                txtCtc.setText(String.format(Locale.getDefault(), "%s %s", model.currency, model.getCop_amt()));
                llCtc.setVisibility(View.VISIBLE);
            } else {
                llCtc.setVisibility(View.GONE);
            }
        } else if (cod_disabled && model.to_depot != 1) {
            if (model.cod_amt > 0) {
                txtCtc.setText(String.format(Locale.getDefault(), "%s %s", model.currency, model.getCod_amt()));
                llCtc.setVisibility(View.VISIBLE);
            } else {
                llCtc.setVisibility(View.GONE);
            }
        } else {
            llCtc.setVisibility(View.GONE);
        }
    }



    /**
     * Shows the job note for the current leg: delvr_note before a return has started,
     * return_delvr_note after. An existing note is shown underlined and disables the text tap,
     * leaving the edit button as the way in. Without a note, the tap-to-add prompt shows and the
     * text is enabled.
     */
    private void setJobNote() {
        fabJobNote.setVisibility(View.GONE);

        if (model.return_job_started == 0) {

            if (!TextUtils.isEmpty(model.delvr_note)) {
                txtJobNote.setEnabled(false);
                model.setDelvr_note(model.delvr_note);
                txtJobNote.setText(CommonUtilities.getHtmlText(getString(R.string.str_underline_text, model.delvr_note)));
                fabJobNote.setVisibility(View.VISIBLE);
            } else {
                txtJobNote.setText(getString(R.string.str_tap_to_add_job_note));
                txtJobNote.setEnabled(true);
            }

        } else {

            if (!TextUtils.isEmpty(model.return_delvr_note)) {
                txtJobNote.setEnabled(false);
                txtJobNote.setText(CommonUtilities.getHtmlText(getString(R.string.str_underline_text, model.return_delvr_note)));
                fabJobNote.setVisibility(View.VISIBLE);
            } else {
                txtJobNote.setText(getString(R.string.str_tap_to_add_job_note));
                txtJobNote.setEnabled(true);
                CommonUtilities.setFontFamily(act, txtJobNote, "Roboto-Black.ttf");
            }
        }



    }


    /**
     * Sends the return choice for an undelivered job (flag 1 or 2). On success the route cache is
     * cleared, the static flag is raised for the caller, and the screen closes through
     * onBackPressed so the result is set.
     */
    private void callReturnUndeliveredJob(int flag) {
        Map<String, String> params = new HashMap<>();
        params.put("job_id", model.job_id);
        params.put("flag", String.valueOf(flag));

        ServerAccess.getResponse(act, "return_undelivered_job", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                CommonUtilities.setPreference(act, "RouteData", "");
                Job_Details_Map_Activity.this.iscallReturnUndeliveredJob = true;
                onBackPressed();
                finish();
            }

            @Override
            public void onError(String error) {

            }
        });
    }


    /**
     * Courier notes show only when the caller asks for them and the job has c_note_display set to
     * 1.
     */
    private void showCourierNotes(boolean isJobsAvailable) {

        if (isJobsAvailable) {

            if (model.c_note_display == 1) {
                linearCourierNotes.setVisibility(View.VISIBLE);
            } else {
                linearCourierNotes.setVisibility(View.GONE);
            }

        } else linearCourierNotes.setVisibility(View.GONE);
    }


    /**
     * Sets refresh, print and chat visibility together and remembers the value. Chat then follows
     * the job. It is hidden when chat is "0". When chat is "1", it is hidden on a multi-leg job at
     * st_id 22 unless "J_Status" is "23", and shown while a transfer is pending unless this screen
     * is the one answering it.
     */
    private void setRefreshMenuVisible(boolean visible) {
        lastVisibleRefresh = visible;

        if (menu != null && menu.findItem(R.id.action_refresh) != null) {
            menu.findItem(R.id.action_refresh).setVisible(visible);
        }

        if (menu != null && menu.findItem(R.id.action_print) != null) {
            menu.findItem(R.id.action_print).setVisible(visible);
        }

        if (menu != null && menu.findItem(R.id.action_chat) != null) {
            menu.findItem(R.id.action_chat).setVisible(visible);


            if (model != null &&
                    model.chat_customer_driver.equals("0")) {
                menu.findItem(R.id.action_chat).setVisible(false);
            } else if (model != null && model.chat_customer_driver.equals("1")) {


                if (model.is_multileg == 1 && model.st_id == Integer.parseInt("22"))
                    menu.findItem(R.id.action_chat).setVisible(false);

                if (model.is_multileg == 1 && model.st_id == Integer.parseInt("22") && CommonUtilities.getPreference(act, "J_Status").equals("23")) {
                    menu.findItem(R.id.action_chat).setVisible(true);
                }


                if (model.assign_status.equals("1")) {
                    menu.findItem(R.id.action_chat).setVisible(true);
                    if (getIntent().hasExtra("reassignId"))
                        menu.findItem(R.id.action_chat).setVisible(false);
                }


                // The badge count is reloaded from the job whenever chat visibility is worked out.
                mBadgeItemCount = model.total_unread_chat;
                setupBadge();
            }
        }
    }


    /**
     * Reassign and edit share one visibility, so editing is offered only where reassignment is.
     */
    private void setReassignMenuVisible(boolean visible) {
        lastVisibleReassign = visible;

        if (menu != null && menu.findItem(R.id.action_reassign) != null) {
            menu.findItem(R.id.action_reassign).setVisible(visible);
        }

        setEditMenuVisible(visible);
    }


    /**
     * Multi-leg jobs never show edit. Other jobs show it only when the account allows editing (1)
     * and visible is true.
     */
    private void setEditMenuVisible(boolean visible) {
        if (menu != null && menu.findItem(R.id.action_edit_jobs) != null) {

            if (model != null && model.is_multileg == 1) {
                menu.findItem(R.id.action_edit_jobs).setVisible(false);
            } else {
                menu.findItem(R.id.action_edit_jobs).setVisible(userInfo.response.user_info.allow_edit_job == 1 && visible);

            }
        }
    }


    /**
     * Refreshes the account flags without the busy dialog. When d_f is 1, a non-cancelable update
     * prompt opens the store page and exits the process. Otherwise the reply is saved to "U_Info"
     * and replaces userInfo. Failures and non-200 replies keep the old info.
     */
    private void callServiceForuserInfo() {

        Map<String, String> params = new HashMap<>();
        params.put("company_id", CommonUtilities.getPreference(act, "C_I"));

        ServerAccess.getResponse(act, "get_user_info", params, false, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                UserInfo info = new UserInfo().response(response);
                if (info.response.code == 200) {

                    if (info.response.user_info.d_f == 1) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
                        alertDialogBuilder.setTitle(R.string.app_name);
                        alertDialogBuilder.setIcon(R.mipmap.app_icon);
                        alertDialogBuilder
                                .setMessage(info.response.user_info.message)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.str_update), (dialog, id) -> {
                                    dialog.cancel();
                                    Uri uri = Uri.parse("market://details?id=" + act.getPackageName());
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    try {
                                        startActivity(goToMarket);
                                        System.exit(0);
                                    } catch (ActivityNotFoundException e) {
                                        CommonUtilities.ShowCustomToast(act, getString(R.string.err_unable_to_find_app));
                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // show it
                        if (!act.isFinishing()) {
                            alertDialog.show();
                        }
                    } else {
                        CommonUtilities.setPreference(act, "U_Info", response);
                        // keep the freshly received user info
                        userInfo = info;
                    }
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }


    /**
     * Keeps the map and starts location tracking when fine location is granted, or always below
     * Android M, where permissions are granted at install; otherwise it asks for the permission.
     * It then draws the job's markers and route if the job is already loaded.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                buildGoogleApiClient();
            } else {
                checkLocationPermission();
            }
        } else {
            buildGoogleApiClient();
        }

        // The camera frames the markers once the map has loaded, because bounds-based camera
        // updates need a laid-out map.
        mMap.setOnMapLoadedCallback(() -> {
            if (markerList != null && markerList.size() > 0) {
                try {
                    mMap.animateCamera(cu);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });

        // Markers and the route are drawn only when a model is loaded and all four coordinates are
        // non-null. Each marker also needs both of its own coordinates to be non-empty.
        if (model != null && model.fr_lat != null && model.fr_long != null &&
                model.to_lat != null && model.to_long != null) {

            if (!TextUtils.isEmpty(model.fr_lat) && !TextUtils.isEmpty(model.fr_long))
                setMarker(Double.parseDouble(model.fr_lat), Double.parseDouble(model.fr_long), getString(R.string.str_collect), BitmapDescriptorFactory.fromResource(R.mipmap.ic_collect));

            if (!TextUtils.isEmpty(model.to_lat) && !TextUtils.isEmpty(model.to_long))
                setMarker(Double.parseDouble(model.to_lat), Double.parseDouble(model.to_long), getString(R.string.str_destination), BitmapDescriptorFactory.fromResource(R.mipmap.ic_destination));

            drawPath(model.fr_lat, model.fr_long, model.to_lat, model.to_long);
        }
    }


    /**
     * Decides whether delivery happens inside the geofence by comparing the straight-line distance
     * in metres, from Dashboard's position to the destination, with geofence_area. At 350 m
     * against 200 the confirmation dialog opens; at 80 m completion starts at once. If a
     * coordinate cannot be parsed, distance stays 0, so with a positive geofence_area completion
     * starts.
     */
    private void calculateDistance(String collection_latitude, String collection_longitude, String destination_latitude, String destination_longitude) {
        float distance = 0;
        try {

            float[] resultArray = new float[1];


            Location.distanceBetween(Double.parseDouble(collection_latitude),
                    Double.parseDouble(collection_longitude),
                    Double.parseDouble(destination_latitude),
                    Double.parseDouble(destination_longitude), resultArray);

            distance = (resultArray[0]);

        } catch (Exception e) {

            CommonUtilities.loge("JobDetailsMapActivity:" + e.getMessage());

        } finally {
            // The decision sits in finally, so it runs whether or not the distance could be
            // computed.
            if (distance >= userInfo.response.user_info.geofence_area) {

                showConfirmationDialogForDelivery();

            } else {

                // onActivityResult checks request code 1 together with result code 2 to show the
                // finished layout.
                startActivityForResult(new Intent(act, Job_Completed_Activity.class).putExtra("EXTRA_C_AMT",
                        collectedAmt).putExtra("EXTRA_COD_NOTE", codNotes), 1);
                setResult(RESULT_OK);
                visibleLayout();
            }
        }
    }


    /**
     * Looks up the driving route between two points and stores its distance and a readable
     * duration. With onlyForDeliveryAction it applies the same geofence rule as calculateDistance,
     * but using road distance. Otherwise it opens the ETA SMS dialog for a "fromCollected" or
     * "fromDelivery" source. Any coordinate given as the text "0.0" skips the request.
     */
    private void getDistanceDurationForCollection(String collection_latitude, String collection_longitude,
                                                  String destination_latitude, String destination_longitude,
                                                  String callSource, boolean onlyForDeliveryAction) {
        String key = CommonUtilities.getSecurityPreference(act, "android_direction_eta");
        try {
            CommonUtilities.trackAppsFirebase(act, "DistanceDuration", new Bundle());
        } catch (Exception e) {

            CommonUtilities.loge(e.getMessage());
        }

        if (!collection_latitude.equals("0.0") && !collection_longitude.equals("0.0") &&
                !destination_latitude.equals("0.0") && !destination_longitude.equals("0.0")) {

            String url_distance = CommonUtilities.getMapsUrl() + "maps/api/directions/json?" +
                    "origin=" + collection_latitude + "," + collection_longitude +
                    "&destination=" + destination_latitude + "," + destination_longitude +
                    "&sensor=false" + "&key=" + key + "&region=ie" + "&mode=driving";

            CommonUtilities.loge("Map URL >>>>> : " + url_distance);
            getString(url_distance, new ServerAccess.VolleyCallback() {
                @Override
                public void onSuccess(String response) {
                    try {

                        JSONObject jObject = new JSONObject(response);

                        JSONArray jsonRoutes = jObject.getJSONArray("routes");
                        if (jsonRoutes.length() > 0) {

                            // Only the first leg of the first route is read.
                            JSONObject leg = jsonRoutes.getJSONObject(0)
                                    .getJSONArray("legs")
                                    .getJSONObject(0);

                            JSONObject jsonDistance = leg.getJSONObject("distance");
                            JSONObject jsonDuration = leg.getJSONObject("duration");

                            distanceText = jsonDistance.getString("text");
                            distanceValue = jsonDistance.getString("value"); // distance value is always in meter


                            durationText = jsonDuration.getString("text");
                            durationValue = jsonDuration.getInt("value");

                            // Build a readable duration in days, hours and minutes
                            String duration_txt = "";

                            // For example, 93784 seconds gives 1 day, 26 - 24 = 2 hours and 1563 -
                            // 26 * 60 = 3 minutes, shown as "1 Day 2 Hours 3 Mins ". Parts equal
                            // to 0 are left out.
                            int Days = (int) TimeUnit.SECONDS.toDays(durationValue);

                            long Hours = TimeUnit.SECONDS.toHours(durationValue) - (Days * 24);

                            long Minute = TimeUnit.SECONDS.toMinutes(durationValue)
                                    - (TimeUnit.SECONDS.toHours(durationValue) * 60);

                            if (Days > 0) duration_txt += "" + Days + (Days > 1 ? " Days " : " Day ");

                            if (Hours > 0) {
                                duration_txt += "" + Hours + (Hours > 1 ? " Hours " : " Hour ");
                            }

                            if (Minute > 0) {
                                duration_txt += "" + Minute + (Minute > 1 ? " Mins " : " Min ");
                            }


                            // close the dialog after get duration of job
                            if (!act.isFinishing()) {
                                // The busy dialog is closed once the duration is known, before
                                // either follow-up dialog opens.
                                if (dialog.isShowing())
                                    dialog.dismiss();
                            }

                            durationText = duration_txt;

                            if (onlyForDeliveryAction) {

                                // distanceValue holds whole metres as text, so it is parsed before
                                // being compared with the geofence radius.
                                if (Integer.parseInt(distanceValue) >= userInfo.response.user_info.geofence_area) {

                                    showConfirmationDialogForDelivery();

                                } else {

                                    startActivityForResult(new Intent(act, Job_Completed_Activity.class).putExtra("EXTRA_C_AMT",
                                            collectedAmt).putExtra("EXTRA_COD_NOTE", codNotes), 1);
                                    setResult(RESULT_OK);
                                    visibleLayout();

                                }

                            } else {

                                // show dialog to send sms notification in both case either for Collection or Delivery.
                                if ("fromCollected".equalsIgnoreCase(callSource)) {

                                    ShowSendSMSDialog(getString(R.string.str_collected));

                                } else if ("fromDelivery".equalsIgnoreCase(callSource)) {

                                    ShowSendSMSDialog(getString(R.string.str_delivered));

                                }
                            }

                        } else {

                            // When no route is found and travel_mode is already "driving", a toast
                            // ends the lookup. Before that, the mode is switched and the lookup
                            // repeats, so there is at most one retry.
                            if ("driving".equals(travel_mode)) {

                                // close the dialog after get distance of job
                                if (!act.isFinishing()) {
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                }

                                CommonUtilities.ShowCustomToast(act, getString(R.string.txt_distance_not_found));

                            } else {

                                travel_mode = "driving";

                                getDistanceDurationForCollection(collection_latitude, collection_longitude,
                                        destination_latitude, destination_longitude, callSource, onlyForDeliveryAction);

                            }

                        }
                    } catch (JSONException e) {

                        // close the dialog after get duration of job
                        if (!act.isFinishing()) {
                            if (dialog.isShowing())
                                dialog.dismiss();
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    // close the dialog after get duration of job
                    if (!act.isFinishing()) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), R.string.str_check_both_location, Toast.LENGTH_LONG).show();
                }
            });


        }
    }


    /**
     * Draws the route between collection and destination. Stored route_waypoints are decoded and
     * drawn without any request. If that decoding throws, it falls back to the directions service
     * and draws the overview polyline of the first route.
     */
    private void drawPath(String collection_latitude, String collection_longitude, String destination_latitude, String destination_longitude) {

        if (!TextUtils.isEmpty(model.route_waypoints)) {

            try {

                addPolylineInMap(CommonUtilities.decodePoly(model.route_waypoints));
                return;

            } catch (Exception e) {

                CommonUtilities.loge(e.getMessage());
            }
        }

        String key = CommonUtilities.getSecurityPreference(act, "android_draw_route");

        try {
            CommonUtilities.trackAppsFirebase(act, "DrawPath", new Bundle());
        } catch (Exception e) {

            CommonUtilities.loge(e.getMessage());
        }


        // The check compares text, so only the exact value "0.0" counts as a missing coordinate,
        // in which case only a toast shows.
        if (!collection_latitude.equals("0.0") && !collection_longitude.equals("0.0") &&
                !destination_latitude.equals("0.0") && !destination_longitude.equals("0.0")) {

            String url_distance = CommonUtilities.getMapsUrl() + "maps/api/directions/json?" +
                    "origin=" + collection_latitude + "," + collection_longitude +
                    "&destination=" + destination_latitude + "," + destination_longitude +
                    "&sensor=false" + "&key=" + key + "&region=ie" + "&mode=" + travel_mode_draw;

            CommonUtilities.loge("Map URL : " + url_distance);
            // Logs this use of the key for the job before the request goes out.
            CommonUtilities.trackGoogleApiLogs(act, 2, "job_detail", key, model.job_id);
            getString(url_distance, new ServerAccess.VolleyCallback() {
                @Override
                public void onSuccess(String response) {
                    ArrayList<LatLng> arrayList = null;
                    try {

                        JSONObject jObject = new JSONObject(response);

                        JSONArray jsonRoutes = jObject.getJSONArray("routes");
                        if (jsonRoutes.length() > 0) {
                            JSONObject routes = jsonRoutes.getJSONObject(0);
                            JSONObject overview_polyline = routes.getJSONObject("overview_polyline");
                            String points = overview_polyline.getString("points");
                            arrayList = CommonUtilities.decodePoly(points);
                        } else {

                            // With no route in the chosen mode, the mode falls back to "driving"
                            // once and the path is requested again. arrayList stays null, so this
                            // reply draws nothing.
                            if (!"driving".equals(travel_mode_draw)) {
                                travel_mode_draw = "driving";
                                drawPath(collection_latitude, collection_longitude, destination_latitude, destination_longitude);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A null list, after a parse failure or an empty reply, draws nothing.
                    addPolylineInMap(arrayList);

                }

                @Override
                public void onError(String error) {

                }
            });

        } else {
            Toast.makeText(getApplicationContext(), R.string.str_check_both_location, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Adds one black, 5-pixel, geodesic polyline per pair of neighbouring points, so n points give
     * n - 1 segments. Null, empty or single-point input draws nothing. mMap must already be set.
     */
    private void addPolylineInMap(ArrayList<LatLng> points) {
        if (points != null) {

            for (int i = 0; i < points.size() - 1; i++) {

                LatLng src = points.get(i);
                LatLng dest = points.get(i + 1);
                PolylineOptions lineOptions = new PolylineOptions().add(new LatLng(src.latitude, src.longitude),
                        new LatLng(dest.latitude, dest.longitude)).width(5).color(Color.BLACK).geodesic(true);

                // Draw one segment of the route
                mMap.addPolyline(lineOptions);
            }
        }
    }



    /**
     * All calls share one Volley queue, stopped in onDestroy. Success passes the raw body to the
     * callback, and failure passes only the error message.
     */
    public void getString(String REG_URL, final ServerAccess.VolleyCallback callback) {
        StringRequest postRequest = new StringRequest(Request.Method.GET, REG_URL,
                callback::onSuccess, error -> callback.onError(error.getMessage()));

        // The queue is built on first use and shared by later requests.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(act);
        requestQueue.add(postRequest);

    }


    /**
     * Adds a titled marker, moves the camera to it at once, and rebuilds cu to frame every marker
     * in markerList. The framing is applied later, by the map-loaded callback or after a reload.
     * For example, after the collection and destination markers are added, cu covers both points.
     */
    void setMarker(double lat, double lng, String title, BitmapDescriptor icon) {
        LatLng currentLocation = new LatLng(lat, lng);
        mMap.moveCamera(CameraUpdateFactory.newLatLng(currentLocation));
        Marker marker = mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(title).snippet("").icon(icon));
        markerList.add(marker);
        builder = new LatLngBounds.Builder();
        for (Marker m : markerList) {
            builder.include(m.getPosition());
        }
        LatLngBounds bounds = builder.build();
        try {
            // bounds of all markers, with 200 px padding
            cu = CameraUpdateFactory.newLatLngBounds(bounds, 200);
        } catch (IllegalStateException e) {
        }
    }



    /**
     * Routes the activity-wide click handler by view id. Account flags are parsed again from
     * "U_Info" on every click, so each action sees the latest saved settings.
     */
    @Override
    public void onClick(View view) {
        UserInfo account_info = new UserInfo().response(CommonUtilities.getPreference(act, "U_Info"));

        int id = view.getId();
        // Navigation to the final destination depends on the installed apps. With both Google Maps
        // and Waze, a chooser sheet opens. With one, that app opens directly, Waze through a geo:
        // URI. With neither, a maps URL is handed to any viewer. An exception falls back to
        // opening Google Maps.
        if (id == R.id.imgViewFinalDest) {
            try {
                if (CommonUtilities.isPackageInstalled(this, CommonUtilities.packageName) && CommonUtilities.isPackageInstalled(this, CommonUtilities.packageNameWaze)) {
                    Log.e("JD", "onClick: imgViewMapTo both app install");
                    showBottomSheetMapSelection(model.fd_lat, model.fd_long);
                } else if (CommonUtilities.isPackageInstalled(this, CommonUtilities.packageName)) {
                    Log.e("JD", "onClick: imgViewMapTo " + CommonUtilities.packageName + " app install");

                    if (model != null) {
                        String navigation = "http://maps.google.com/maps?daddr=" + model.fd_lat + "," + model.fd_long;
                        CommonUtilities.navigateMapApps(act, navigation, CommonUtilities.packageName);
                    }
                } else if (CommonUtilities.isPackageInstalled(this, CommonUtilities.packageNameWaze)) {
                    Log.e("JD", "onClick:" + CommonUtilities.packageNameWaze + " app install");
                    if (model != null) {
                        String navigation = "geo:" + model.fd_lat + "," + model.fd_long;
                        CommonUtilities.navigateMapApps(act, navigation, CommonUtilities.packageNameWaze);
                    }
                } else {
                    if (model != null) {
                        String navigation = "http://maps.google.com/maps?daddr=" + model.fd_lat + "," + model.fd_long;
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigation));
                        startActivity(mapIntent);
                    }
                }
            } catch (Exception e) {
                Log.e("JD", "onClick: imgViewMapTo Exception:", e);
                e.printStackTrace();
                String navigation = "http://maps.google.com/maps?daddr=" + model.fd_lat + "," + model.fd_long;
                CommonUtilities.navigateMapApps(act, navigation, CommonUtilities.packageName);
            }
        } else if (id == R.id.llAccepted || id == R.id.btnAccept) {
            if (account_info.response.user_info.is_available.equals("0")) {
                showAvailableDialog();
            } else {
                // OK here leaves the screen and posts EVENT_GOTO_REMINDER_LIST; the job is not
                // accepted.
                if ("1".equals(account_info.response.user_info.is_accept_req_agrement)) {
                    CommonUtilities.showCommonDialog(this, account_info.response.user_info.accept_req_agrement_msg,
                            getResources().getString(R.string.str_ok),
                            getResources().getString(R.string.txt_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        onBackPressed();
                                        EventBus.getDefault().post(new AppEvents(AppEvents.EVENT_GOTO_REMINDER_LIST));
                                    }
                                }
                            });


                } else if (account_info.response.user_info.customer_bill_type == 2) {//if customer_bill_type is 2 then card added else continue
                    if (account_info.response.user_info.stripe_connected == 1
                            && account_info.response.user_info.is_card_added == 1)
                        showConfirmDialog(getString(R.string.txt_accept_job_msg), "4");
                    else {
                        new android.app.AlertDialog.Builder(act)
                                .setMessage(R.string.str_alert_add_card)
                                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }
                } else {
                    showConfirmDialog(getString(R.string.txt_accept_job_msg), "4");
                }
            }
        } else if (id == R.id.txtPrice) {
            showPriceDialog();
        } else if (id == R.id.txtDropOff) {
            showDropOffDialog();
        } else if (id == R.id.txtPackage) {
            showPackageDialog(mExtraForm_infoList);
        } else if (id == R.id.txtJourney) {
            showJourneyDialog();
        } else if (id == R.id.txtJobNote) {
            if (model.return_job_started == 0)
                showJobNoteDilog(0);
            else
                showJobNoteDilog(1);
        } else if (id == R.id.fabJobNote) {
            if (model.return_job_started == 0)
                showJobNoteDilog(0);
            else
                showJobNoteDilog(1);
        } else if (id == R.id.txtSendSMS) {
            // The ETA target follows the saved status: "4" sends a collection ETA, "6", "7" or
            // "23" sends a delivery ETA, and any other status does nothing.
            String jobStatus = CommonUtilities.getPreference(act, "J_Status");
            if (jobStatus.equalsIgnoreCase("4")) {
                callGetJobEta("fromCollected");
            } else if (jobStatus.equalsIgnoreCase("6") || jobStatus.equals("7") || jobStatus.equals("23")) {
                callGetJobEta("fromDelivery");
            }
        } else if (id == R.id.imgRefresh) {
            callJobDetails(model.job_id);
        } else if (id == R.id.txtAttachments) {
            // The document screen opens only when there is a network connection.
            if (CommonUtilities.isConnectingToInternet(act)) {
                Intent i = new Intent(act, DocumentActivity.class);
                i.putExtra("jobID", model.job_id);
                startActivity(i);
            } else {
                CommonUtilities.ShowCustomToast(act, getString(R.string.str_pls_check_internet_connection));
            }
        } else if (id == R.id.llCancel) {
            showDialogForCancelReassignJob();
        } else if (id == R.id.txtReject) {
            // Rejecting a transfer needs the account to be available and a Yes in the prompt. It
            // then calls callApproveReject with 2.
            if (account_info.response.user_info.is_available.equals("1")) {
                CommonUtilities.showCommonDialog(act, getString(R.string.msg_reject_job_request), getString(R.string.str_yes), getString(R.string.str_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            callApproveReject(2);
                        }
                    }
                });
            } else {
                showAvailableDialog();
            }
        } else if (id == R.id.txtAccept) {
            // Accepting a transfer runs the same agreement and card checks as accepting a job,
            // then calls callApproveReject with 1.
            if (account_info.response.user_info.is_available.equals("0")) {
                showAvailableDialog();
            } else {
                if ("1".equals(account_info.response.user_info.is_accept_req_agrement)) {
                    CommonUtilities.showCommonDialog(this, account_info.response.user_info.accept_req_agrement_msg,
                            getResources().getString(R.string.str_ok),
                            getResources().getString(R.string.txt_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        onBackPressed();
                                        EventBus.getDefault().post(new AppEvents(AppEvents.EVENT_GOTO_REMINDER_LIST));
                                    }
                                }
                            });

                } else if (account_info.response.user_info.customer_bill_type == 2) {//if customer_bill_type is 2 then card added else continue
                    if (account_info.response.user_info.stripe_connected == 1
                            && account_info.response.user_info.is_card_added == 1)
                        CommonUtilities.showCommonDialog(act, getString(R.string.msg_accept_job_request), getString(R.string.str_yes), getString(R.string.str_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    callApproveReject(1);
                                }
                            }
                        });
                    else {
                        new android.app.AlertDialog.Builder(act)
                                .setMessage(R.string.str_alert_add_card)
                                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }

                } else {
                    CommonUtilities.showCommonDialog(act, getString(R.string.msg_accept_job_request), getString(R.string.str_yes), getString(R.string.str_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                callApproveReject(1);
                            }
                        }
                    });
                }
            }
        } else if (id == R.id.imgWA) {
            gotoWhatsApp();
        } else if (id == R.id.txtCollectionNote) {
            showNotes(1);

        } else if (id == R.id.txtDeliveryNote) {
            showNotes(2);
        } else if (id == R.id.txtDeliverToDepot) {
            // Depot delivery needs no check beyond its confirmation dialog.
            callConfirmDeliverToDepot(true);
        } else if (id == R.id.txtCollectFromDepot) {
            // Collecting from a depot goes through the agreement and card checks, but not the
            // availability check.
            if ("1".equals(account_info.response.user_info.is_accept_req_agrement)) {
                CommonUtilities.showCommonDialog(this, account_info.response.user_info.accept_req_agrement_msg,
                        getResources().getString(R.string.str_ok),
                        getResources().getString(R.string.txt_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    onBackPressed();
                                    EventBus.getDefault().post(new AppEvents(AppEvents.EVENT_GOTO_REMINDER_LIST));
                                }
                            }
                        });

            } else if (account_info.response.user_info.customer_bill_type == 2) {//if customer_bill_type is 2 then card added else continue
                if (account_info.response.user_info.stripe_connected == 1
                        && account_info.response.user_info.is_card_added == 1)
                    callConfirmDeliverToDepot(false);
                else {
                    new android.app.AlertDialog.Builder(act)
                            .setMessage(R.string.str_alert_add_card)
                            .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
            } else {
                callConfirmDeliverToDepot(false);
            }

        } else if (id == R.id.txtReturnToSender) {
            // flag was set by visibleLayout for status "7".
            callReturnUndeliveredJob(flag);
        } else if (id == R.id.btnCollected) {
            // For collection, a collect-to-pay amount above 0 opens the cash dialog first, which
            // then opens the signature dialog. Otherwise the signature dialog opens directly, with
            // the account's signature and name requirements.
            if (getAvailableStatusForMyJobs(account_info))
                if (model.cop_amt > 0)
                    showCollectCashDialog(true);
                else
                    showCollectSignatureDialog(account_info.response.user_info.c_sign_required, account_info.response.user_info.c_name_required);
            else showAvailableDialog();
        } else if (id == R.id.btnUnCollected) {
            // Uncollect and undeliver first fetch the list of reasons: type 0 for uncollect and 1
            // for undeliver.
            if (getAvailableStatusForMyJobs(account_info))
                getGeneralData(0);
            else showAvailableDialog();
        } else if (id == R.id.btnUnDelivered) {
            if (getAvailableStatusForMyJobs(account_info))
                getGeneralData(1);
            else showAvailableDialog();
        } else if (id == R.id.btnBackToDeliveries) {
            // The finish buttons leave the same way as the back icon.
            CommonUtilities.setPreference(act, "J_Status", "");
            if (fromWhere == 2 || fromWhere == 1) {
                Intent i = new Intent(act, Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
            onBackPressed();
        } else if (id == R.id.btnJobCompleted) {
            CommonUtilities.setPreference(act, "J_Status", "");
            if (fromWhere == 2 || fromWhere == 1) {
                Intent i = new Intent(act, Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
            onBackPressed();
        } else if (id == R.id.imgViewMapFrom) {
            // Same app choice as for the final destination, here for the collection point.
            try {
                if (CommonUtilities.isPackageInstalled(this, CommonUtilities.packageName) && CommonUtilities.isPackageInstalled(this, CommonUtilities.packageNameWaze)) {
                    Log.e("JD", "onClick: imgViewMapFrom both app install");
                    showBottomSheetMapSelection(model.fr_lat, model.fr_long);
                } else if (CommonUtilities.isPackageInstalled(this, CommonUtilities.packageName)) {
                    Log.e("JD", "onClick: imgViewMapFrom " + CommonUtilities.packageName + " app install");

                    if (model != null) {
                        String navigation = "http://maps.google.com/maps?daddr=" + model.fr_lat + "," + model.fr_long;
                        CommonUtilities.navigateMapApps(act, navigation, CommonUtilities.packageName);
                    }
                } else if (CommonUtilities.isPackageInstalled(this, CommonUtilities.packageNameWaze)) {
                    Log.e("JD", "onClick:" + CommonUtilities.packageNameWaze + " app install");
                    if (model != null) {
                        String navigation = "geo:" + model.fr_lat + "," + model.fr_long;
                        CommonUtilities.navigateMapApps(act, navigation, CommonUtilities.packageNameWaze);
                    }
                } else {
                    if (model != null) {
                        String navigation = "http://maps.google.com/maps?daddr=" + model.fr_lat + "," + model.fr_long;
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigation));
                        startActivity(mapIntent);
                    }
                }
            } catch (Exception e) {
                Log.e("JD", "onClick: imgViewMapFrom Exception:", e);
                e.printStackTrace();
                String navigation = "http://maps.google.com/maps?daddr=" + model.fr_lat + "," + model.fr_long;
                CommonUtilities.navigateMapApps(act, navigation, CommonUtilities.packageName);
            }
        } else if (id == R.id.imgViewMapTo) {
            // Same app choice, here for the destination.
            try {
                if (CommonUtilities.isPackageInstalled(this, CommonUtilities.packageName) && CommonUtilities.isPackageInstalled(this, CommonUtilities.packageNameWaze)) {
                    Log.e("JD", "onClick: imgViewMapTo both app install");
                    showBottomSheetMapSelection(model.to_lat, model.to_long);
                } else if (CommonUtilities.isPackageInstalled(this, CommonUtilities.packageName)) {
                    Log.e("JD", "onClick: imgViewMapTo " + CommonUtilities.packageName + " app install");

                    if (model != null) {
                        String navigation = "http://maps.google.com/maps?daddr=" + model.to_lat + "," + model.to_long;
                        CommonUtilities.navigateMapApps(act, navigation, CommonUtilities.packageName);
                    }
                } else if (CommonUtilities.isPackageInstalled(this, CommonUtilities.packageNameWaze)) {
                    Log.e("JD", "onClick:" + CommonUtilities.packageNameWaze + " app install");
                    if (model != null) {
                        String navigation = "geo:" + model.to_lat + "," + model.to_long;
                        CommonUtilities.navigateMapApps(act, navigation, CommonUtilities.packageNameWaze);
                    }
                } else {
                    if (model != null) {
                        String navigation = "http://maps.google.com/maps?daddr=" + model.to_lat + "," + model.to_long;
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigation));
                        startActivity(mapIntent);
                    }
                }
            } catch (Exception e) {
                Log.e("JD", "onClick: imgViewMapTo Exception:", e);
                e.printStackTrace();
                String navigation = "http://maps.google.com/maps?daddr=" + model.to_lat + "," + model.to_long;
                CommonUtilities.navigateMapApps(act, navigation, CommonUtilities.packageName);
            }
        }
    }


    /**
     * Asks the server for the ETA from Dashboard's position to the job. On 200 it fills the
     * distance, the duration text and the minutes, then opens the SMS dialog for screen
     * "fromCollected" or "fromDelivery". The busy dialog is dismissed in both the response and the
     * failure callback.
     */
    private void callGetJobEta(String screen) {
        dialog.show();
        ApiConfig mApiClient = AppConfig.getRetrofit(act).create(ApiConfig.class);

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        multipartBuilder.addFormDataPart("job_id", model.job_id);
        multipartBuilder.addFormDataPart("user_id", CommonUtilities.getPreference(act, "U_I"));
        multipartBuilder.addFormDataPart("d_lat", String.valueOf(Dashboard.currentLat));
        multipartBuilder.addFormDataPart("d_long", String.valueOf(Dashboard.currentLong));

        Call<ETAInfos> call = mApiClient.getJobEta(multipartBuilder.build());
        call.enqueue(new Callback<ETAInfos>() {
            @Override
            public void onResponse(Call<ETAInfos> call, Response<ETAInfos> response) {
                if (dialog != null && dialog.isShowing() && !act.isFinishing()) {
                    dialog.dismiss();
                }
                CommonUtilities.loge("response>> " + response.body());
                try {
                    ServerAccess.CrashlyticsLog("response>> " + new Gson().toJson(response.body()));
                } catch (Exception e) {
                    CommonUtilities.loge("catch: " + e.getMessage());
                }

                // body() is null for unsuccessful replies, so it is used only inside the success
                // branch.
                ETAInfos account_info = response.body();
                if (response.isSuccessful()) {

                    if (account_info.getResponse().getCode() == 200) {
                        distanceText = account_info.getResponse().getEta_info().getTotal_distance();
                        durationText = account_info.getResponse().getEta_info().getTotal_time_text();
                        durationValueDbl = account_info.getResponse().getEta_info().getTotal_time();

                        if ("fromCollected".equalsIgnoreCase(screen)) { //for Collected Tab
                            ShowSendSMSDialog(getString(R.string.str_collected));
                        } else if ("fromDelivery".equalsIgnoreCase(screen)) { //for Delivery Tab
                            ShowSendSMSDialog(getString(R.string.str_delivered));
                        }
                    } else {
                        CommonUtilities.ShowCustomToast(act, account_info.getResponse().getStatus());
                    }
                } else {
                    ServerAccess.CrashlyticsLog("Get Job Eta Error>> " + response.message());
                    CommonUtilities.ShowCustomToast(act, response.message());
                }
            }

            @Override
            public void onFailure(Call<ETAInfos> call, Throwable t) {
                CommonUtilities.ShowCustomToast(act, t.getMessage());
                if (dialog != null && dialog.isShowing() && !act.isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * Edits the job note for the current leg: flag 1 prefills the return note and 0 the outbound
     * note. An empty or blank note is refused. The leg used on submit comes from
     * model.return_job_started, the same value callers use to pick flag.
     */
    private void showJobNoteDilog(final int flag) {
        final Dialog dialog = new Dialog(act, R.style.DemoTheme1);
        dialog.setContentView(R.layout.dialog_courier_notes);
        dialog.show();
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        final EditText edtNotes = dialog.findViewById(R.id.edtNotes);
        AppCompatTextView btnSubmit = dialog.findViewById(R.id.btnSubmit);
        AppCompatTextView btnCancel = dialog.findViewById(R.id.btnCancel);

        CommonUtilities.showoftKeyboard(act, edtNotes);

        edtNotes.requestFocus();
        txtTitle.setText(R.string.str_job_note);
        edtNotes.setHint(R.string.txt_job_note);
        if (flag == 1) edtNotes.setText(model.return_delvr_note); else edtNotes.setText(model.delvr_note);
        edtNotes.setSelection(edtNotes.length());

        btnCancel.setOnClickListener(view -> {
            if (dialog.isShowing()) dialog.dismiss();
        });

        btnSubmit.setOnClickListener(view -> {
            String strNote = edtNotes.getText().toString().trim();
            if (TextUtils.isEmpty(strNote)) {
                CommonUtilities.ShowCustomToast(act, getString(R.string.err_empty_job_notes));
            } else {
                if (dialog.isShowing()) dialog.dismiss();
                if (model.return_job_started == 0) callUpdateJobNote(0, strNote); else callUpdateJobNote(1, strNote);
            }
        });
    }


    /**
     * Saves the note for the leg chosen by flag: return_job_note for 1, job_note otherwise. On 200
     * both the model and "J_Details" are updated so the note survives a reload, and setJobNote
     * redraws it.
     */
    private void callUpdateJobNote(final int flag, String jobNote) {
        Map<String, String> params = new HashMap<>();
        params.put("job_id", model.job_id);
        if (flag == 1) params.put("return_job_note", jobNote);
        else params.put("job_note", jobNote);
        ServerAccess.getResponse(act, "update_job_notes", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                CourierNotes courierNotes = new Gson().fromJson(result, CourierNotes.class);
                if (200 == courierNotes.getResponse().getCode()) {
                    CommonUtilities.ShowCustomToast(act, courierNotes.getResponse().getCustomer_notes().getMessage());
                    if (flag == 1) model.return_delvr_note = jobNote;
                    else model.delvr_note = jobNote;
                    CommonUtilities.setPreference(Job_Details_Map_Activity.this.act, "J_Details", new Gson().toJson(model));
                    setJobNote();
                } else {
                    CommonUtilities.ShowCustomToast(act, courierNotes.getResponse().getMsg());
                }
            }

            @Override
            public void onError(String result) {
            }
        });
    }


    /**
     * Lists the multi-drop addresses. The shared adapter is refreshed each time the dialog opens.
     */
    private void showDropOffDialog() {
        Dialog dialog = new Dialog(act);
        dialog.setContentView(R.layout.layout_drop_off);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();

        RecyclerView recyclerViewDropOff = dialog.findViewById(R.id.recyclerViewDropOff);
        AppCompatTextView btnOk = dialog.findViewById(R.id.btnOk);

        recyclerViewDropOff.setLayoutManager(new LinearLayoutManager(act, RecyclerView.VERTICAL, false));
        btnOk.setOnTouchListener(new TouchImageView());
        recyclerViewDropOff.setAdapter(adapterDropOffLocations);
        adapterDropOffLocations.notifyDataSetChanged();

        btnOk.setOnClickListener(view -> {
            if (dialog.isShowing()) dialog.dismiss();
        });
    }


    /**
     * Shows the multi-leg route as a list: the pickup, each depot numbered from 1, then the drop.
     * Numbers come from indexOf, so a repeated depot address takes the number of its first
     * appearance: ["A", "B", "A"] shows 1, 2, 1.
     */
    private void showJourneyDialog() {
        Dialog dialog = new Dialog(act);
        dialog.setContentView(R.layout.journey_layout);
        dialog.show();
        ArrayList<JobInfo.response.job_info.form_info> arrayList = new ArrayList<>();
        arrayList.add(new JobInfo.response.job_info.form_info(act.getString(R.string.txt_source), model.job_sequence.pickup));
        for (String str : model.job_sequence.depots) {
            int i = model.job_sequence.depots.indexOf(str);
            arrayList.add(new JobInfo.response.job_info.form_info(act.getString(R.string.str_depot_count, String.valueOf(i + 1)), str));
        }
        arrayList.add(new JobInfo.response.job_info.form_info(act.getString(R.string.txt_destination), model.job_sequence.drop));
        JourneyAdapter journeyAdapter = new JourneyAdapter(act, arrayList);

        TextView txtLayoutTitle = dialog.findViewById(R.id.txtLayoutTitle);
        RecyclerView rvJourney = dialog.findViewById(R.id.recyclerView);
        rvJourney.setLayoutManager(new LinearLayoutManager(act));
        rvJourney.setItemAnimator(new DefaultItemAnimator());
        rvJourney.setAdapter(journeyAdapter);

        AppCompatTextView btnOk = dialog.findViewById(R.id.btnOk);
        CommonUtilities.setFontFamily(act, txtLayoutTitle, "Roboto-Bold.ttf");
        btnOk.setOnTouchListener(new TouchImageView());
        btnOk.setOnClickListener(view -> {
            if (dialog.isShowing()) dialog.dismiss();
        });
    }


    /**
     * Opens the non-cancelable confirmation for depot delivery (isDeliver true, naming to_nm) or
     * depot collection (naming fr_nm). The dialog stays up during the request and the reply
     * dismisses it; Cancel just closes it.
     */
    private void callConfirmDeliverToDepot(final boolean isDeliver) {
        dialog1 = new Dialog(act);
        dialog1.setContentView(R.layout.dialog_confirm_job);
        dialog1.setCancelable(false);
        dialog1.show();
        if (dialog1.getWindow() != null)
            dialog1.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        txtMsg = dialog1.findViewById(R.id.txtMsg);

        if (isDeliver)
            txtMsg.setText(CommonUtilities.getHtmlText(getString(R.string.msg_deliver_job_to_depot, model.to_nm)));
        else
            txtMsg.setText(CommonUtilities.getHtmlText(getString(R.string.msg_collect_job_from_depot, model.fr_nm)));

        btnCancel = dialog1.findViewById(R.id.btnCancel);
        btnConfirm = dialog1.findViewById(R.id.btnConfirm);

        btnConfirm.setOnClickListener(view -> {
            if (isDeliver) callDeliverJobToDepot(); else callCollectJobFromDepot();
        });
        btnCancel.setOnClickListener(view -> dialog1.dismiss());

        btnConfirm.setOnTouchListener(new TouchImageView());
        btnCancel.setOnTouchListener(new TouchImageView());
    }


    /**
     * Tells the server the job was collected from the depot at Dashboard's position. A reply
     * status of "23" saves "J_Status" as "23" and redraws, which shows deliver-to-depot; other
     * statuses show the server message. A non-200 reply clears the job preferences and returns to
     * Dashboard. An HTTP error leaves the confirmation open.
     */
    private void callCollectJobFromDepot() {
        ApiConfig apiConfig = AppConfig.getRetrofit(act).create(ApiConfig.class);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("company_id", CommonUtilities.getPreference(act, "C_I"));
        builder.addFormDataPart("job_id", model.job_id);
        builder.addFormDataPart("is_cll", "1");
        builder.addFormDataPart("d_lat", String.valueOf(Dashboard.currentLat));
        builder.addFormDataPart("d_long", String.valueOf(Dashboard.currentLong));

        dialog.show();

        Call<AcceptJobModel> call = apiConfig.collectJobFromDepot(builder.build());
        call.enqueue(new Callback<AcceptJobModel>() {
            @Override
            public void onResponse(Call<AcceptJobModel> call, Response<AcceptJobModel> response) {
                if (dialog.isShowing() && !act.isFinishing()) dialog.dismiss();
                CommonUtilities.loge("response>> " + response.body());
                try {
                    ServerAccess.CrashlyticsLog("response>> " + new Gson().toJson(response.body()));
                } catch (Exception e) {
                    CommonUtilities.loge("catch: " + e.getMessage());
                }

                AcceptJobModel result = response.body();
                if (response.isSuccessful()) {
                    CommonUtilities.setPreference(act, "RouteData", "");
                    dialog1.dismiss();
                    if (result.response.code == 200) {
                        CommonUtilities.setPreference(act, "collect_referral_code", "");
                        acceptJobModel = response.body();
                        if (String.valueOf(result.response.job_operation_info.status_id).equals("23")) {
                            CommonUtilities.setPreference(act, "J_Status", "23");
                            visibleLayout();
                        } else {
                            CommonUtilities.ShowCustomToast(act, result.response.job_operation_info.message);
                        }
                        haveMadeAnyAction = true;
                    } else {
                        CommonUtilities.setPreference(Job_Details_Map_Activity.this.act, "J_ID", "0");
                        CommonUtilities.setPreference(Job_Details_Map_Activity.this.act, "J_Status", "");
                        CommonUtilities.ShowCustomToast(act, result.response.msg);
                        Intent intent = new Intent(Job_Details_Map_Activity.this.act, Dashboard.class);
                        intent.setFlags(67141632);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    ServerAccess.CrashlyticsLog("Collect Job Error>> " + response.message());
                    CommonUtilities.ShowCustomToast(act, response.message());
                }
            }

            @Override
            public void onFailure(Call<AcceptJobModel> call, Throwable t) {
                CommonUtilities.ShowCustomToast(act, t.getMessage());
                if (dialog.isShowing() && !act.isFinishing()) dialog.dismiss();
            }
        });
    }


    /**
     * Tells the server the job was handed in at the depot. When the reply's status is "22", the
     * job preferences are cleared and the starting intent, with "delivered" set to true, is
     * returned before finishing. Other statuses or codes show a message and leave the screen open.
     */
    private void callDeliverJobToDepot() {
        ApiConfig apiConfig = AppConfig.getRetrofit(act).create(ApiConfig.class);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("company_id", CommonUtilities.getPreference(act, "C_I"));
        builder.addFormDataPart("job_id", model.job_id);
        builder.addFormDataPart("is_dll", "1");
        builder.addFormDataPart("d_lat", String.valueOf(Dashboard.currentLat));
        builder.addFormDataPart("d_long", String.valueOf(Dashboard.currentLong));

        dialog.show();

        Call<JobCompleteModel> call = apiConfig.deliverJobToDepot(builder.build());
        call.enqueue(new Callback<JobCompleteModel>() {
            @Override
            public void onResponse(Call<JobCompleteModel> call, Response<JobCompleteModel> response) {
                if (dialog.isShowing() && !act.isFinishing()) dialog.dismiss();
                CommonUtilities.loge("response>> " + response.body());
                try {
                    ServerAccess.CrashlyticsLog("response>> " + new Gson().toJson(response.body()));
                } catch (Exception e) {
                    CommonUtilities.loge("catch: " + e.getMessage());
                }

                JobCompleteModel result = response.body();
                if (response.isSuccessful()) {
                    if (result.getResponse().getCode() == 200) {
                        CommonUtilities.setPreference(act, "RouteData", "");
                        dialog1.dismiss();
                        if (String.valueOf(result.getResponse().getJob_operation_info().getStatus_id()).equals("22")) {
                            CommonUtilities.setPreference(act, "J_Status", "");
                            CommonUtilities.setPreference(act, "J_ID", "");

                            Intent intent = getIntent();
                            intent.putExtra("delivered", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            CommonUtilities.ShowCustomToast(act, result.getResponse().getJob_operation_info().getMessage());
                        }
                    } else {
                        CommonUtilities.ShowCustomToast(act, result.getResponse().getMsg());
                    }
                } else {
                    ServerAccess.CrashlyticsLog("Deliver Job Error>> " + response.message());
                    CommonUtilities.ShowCustomToast(act, response.message());
                }
            }

            @Override
            public void onFailure(Call<JobCompleteModel> call, Throwable t) {
                CommonUtilities.ShowCustomToast(act, t.getMessage());
                if (dialog.isShowing() && !act.isFinishing()) dialog.dismiss();
            }
        });
    }


    /**
     * Edits the courier's notes for the customer: flag 1 edits collection notes, anything else
     * delivery notes. Empty input is refused with the matching message.
     */
    private void showNotes(final int flag) {
        final Dialog dialog = new Dialog(act, R.style.DemoTheme1);
        dialog.setContentView(R.layout.dialog_courier_notes);
        dialog.show();
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        final EditText edtNotes = dialog.findViewById(R.id.edtNotes);
        AppCompatTextView btnSubmit = dialog.findViewById(R.id.btnSubmit);
        AppCompatTextView btnCancel = dialog.findViewById(R.id.btnCancel);

        CommonUtilities.showoftKeyboard(act, edtNotes);

        edtNotes.requestFocus();
        if (flag == 1) {
            txtTitle.setText(R.string.str_courier_collection_notes);
            edtNotes.setHint(R.string.txt_courier_collection_notes);
            edtNotes.setText(model.c_collection_note);
        } else {
            txtTitle.setText(R.string.str_courier_delivery_notes);
            edtNotes.setHint(R.string.txt_courier_delivery_notes);
            edtNotes.setText(model.c_delivery_note);
        }
        edtNotes.setSelection(edtNotes.length());

        btnSubmit.setOnTouchListener(new TouchImageView());
        btnCancel.setOnTouchListener(new TouchImageView());

        btnCancel.setOnClickListener(view -> {
            if (dialog.isShowing()) dialog.dismiss();
        });

        btnSubmit.setOnClickListener(view -> {
            String strNote = edtNotes.getText().toString().trim();
            if (TextUtils.isEmpty(strNote)) {
                CommonUtilities.ShowCustomToast(act, flag == 1 ? getString(R.string.err_empty_collection_notes) : getString(R.string.err_empty_delivery_notes));
            } else {
                if (dialog.isShowing()) dialog.dismiss();
                callUpdateCustomerNotes(flag, strNote);
            }
        });
    }


    /**
     * Saves the note with note_type equal to flag. On 200 only the model is updated, and
     * onBackPressed then returns it as c_collection_note or c_delivery_note.
     */
    private void callUpdateCustomerNotes(final int flag, String notes) {
        Map<String, String> params = new HashMap<>();
        params.put("job_id", model.job_id);
        params.put("note_type", String.valueOf(flag));
        params.put("courier_notes", notes);
        ServerAccess.getResponse(act, "update_customer_notes", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                CourierNotes courierNotes = new Gson().fromJson(result, CourierNotes.class);
                if (200 == courierNotes.getResponse().getCode()) {
                    CommonUtilities.ShowCustomToast(act, courierNotes.getResponse().getCustomer_notes().getMessage());
                    if (flag == 1) model.c_collection_note = notes;
                    else model.c_delivery_note = notes;
                } else {
                    CommonUtilities.ShowCustomToast(act, courierNotes.getResponse().getMsg());
                }
            }

            @Override
            public void onError(String result) {
            }
        });
    }


    /**
     * Opens WhatsApp on the number currently shown in txtPhoneNo. If no WhatsApp activity can
     * handle the link, or anything fails, an alert says it is not available.
     */
    private void gotoWhatsApp() {
        String url = "https://api.whatsapp.com/send?phone=" + txtPhoneNo.getText().toString();
        try {
            PackageManager packageManager = getPackageManager();
            Intent i = new Intent("android.intent.action.VIEW");
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                startActivity(i);
            } else {
                CommonUtilities.alertdialog(act, getString(R.string.msg_whatsapp_not_available), (dialog, which) -> {
                    dialog.dismiss();
                });
            }
        } catch (Exception e) {
            CommonUtilities.alertdialog(act, getString(R.string.msg_whatsapp_not_available), (dialog, which) -> {
                dialog.dismiss();
            });
            CommonUtilities.loge(e.getMessage());
        }
    }


    /**
     * Answers a transfer offer for reassignId: flag 1 accepts and 2 rejects. With r_f 1, accepting
     * marks the job as this courier's (assign_status "2"), removes the "reassignId" extra so the
     * screen and result treat it as a normal job, and redraws. Rejecting shows the message and
     * closes with a result after one second. Other r_f values only show the message.
     */
    private void callApproveReject(int flag) {
        Map<String, String> params = new HashMap<>();
        params.put("flag", String.valueOf(flag));
        params.put("assign_id", reassignId);
        ServerAccess.getResponse(act, "approve_reject_job_request", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                ReassignJobInfo reassignJobInfo = new Gson().fromJson(result, ReassignJobInfo.class);
                if (200 == reassignJobInfo.getResponse().getCode()) {
                    CommonUtilities.setPreference(act, "RouteData", "");
                    if (reassignJobInfo.getResponse().getAssignedjob_info() != null) {
                        if (reassignJobInfo.getResponse().getAssignedjob_info().getR_f() == 1) {
                            haveMadeAnyAction = true;
                            if (1 == flag) {
                                if (!isFinishing()) {
                                    CommonUtilities.showCommonDialog(act, reassignJobInfo.getResponse().getAssignedjob_info().getMessage(), getString(R.string.str_ok), null, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    model.assign_status = "2";
                                    getIntent().removeExtra("reassignId");
                                    visibleLayout();
                                }
                            } else {
                                CommonUtilities.ShowCustomToast(act, reassignJobInfo.getResponse().getAssignedjob_info().getMessage());
                                // Timer runs on a background thread, so finishing is moved back to
                                // the UI thread.
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = getIntent();
                                                intent.putExtra("haveMadeAnyAction", haveMadeAnyAction);
                                                setResult(RESULT_OK, intent);
                                                finish();
                                            }
                                        });

                                    }
                                }, 1000);
                            }
                        } else {
                            if (!isFinishing())
                                CommonUtilities.showCommonDialog(act, reassignJobInfo.getResponse().getAssignedjob_info().getMessage(), getString(R.string.str_ok), null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        }
                    } else {
                        CommonUtilities.ShowCustomToast(act, reassignJobInfo.getResponse().getMsg());
                    }
                } else {
                    CommonUtilities.ShowCustomToast(act, reassignJobInfo.getResponse().getMsg());
                }
            }

            @Override
            public void onError(String result) {
            }
        });
    }


    /**
     * Asks before withdrawing a pending transfer; Yes calls callCancelAssignRequest.
     */
    private void showDialogForCancelReassignJob() {

        Dialog dialog = new Dialog(act);
        dialog.setContentView(R.layout.confirmation_dialog);
        dialog.show();

        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        AppCompatTextView txtYes = dialog.findViewById(R.id.btnYes);
        AppCompatTextView txtNo = dialog.findViewById(R.id.btnNo);

        CommonUtilities.setFontFamily(act, txtMsg, "Roboto-Bold.ttf");
        txtMsg.setText(getString(R.string.msg_confirm_cancel_assignment));
        txtMsg.setTextColor(ContextCompat.getColor(act, R.color.text_color));

        txtYes.setOnTouchListener(new TouchImageView());
        txtNo.setOnTouchListener(new TouchImageView());

        txtYes.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            callCancelAssignRequest();
        });

        txtNo.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Withdraws the pending transfer. On 200, assign_status returns to "0" and visibleLayout
     * removes the waiting panel.
     */
    private void callCancelAssignRequest() {

        Map<String, String> params = new HashMap<>();
        params.put("job_id", model.job_id);
        ServerAccess.getResponse(act, "cancel_assign_request", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String message) {
                ReassignJobInfo reassignJobInfo = new Gson().fromJson(message, ReassignJobInfo.class);
                if (200 == reassignJobInfo.getResponse().getCode()) {
                    CommonUtilities.setPreference(act, "RouteData", "");
                    haveMadeAnyAction = true;
                    CommonUtilities.ShowCustomToast(act, reassignJobInfo.getResponse().getAssignedjob_info().getMessage());
                    model.assign_status = "0";
                    visibleLayout();
                } else {
                    CommonUtilities.ShowCustomToast(act, reassignJobInfo.getResponse().getMsg());
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }


    /**
     * Collects the sender's signature and name before the collection dialog, adding a fresh canvas
     * each time. If neither is required, Complete goes straight on without validating or storing
     * the name. Otherwise the name and then the signature must pass before recipientName is stored
     * and the collection dialog opens.
     */
    private void showCollectSignatureDialog(int requireSign, int requireName) {

        Dialog dialog = new Dialog(act, R.style.DemoTheme2);
        dialog.setContentView(R.layout.collection_signature_layout);
        dialog.show();
        final Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView txtLayoutTitle = dialog.findViewById(R.id.txtLayoutTitle);
        txtlikesignature = dialog.findViewById(R.id.txtlikesignature);
        ImageView btnClear = dialog.findViewById(R.id.btnClearSpace);
        AppCompatEditText txtValue = dialog.findViewById(R.id.txtValue);
        AppCompatTextView btnCancel = dialog.findViewById(R.id.btnCancel);
        AppCompatTextView btnComplete = dialog.findViewById(R.id.btnComplete);
        RelativeLayout rlSignature = dialog.findViewById(R.id.rlSignature);

        CommonUtilities.setFontFamily(act, txtLayoutTitle, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, txtlikesignature, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtValue, "Roboto-Medium.ttf");

        // With pre-fill enabled, the name field starts with the collection contact's name and the
        // cursor at its end.
        if (userInfo.response.user_info.is_pre_fill_signature_name == 1) {
            txtValue.setText(model.fr_nm);
            txtValue.setSelection(txtValue.length());
        }

        myDrawView = new MyDrawView(this, "JobDetail");
        rlSignature.addView(myDrawView);

        btnComplete.setOnTouchListener(new TouchImageView());
        btnCancel.setOnTouchListener(new TouchImageView());

        btnCancel.setOnClickListener(view -> dialog.dismiss());

        btnComplete.setOnClickListener(view -> {

            if (requireName != 1 && requireSign != 1) {
                dialog.dismiss();
                showCollectionDialog();
                return;
            }

            if (!validateName(txtValue, requireName))
                return;

            if (!validateSignature(requireSign))
                return;

            dialog.dismiss();
            recipientName = txtValue.getText().toString();
            showCollectionDialog();
        });

        btnClear.setOnTouchListener(new TouchImageView());

        // Clearing resets the canvas and the shared static flag that validateSignature reads, and
        // shows the hint again.
        btnClear.setOnClickListener(view -> {
            myDrawView.clear();
            MyDrawView.isCanvasCleared = true;
            txtlikesignature.setVisibility(View.VISIBLE);
        });
    }


    /**
     * Passes when no signature is required. Otherwise it fails with a toast while
     * MyDrawView.isCanvasCleared is true.
     */
    private boolean validateSignature(int requireSign) {

        if (requireSign != 1)
            return true;

        if (MyDrawView.isCanvasCleared) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.str_pls_do_collect_signature));
            return false;
        }
        return true;
    }


    /**
     * Passes when no name is required. Otherwise an empty field fails with a toast.
     */
    private boolean validateName(AppCompatEditText txtValue, int requireName) {

        if (requireName != 1)
            return true;

        if (TextUtils.isEmpty(txtValue.getText().toString())) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.str_pls_enter));
            return false;
        }
        return true;
    }


    /**
     * Asks how much cash was taken. With isRailPayment true it shows the collect-to-pay amount and
     * leads on to the signature dialog. With false it shows the cash-on-delivery amount and leads
     * to the geofence check. The amount is required and the note is optional, and both are kept
     * for the later steps.
     */
    private void showCollectCashDialog(boolean isRailPayment) {

        Dialog dialog = new Dialog(act, R.style.DemoTheme2);
        dialog.setContentView(R.layout.dialog_collect_cash);
        dialog.setCancelable(false);
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // A transparent background inset by 24dp on each side leaves a margin around the
            // full-width dialog.
            ColorDrawable mColorDrawable = new ColorDrawable(0);
            int inset = CommonUtilities.convertDpToPixel(24);
            InsetDrawable mInsetDrawable = new InsetDrawable(mColorDrawable, inset, 0, inset, 0);

            dialog.getWindow().setBackgroundDrawable(mInsetDrawable);
        }

        TextView txtAmount = dialog.findViewById(R.id.txtAmount);
        EditText edtCollectedAmt = dialog.findViewById(R.id.edtCollectedAmt);
        AppCompatTextView btnCancel = dialog.findViewById(R.id.btnCancel);
        AppCompatTextView btnConfirm = dialog.findViewById(R.id.btnConfirm);
        EditText edt_codNotes = dialog.findViewById(R.id.edtComments);

        List<InputFilter> filters = new ArrayList<>();
        // The decimal filter goes first, ahead of any filters from the layout. It limits the
        // digits before and after the point to the counts in the integer resources.
        filters.add(new DecimalDigitsInputFilter(getResources().getInteger(R.integer.cod_digits_before_decimal), getResources().getInteger(R.integer.cod_digits_after_decimal)));

        if (edtCollectedAmt.getFilters().length > 0)
            filters.addAll(Arrays.asList(edtCollectedAmt.getFilters()));

        edtCollectedAmt.setFilters(filters.toArray(new InputFilter[0]));

        txtAmount.setText(String.format(Locale.getDefault(), "%s %s", model.currency, isRailPayment ? model.getCop_amt() : model.getCod_amt()));

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        btnConfirm.setOnClickListener(v -> {

            collectedAmt = edtCollectedAmt.getText().toString();
            codNotes = edt_codNotes.getText().toString();

            if (TextUtils.isEmpty(collectedAmt)) {
                CommonUtilities.ShowCustomToast(act, getString(R.string.err_enter_collect_amt));
                return;
            }

            dialog.dismiss();

            if (isRailPayment) {
                showCollectSignatureDialog(userInfo.response.user_info.c_sign_required, userInfo.response.user_info.c_name_required);
            } else {
                calculateDistance(String.valueOf(Dashboard.currentLat), String.valueOf(Dashboard.currentLong), model.to_lat, model.to_long);
            }
        });

        btnCancel.setOnTouchListener(new TouchImageView());
        btnConfirm.setOnTouchListener(new TouchImageView());
    }


    /**
     * Encodes the signature as Base64 PNG text without line breaks. It returns "" when the drawing
     * is identical to a new blank bitmap of the same size, meaning nothing was drawn. myDrawView
     * must exist, so the signature dialog must have opened first.
     */
    String getSignString() {

        Bitmap bitmap = viewToBitmap(myDrawView);

        Bitmap blank = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        if (bitmap.sameAs(blank)) return "";

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] img = stream.toByteArray();
        return Base64.encodeToString(img, Base64.NO_WRAP);

    }


    /**
     * Copies the view's drawing cache into a new bitmap and then turns the cache off again.
     */
    public Bitmap viewToBitmap(View view) {

        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return b;
    }


    /**
     * Shows the ETA window for the SMS and lets the user adjust it. The start is now plus the ETA
     * minutes, and the end adds the account's eta_buffer. At 14:05 with 25 minutes and a 30-minute
     * buffer, the window runs from 14:30 to 15:00; it is shown in 12-hour form and kept as "14:30"
     * and "15:00". The start is also the earliest time the pickers allow.
     */
    private void ShowSendSMSDialog(String strMsg) {

        Dialog dialog = new Dialog(act);
        dialog.setContentView(R.layout.sms_layout);
        dialog.show();
        final Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final AppCompatTextView txtLableDistance = dialog.findViewById(R.id.txtLableDistance);
        AppCompatTextView txtDistance = dialog.findViewById(R.id.txtDistance);
        final AppCompatTextView txtLableTime = dialog.findViewById(R.id.txtLableTime);
        AppCompatTextView txtTimeValue = dialog.findViewById(R.id.txtTimeValue);
        AppCompatTextView txtLabel1 = dialog.findViewById(R.id.txtLabel1);
        AppCompatTextView txtLable = dialog.findViewById(R.id.txtLable);
        AppCompatTextView txtLableDate = dialog.findViewById(R.id.txtLableDate);
        txtValueDate = dialog.findViewById(R.id.txtValueDate);
        final AppCompatTextView txtLableFromTime = dialog.findViewById(R.id.txtLableFromTime);
        final AppCompatTextView txtValueFromTime = dialog.findViewById(R.id.txtValueFromTime);
        final AppCompatTextView txtLableToTime = dialog.findViewById(R.id.txtLableToTime);
        final AppCompatTextView txtValueToTime = dialog.findViewById(R.id.txtValueToTime);

        CommonUtilities.setFontFamily(act, txtLableDistance, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtLableTime, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtDistance, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtTimeValue, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtLabel1, "Roboto-Regular.ttf");
        CommonUtilities.setFontFamily(act, txtLable, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, txtLableDate, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtLableFromTime, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtLableToTime, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtValueDate, "Roboto-Regular.ttf");
        CommonUtilities.setFontFamily(act, txtValueFromTime, "Roboto-Regular.ttf");
        CommonUtilities.setFontFamily(act, txtValueToTime, "Roboto-Regular.ttf");

        AppCompatTextView btnCancel = dialog.findViewById(R.id.btnCancel);
        AppCompatTextView btnConfirm = dialog.findViewById(R.id.btnConfirm);

        txtDistance.setText(distanceText);
        txtTimeValue.setText(durationText);

        mCalendar = Calendar.getInstance();
        // A missing or zero ETA starts the window at the current time.
        if (durationValueDbl != null && durationValueDbl > 0.0) {
            mCalendar.add(Calendar.MINUTE, durationValueDbl.intValue());
        }

        txtValueDate.setText(dateFormat1.format(mCalendar.getTime()));

        fromDurationTime = mCalendar.getTimeInMillis();
        final int eta_buffer = userInfo.response.user_info.eta_buffer;
        // eta_buffer is in minutes, and the long constant 60000L keeps the product in long
        // arithmetic.
        totimeInMillis = fromDurationTime + (eta_buffer * 60000L);

        String formatFromtime = convertSecondsToHMmSs(fromDurationTime);
        String formatTotime = convertSecondsToHMmSs(totimeInMillis);

        txtValueFromTime.setText(sdf.format(fromDurationTime));
        txtValueToTime.setText(sdf.format(totimeInMillis));

        Date fromtime = null, totime = null;
        try {
            // The 24-hour strings are parsed and formatted again, which leaves the same "HH:mm"
            // text to send.
            fromtime = _24HourSDF.parse(formatFromtime);
            totime = _24HourSDF.parse(formatTotime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        fromTime = _24HourSDF.format(fromtime);
        ToTime = _24HourSDF.format(totime);

        minimumCalender.setTimeInMillis(mCalendar.getTimeInMillis());

        txtLabel1.setText(getString(R.string.str_your_pckg_will_be) + " " + strMsg + " " + getString(R.string.str_between));

        txtValueDate.setOnClickListener(view -> showDatePickerDialog(txtValueDate, txtValueFromTime, txtValueToTime));

        txtValueFromTime.setOnClickListener(view -> showTimePickerNew(txtValueFromTime, txtValueToTime, fromDurationTime));

        txtValueToTime.setOnClickListener(new CommonUtilities.OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                showTimePickerToTime(txtValueToTime, totimeInMillis, fromDurationTime);
            }
        });

        btnCancel.setOnClickListener(view -> dialog.dismiss());

        btnConfirm.setOnClickListener(view -> {
            dialog.dismiss();

            String jobStatus = CommonUtilities.getPreference(act, "J_Status");
            // 1 = collection ETA, 2 = delivery ETA
            int etaType = strMsg.equalsIgnoreCase("collected") || jobStatus.equals("7") ? 1 : 2;
            callServiceForSendSMS(etaType, CommonUtilities.convertDate(txtValueDate.getText().toString()));
        });
    }


    /**
     * Takes epoch milliseconds and returns the local time of day as 24-hour "HH:mm", dropping the
     * date: 2:30 pm becomes "14:30".
     */
    public static String convertSecondsToHMmSs(long milliseconds) {
        Date date = new Date(milliseconds);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return formatter.format(date);
    }


    /**
     * Sends the ETA window as text. On 200 the button changes to "resend" and the matching sent
     * flag is set on the model (collection for type 1, delivery otherwise), so visibleLayout and
     * the result report it.
     */
    private void callServiceForSendSMS(int eta_type, String date) {
        Map<String, String> params = new HashMap<>();
        params.put("company_id", CommonUtilities.getPreference(act, "C_I"));
        params.put("job_id", model.job_id);
        params.put("eta_type", eta_type + "");
        params.put("eta_date", date);
        params.put("eta_from_time", fromTime);
        params.put("eta_to_time", ToTime);
        params.put("is_return", String.valueOf(model.return_job_started));
        ServerAccess.getResponse(act, "send_job_eta", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String message) {
                ETAInfos etaInfos = new Gson().fromJson(message, ETAInfos.class);
                if (etaInfos.getResponse().getCode() == 200) {
                    CommonUtilities.ShowCustomToast(act, etaInfos.getResponse().getEta_info().getMessage());
                    txtSendSMS.setText(R.string.str_resend_sms);
                    if (eta_type == 1) {
                        model.is_collect_eta_sent = 1;
                    } else {
                        model.is_deliver_eta_sent = 1;
                    }
                } else {
                    CommonUtilities.ShowCustomToast(act, etaInfos.getResponse().getEta_info().getMessage());
                }
            }

            @Override
            public void onError(String error) {
                CommonUtilities.ShowCustomToast(act, error.toString());
            }
        });
    }


    /**
     * Picks the ETA date, no earlier than minimumCalender. Choosing the minimum's own date resets
     * the window to start at the minimum and end eta_buffer minutes later, rewriting both time
     * texts and the strings sent. Any other date only moves mCalendar's date and keeps the shown
     * times.
     */
    private void showDatePickerDialog(AppCompatTextView txtValue, AppCompatTextView txtFromTime, AppCompatTextView txtToTime) {

        DatePickerDialog.OnDateSetListener mDateListener = (view, year, month, day) -> {
            // DatePicker months are 0-based, so month is raised by one before being zero-padded
            // into the dd-MM-yyyy text: day 5 of the third month gives "05-03-" followed by the
            // year.
            String dayStr = day > 9 ? String.valueOf(day) : "0" + day;
            month = month + 1;
            String monthStr = month > 9 ? String.valueOf(month) : "0" + (month - 1) + "1";

            StringBuilder genDate = new StringBuilder().append(day > 9 ? day : "0" + day).append("-").append((month > 9 ? month : "0" + month)).append("-").append(year);

            txtValueDate.setText(genDate.toString());

            if (day == minimumCalender.get(Calendar.DAY_OF_MONTH) && month - 1 == minimumCalender.get(Calendar.MONTH) && year == minimumCalender.get(Calendar.YEAR)) {
                mCalendar.set(Calendar.DAY_OF_MONTH, day);
                mCalendar.set(Calendar.MONTH, month - 1);
                mCalendar.set(Calendar.YEAR, year);

                fromDurationTime = minimumCalender.getTimeInMillis();
                final int eta_buffer = userInfo.response.user_info.eta_buffer;
                long toTimeMillis = fromDurationTime + (eta_buffer * 60000L);

                String formatFromtime = convertSecondsToHMmSs(fromDurationTime);
                String formatTotime = convertSecondsToHMmSs(toTimeMillis);

                txtFromTime.setText(sdf.format(fromDurationTime));
                txtToTime.setText(sdf.format(toTimeMillis));

                Date fromtime = null, totime = null;
                try {
                    fromtime = _24HourSDF.parse(formatFromtime);
                    totime = _24HourSDF.parse(formatTotime);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }

                fromTime = _24HourSDF.format(fromtime);
                ToTime = _24HourSDF.format(totime);
            } else {
                mCalendar.set(Calendar.DAY_OF_MONTH, day);
                mCalendar.set(Calendar.MONTH, month - 1);
                mCalendar.set(Calendar.YEAR, year);
            }
        };

        DatePickerDialog datePickerDialog;
        // The dialog opens on the date already shown, parsed back from dd-MM-yyyy, or on mCalendar
        // when the field is empty.
        if (!TextUtils.isEmpty(txtValueDate.getText().toString())) {
            String date = txtValueDate.getText().toString();
            Date date1;
            try {
                date1 = dateFormat1.parse(date);
                String dateLastModified = (String) DateFormat.format("dd", date1);
                String monthLastModified = (String) DateFormat.format("MM", date1);
                String yearLastModified = (String) DateFormat.format("yyyy", date1);
                datePickerDialog = new DatePickerDialog(act, mDateListener, Integer.parseInt(yearLastModified), Integer.parseInt(monthLastModified) - 1, Integer.parseInt(dateLastModified));
                datePickerDialog.getDatePicker().setMinDate(minimumCalender.getTimeInMillis());
                datePickerDialog.show();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            datePickerDialog = new DatePickerDialog(act, mDateListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMinDate(minimumCalender.getTimeInMillis());
            datePickerDialog.show();
        }
    }


    /**
     * Picks the start of the ETA window, opening at timeInMillis. The new time takes mCalendar's
     * date, and picking the time already shown changes nothing. A time strictly after
     * minimumCalender becomes the start, the end moves to it plus eta_buffer minutes, and
     * mCalendar follows; an earlier time shows a toast. For example, with a minimum of 14:30 and a
     * buffer of 30, picking 15:00 gives 15:00 to 15:30, while picking 14:00 is refused.
     */
    private void showTimePickerNew(AppCompatTextView txtFromTime, AppCompatTextView txtToTime, long timeInMillis) {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(timeInMillis);
        mTimeDialog = new CustomTimePickerDialog(act, (timePicker, hourOfDay, minute) -> {
            Calendar selected = Calendar.getInstance();
            selected.set(Calendar.DAY_OF_MONTH, mCalendar.get(Calendar.DAY_OF_MONTH));
            selected.set(Calendar.MONTH, mCalendar.get(Calendar.MONTH));
            selected.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR));
            selected.set(Calendar.HOUR_OF_DAY, hourOfDay);
            selected.set(Calendar.MINUTE, minute);
            String currentText = txtFromTime.getText().toString();
            SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            Date toDate = null;
            Date currentDate;
            try {
                currentDate = format.parse(currentText);
            } catch (ParseException e) {
                e.printStackTrace();
                currentDate = null;
            }
            currentDate.getTime();
            // Comparing formatted text means seconds do not matter when deciding whether the time
            // changed.
            if (!txtFromTime.getText().toString().equalsIgnoreCase(format.format(selected.getTimeInMillis()))) {
                Calendar minimum = Calendar.getInstance();
                minimum.setTimeInMillis(minimumCalender.getTimeInMillis());
                if (minimum.getTimeInMillis() < selected.getTimeInMillis()) {
                    // end of the window is the selected time plus the user's ETA buffer in minutes
                    long toMillis = selected.getTimeInMillis() + userInfo.response.user_info.eta_buffer * 60000L;
                    String fromValue = convertSecondsToHMmSs(selected.getTimeInMillis());
                    String toValue = convertSecondsToHMmSs(toMillis);
                    txtFromTime.setText(format.format(selected.getTimeInMillis()));
                    txtToTime.setText(format.format(toMillis));
                    fromDurationTime = selected.getTimeInMillis();
                    mCalendar.setTimeInMillis(selected.getTimeInMillis());
                    totimeInMillis = fromDurationTime + userInfo.response.user_info.eta_buffer * 60000L;
                    Date fromDate = selected.getTime();
                    try {
                        fromDate = _24HourSDF.parse(fromValue);
                        toDate = _24HourSDF.parse(toValue);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    fromTime = _24HourSDF.format(fromDate);
                    ToTime = _24HourSDF.format(toDate);
                } else {
                    Toast.makeText(act, R.string.str_pls_select_valid_time, Toast.LENGTH_LONG).show();
                }
            }
        }, current.get(Calendar.HOUR_OF_DAY), current.get(Calendar.MINUTE), false, (timePicker, hourOfDay, minute) -> {});
        mTimeDialog.show();
    }


    /**
     * Loads the reason lists and opens the comment dialog for type 0 (uncollect) or 1 (undeliver).
     * A non-200 reply only shows the message.
     */
    public void getGeneralData(int type)
    {
        HashMap<String,String> params = new HashMap<>();
        ServerAccess.getResponse(act,"general_data",params,true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                GeneralDataResponse dataModel = new Gson().fromJson(result, GeneralDataResponse.class);
                if(dataModel.response.code == 200)
                {
                    showCommentDialog(type, dataModel.response.generalData);
                } else {
                    CommonUtilities.ShowCustomToast(act, dataModel.response.msg);
                }
            }

            @Override
            public void onError(String result) {

            }
        });
    }

    /**
     * Collects the reason for not collecting (type 0) or not delivering (type 1). Server answers
     * become radio buttons with the first one preselected, plus a final "Other" that reveals a
     * text field; with no answers the text field shows at once. Undelivery can also ask where the
     * job goes. Confirm checks the choice and comment, stores the result in commentValue, and
     * calls callUncollectJob or callJobUndelivered.
     */
    public void showCommentDialog(int type, GeneralDataResponse.ResponseDTO.GeneralDataDTO generalData) {
        Dialog dialog = new Dialog(act);
        dialog.setContentView(R.layout.add_comment_layout);
        dialog.show();

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        TextView lblComments = dialog.findViewById(R.id.lblComments);
        TextView lblTitle = dialog.findViewById(R.id.lblTitle);
        EditText edtComments = dialog.findViewById(R.id.edtComments);
        final AppCompatTextView btnYes = dialog.findViewById(R.id.btnYes);
        final AppCompatTextView btnNo = dialog.findViewById(R.id.btnNo);
        final ScrollView scrollView = dialog.findViewById(R.id.scrollComment);
        RadioGroup radioGroup = dialog.findViewById(R.id.radioGroupReasons);

        View viewJobAction = dialog.findViewById(R.id.viewJobAction);
        TextView lblAction = dialog.findViewById(R.id.lblAction);
        RadioGroup rgType = dialog.findViewById(R.id.radioGroupJobAction);
        RadioButton rtn_to_sender = dialog.findViewById(R.id.radioReturnToSender);
        RadioButton rtn_to_depot = dialog.findViewById(R.id.radioReturnToDepot);
        // Reset before the answers are built, because generateDynamicAnswers sets it to the first
        // answer.
        commentValue = "";

         /* Open keyboard setCursor at edttxt*/
        CommonUtilities.showoftKeyboard(act, edtComments);
        edtComments.requestFocus();
        generateDynamicAnswers(radioGroup, type, generalData);
        if (radioGroup.getChildCount() <= 0) {
            edtComments.setVisibility(View.VISIBLE);
        } else {
            edtComments.setVisibility(View.GONE);
            AppCompatRadioButton radioButton = new AppCompatRadioButton(act);
            radioButton.setId(View.generateViewId());
            radioButton.setText(getString(R.string.txt_other));
            radioGroup.addView(radioButton);
        }

        // "Other" is recognised both by its text and by being the last child, so a server answer
        // with the same wording still counts as a normal answer.
        radioGroup.setOnCheckedChangeListener((radioGroup1, i) -> {
            CommonUtilities.hideKeyboard(act, edtComments);
            RadioButton checkedRadioButton = radioGroup1.findViewById(i);
            if (getString(R.string.txt_other).equals(checkedRadioButton.getText().toString()) && radioGroup.indexOfChild(checkedRadioButton) == radioGroup.getChildCount() - 1) {
                commentValue = "";
                edtComments.setVisibility(View.VISIBLE);
                scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
            } else {
                commentValue = checkedRadioButton.getText().toString();
                edtComments.setVisibility(View.GONE);
            }
        });
        // Attached before the default return choice is checked below, so checking it also sets
        // flag_job_action. For example, a multi-leg undelivery preselects return to depot and sets
        // 2.
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedType) {
                if (checkedType == R.id.radioReturnToSender)
                    flag_job_action = 1;
                else if (checkedType == R.id.radioReturnToDepot)
                    flag_job_action = 2;
                else
                    flag_job_action = 3;
            }
        });

        CommonUtilities.setFontFamily(act, lblComments, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, edtComments, "Roboto-Regular.ttf");
        CommonUtilities.setFontFamily(act, lblTitle, "Roboto-Medium.ttf");

        if (type == 0) {
            lblComments.setText(Html.fromHtml(getString(R.string.txt_uncollection_notes)));
            lblTitle.setText(R.string.txt_uncollect_job_msg);
        } else {
            lblComments.setText(Html.fromHtml(getString(R.string.txt_undelivery_notes)));
            lblTitle.setText(R.string.str_please_confirm_you_want_to_undeliver_this_job);

            // The return choice appears only for undelivery, and only when the account's
            // is_jobaction_enabled equals CommonUtilities.is_jobaction_enabled. Multi-leg jobs can
            // only return to a depot; other jobs can only return to the sender.
            if (userInfo.response.user_info.is_jobaction_enabled == CommonUtilities.is_jobaction_enabled) {
                viewJobAction.setVisibility(View.VISIBLE);
                lblAction.setVisibility(View.VISIBLE);
                rgType.setVisibility(View.VISIBLE);
                if(model.is_multileg ==1) {
                    rtn_to_depot.setVisibility(View.VISIBLE);
                    rtn_to_depot.setChecked(true);
                    rtn_to_sender.setVisibility(View.GONE);
                } else {
                    rtn_to_depot.setVisibility(View.GONE);
                    rtn_to_sender.setVisibility(View.VISIBLE);
                    rtn_to_sender.setChecked(true);
                }
            }
        }

        btnYes.setOnTouchListener(new TouchImageView());
        btnNo.setOnTouchListener(new TouchImageView());

        btnNo.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
                flag_job_action = 0;
            }
        });
        // When answers exist, one must be checked, and a visible text field must not be blank.
        // With the return choice enabled, undelivery also needs flag_job_action to be set. Without
        // it, flag_job_action stays 0 and is sent as job_action "0".
        btnYes.setOnClickListener(v -> {
            if (type == 0) {
                if (radioGroup.getChildCount() > 0 && radioGroup.getCheckedRadioButtonId() == -1) {
                    CommonUtilities.ShowCustomToast(act, getString(R.string.err_no_select_answer));
                } else if (edtComments.getVisibility() == View.VISIBLE) {
                    if (edtComments.getText().toString().trim().isEmpty()) {
                        CommonUtilities.ShowCustomToast(act, getString(R.string.err_no_comment));
                    } else {
                        commentValue = edtComments.getText().toString().trim();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        callUncollectJob();
                    }
                } else {
                    if (edtComments.getVisibility() == View.VISIBLE) {
                        commentValue = edtComments.getText().toString().trim();
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    callUncollectJob();
                }
            } else {
                if (userInfo.response.user_info.is_jobaction_enabled == CommonUtilities.is_jobaction_enabled) {
                    if (radioGroup.getChildCount() > 0 && radioGroup.getCheckedRadioButtonId() == -1) {
                        CommonUtilities.ShowCustomToast(act, getString(R.string.err_no_select_answer));
                    } else if (edtComments.getVisibility() == View.VISIBLE) {
                        if (edtComments.getText().toString().trim().isEmpty()) {
                            CommonUtilities.ShowCustomToast(act, getString(R.string.err_no_comment));
                        } else if (flag_job_action == 0) {
                            CommonUtilities.ShowCustomToast(act, getString(R.string.err_undelivered_radio_btn));
                        } else {
                            if (edtComments.getVisibility() == View.VISIBLE) {
                                commentValue = edtComments.getText().toString().trim();
                            }
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            callJobUndelivered(flag_job_action);
                        }
                    } else {
                        if (flag_job_action == 0) {
                            CommonUtilities.ShowCustomToast(act, getString(R.string.err_undelivered_radio_btn));
                        } else {
                            if (edtComments.getVisibility() == View.VISIBLE) {
                                commentValue = edtComments.getText().toString().trim();
                            }
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            callJobUndelivered(flag_job_action);
                        }
                    }
                } else {
                    if (radioGroup.getChildCount() > 0 && radioGroup.getCheckedRadioButtonId() == -1) {
                        CommonUtilities.ShowCustomToast(act, getString(R.string.err_no_select_answer));
                    } else if (edtComments.getVisibility() == View.VISIBLE) {
                        if (edtComments.getText().toString().trim().isEmpty()) {
                            CommonUtilities.ShowCustomToast(act, getString(R.string.err_no_comment));
                        } else {
                            commentValue = edtComments.getText().toString().trim();
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            callJobUndelivered(flag_job_action);
                        }
                    } else {
                        if (edtComments.getVisibility() == View.VISIBLE) {
                            commentValue = edtComments.getText().toString().trim();
                        }
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        callJobUndelivered(flag_job_action);
                    }
                }
            }
        });

        // Any close clears the return choice, so the next dialog starts with none chosen.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                flag_job_action = 0;
            }
        });
    }


    /**
     * Takes uncollectAnswers for type 0 and undeliverAnswers otherwise, and adds one radio button
     * per answer, each with a generated id.
     */
    private void generateDynamicAnswers(RadioGroup radioGroup, int typeComment, GeneralDataResponse.ResponseDTO.GeneralDataDTO dataDTO) {

        List<String> statusList;
        if (typeComment == 0) {
            statusList = dataDTO.uncollectAnswers;
        } else {
            statusList = dataDTO.undeliverAnswers;
        }

        for (int i = 0; i < statusList.size(); i++) {
            String status = statusList.get(i);
            AppCompatRadioButton button = new AppCompatRadioButton(act);
            button.setId(View.generateViewId());
            CommonUtilities.setFontFamily(act, button, "Roboto-Regular.ttf");
            button.setText(status);
            radioGroup.addView(button);
            // Preselecting the first answer lets confirm pass the "no answer selected" check
            // without a tap. This happens before the group's listener is attached, so the answer
            // is taken as the comment here.
            if (i == 0 && status != null) {
                button.setChecked(true);
                commentValue = status;
            }
        }
    }


    /**
     * Available Dialog
     */
    private void showAvailableDialog() {
        // Tells the user to switch to available, with a single OK that closes the dialog.
        Dialog available_dialog = new Dialog(act);
        available_dialog.setContentView(R.layout.confirmation_dialog);
        available_dialog.show();
        TextView common_txt = available_dialog.findViewById(R.id.txtMsg);
        AppCompatTextView yes_text = available_dialog.findViewById(R.id.btnYes);
        AppCompatTextView no_text = available_dialog.findViewById(R.id.btnNo);
        CommonUtilities.setFontFamily(act, common_txt, "Roboto-Bold.ttf");
        common_txt.setText(R.string.str_pls_switch_yourself);
        common_txt.setTextColor(ContextCompat.getColor(act, R.color.text_color));
        yes_text.setText(getResources().getString(R.string.str_ok));
        yes_text.setOnTouchListener(new TouchImageView());
        no_text.setVisibility(View.GONE);
        yes_text.setOnClickListener(v -> {
            if (available_dialog.isShowing()) {
                available_dialog.dismiss();
            }
        });
    }


    /**
     * Reports the job as undelivered through deliver_job, with is_dll "0", no signature, the
     * chosen comment, and the argument as job_action. The saved status and job id are reset as
     * soon as a reply arrives. A 200 reply then shows the undelivered panel, and any other code
     * returns to Dashboard.
     */
    private void callJobUndelivered(int is_dll) {
        Map<String, String> params = new HashMap<>();
        params.put("company_id", CommonUtilities.getPreference(act, "C_I"));
        params.put("job_id", model.job_id);
        params.put("is_dll", "0");
        params.put("sign", "");
        params.put("comments", commentValue);
        params.put("job_action", String.valueOf(is_dll));
        ServerAccess.getResponse(act, "deliver_job", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                AcceptJobModel acceptJobModel1 = new AcceptJobModel().response(result);
                CommonUtilities.setPreference(act, "J_Status", "");
                CommonUtilities.setPreference(act, "J_ID", "0");
                 // The reply is kept as acceptJobModel for the result before its code is checked.
                 acceptJobModel = new Gson().fromJson(result, AcceptJobModel.class);
                if (acceptJobModel1.response.code == 200) {
                    CommonUtilities.setPreference(act, "RouteData", "");
                    errorLayout(0);
                    haveMadeAnyAction = true;
                } else {
                    CommonUtilities.setPreference(act, "J_Status", "0");
                    CommonUtilities.setPreference(act, "J_ID", "0");
                    CommonUtilities.ShowCustomToast(act, acceptJobModel1.response.msg);
                    Intent i = new Intent(act, Dashboard.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            }

            @Override
            public void onError(String result) {
            }
        });
    }


    /**
     * Handles every returned activity. A barcode scan is recognised first and only fills the
     * collection dialog. Otherwise the request and result codes decide: request 1 with result 2
     * shows the finished panel, RC_IMG_UPLOAD adds a photo, result 44 loads the job id in its
     * reply, and RC_EDIT_JOB with RESULT_OK reloads the job.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent Data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, Data);
        if (result != null) {
            if (result.getContents() != null) {
                txtScannedValue.setText(result.getContents());
                txtScannedValue.setVisibility(View.VISIBLE);
                imgClose.setVisibility(View.VISIBLE);
                edtBarcodeText.setText(result.getContents());
                edtBarcodeText.setSelection(edtBarcodeText.length());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, Data);
            // A finished delivery clears the saved job and status and hides the menus, so onResume
            // and the result both see the job as done.
            if (requestCode == 1 && resultCode == 2) {
                String Result = Data.getStringExtra("response");
                slidingLayout.setVisibility(View.GONE);
                errorMsgLayout.setVisibility(View.GONE);
                completJobLayout.setVisibility(View.VISIBLE);
                CommonUtilities.setPreference(act, "J_Details", "");
                setRefreshMenuVisible(false);
                setReassignMenuVisible(false);
                pageTitle.setText(R.string.str_job_delivered);
                acceptJobModel = new Gson().fromJson(Result, AcceptJobModel.class);
                backImage.setVisibility(View.VISIBLE);
                CommonUtilities.setPreference(act, "J_Status", "");
                setResult(Activity.RESULT_OK);
                haveMadeAnyAction = true;
            } else if (requestCode == RC_IMG_UPLOAD) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = Data.getData();
                    // The picked image is decoded and saved again as a JPEG at quality 70, named
                    // IMG_<millis>.jpg in the cache. If it cannot be decoded, the original file is
                    // kept. Each outcome dismisses the busy dialog that opened when the picker
                    // started.
                    File file = new File(Data.getData().getPath());
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile((Data.getData().getPath()));
                        if (bitmap != null) {
                            //Saving bitmap as file
                            file = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
                            try (FileOutputStream fos = new FileOutputStream(file)) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                            }
                        }
                        mFiles.add(new UploadFile(file, uri));
                        if (imageAdapter != null) {
                            imageAdapter.notifyDataSetChanged();
                        }
                        if (!this.isFinishing() && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (IOException e) {
                        if (!this.isFinishing() && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        e.printStackTrace();
                    }

                } else if (resultCode == ImagePicker.RESULT_ERROR) {
                    if (!this.isFinishing() && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(this, ImagePicker.Companion.getError(Data), Toast.LENGTH_SHORT).show();
                } else {
                    if (!this.isFinishing() && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            } else if (resultCode == 44) {
                // A result code of 44 carries a reply whose return_job_id is then loaded into this
                // screen.
                String Result = Data.getStringExtra("response");
                acceptJobModel = new Gson().fromJson(Result, AcceptJobModel.class);
                callJobDetails(acceptJobModel.response.job_operation_info.return_job_id);
            } else if (requestCode == RC_EDIT_JOB && resultCode == Activity.RESULT_OK) {
                callJobDetails(model.job_id);
            }
        }
    }


    /*Error Page Layout*/
    void errorLayout(int value) {
        // Shows the panel for a job that was not delivered (0, with the delivery contact) or not
        // collected (any other value, with the collection contact). The model is reloaded from
        // "J_Details" when one is saved.
        if (CommonUtilities.getPreference(act, "J_Details") != null && !CommonUtilities.getPreference(act, "J_Details").equals(""))
            model = new Gson().fromJson(CommonUtilities.getPreference(act, "J_Details"),
                    JobAvailableList.response.joblist_info.class);
        if (value == 0) {
            txtPhone.setText(" " + model.to_mb);
            txtCustomer.setText(getString(R.string.str_customer) + model.to_nm);
            txtOps.setText(R.string.str_undelivred);
            txtRingCustomer.setText(R.string.str_job_marked_as_not_deliver);
        } else {
            txtOps.setText(R.string.str_uncollcted);
            txtPhone.setText(" " + model.fr_mb);
            txtCustomer.setText(getString(R.string.str_customer) + model.fr_nm);
            txtRingCustomer.setText(R.string.str_job_mark_as_not_collect);
        }
        backImage.setVisibility(View.VISIBLE);
        slidingLayout.setVisibility(View.GONE);
        errorMsgLayout.setVisibility(View.VISIBLE);
        completJobLayout.setVisibility(View.GONE);
    }



    /**
     * Shows read-only notes in dialog1, with a collection title for type 1 and a delivery title
     * otherwise.
     */
    public void showNotesDialog(String notes, int type_alert) {
        dialog1 = new Dialog(act);
        dialog1.setContentView(R.layout.notes_dialog);
        dialog1.show();

        TextView lblNotes = dialog1.findViewById(R.id.lblNotes);
        TextView txtNotes = dialog1.findViewById(R.id.txtNotes);
        AppCompatTextView btnOk = dialog1.findViewById(R.id.btnOk);

        CommonUtilities.setFontFamily(act, lblNotes, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, txtNotes, "Roboto-Medium.ttf");

        if (type_alert == 1) {
            lblNotes.setText(Html.fromHtml(getString(R.string.str_collection_notes)));
        } else {
            lblNotes.setText(Html.fromHtml(getString(R.string.str_delivery_notes)));
        }
        txtNotes.setText(notes);
        btnOk.setOnTouchListener(new TouchImageView());
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog1.isShowing()) dialog1.dismiss();
            }
        });
    }


    /**
     * Builds the collection step in dialog1: optional photos, a referral code that is typed or
     * scanned, and Confirm or Cancel. Its views are kept in fields because onActivityResult fills
     * them from scans and photos, and callCollectJob reads the referral code.
     */
    private void showCollectionDialog() {
        dialog1 = new Dialog(act);
        dialog1.setContentView(R.layout.dialog_upload_job);
        dialog1.setCancelable(false);
        dialog1.show();
        //this is to full parent layout
        Window window = dialog1.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtMsg = dialog1.findViewById(R.id.txtMsg);
        imgAdd = dialog1.findViewById(R.id.imgAdd);
        recyclerImages = dialog1.findViewById(R.id.recyclerImages);
        txtHavePhotos = dialog1.findViewById(R.id.txtHavePhotos);
        btnCancel = dialog1.findViewById(R.id.btnCancel);
        btnConfirm = dialog1.findViewById(R.id.btnConfirm);
        txtScannedValue = dialog1.findViewById(R.id.txtScannedValue);
        imgClose = dialog1.findViewById(R.id.imgClose);
        edtBarcodeText = dialog1.findViewById(R.id.edtBarcodeText);
        // The close icon clears only the scanned label; the code stays in edtBarcodeText.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgClose.setVisibility(View.GONE);
                txtScannedValue.setVisibility(View.GONE);
                txtScannedValue.setText("");
            }

            private void confirmDeleteBarcode() {
                com.melvobex.Config.Dialog dialog = new com.melvobex.Config.Dialog(act);
                dialog.setContentView(R.layout.confirmation_dialog);
                dialog.show();
                TextView txtMsg = dialog.findViewById(R.id.txtMsg);
                AppCompatTextView btnYes = dialog.findViewById(R.id.btnYes);
                AppCompatTextView btnNo = dialog.findViewById(R.id.btnNo);
                // text view label
                CommonUtilities.setFontFamily(act, txtMsg, "Roboto-Bold.ttf");
                txtMsg.setTextColor(act.getResources().getColor(R.color.text_color));
                txtMsg.setText(R.string.str_sure_want_todelete_scaned_barcode);
                btnYes.setOnTouchListener(new TouchImageView());
                btnNo.setOnTouchListener(new TouchImageView());
                btnYes.setOnClickListener(view -> {
                    dialog.cancel();
                    imgClose.setVisibility(View.GONE);
                    txtScannedValue.setVisibility(View.GONE);
                    txtScannedValue.setText("");
                });
                btnNo.setOnClickListener(view -> {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                });

                dialog1.show();
            }
        });
        // Order matters here. An empty referral code returns before anything is dismissed. The
        // dialog is then dismissed unless collection photos are required and none are attached.
        // After that, missing required photos are reported before any OTP is asked for.
        btnConfirm.setOnClickListener(view -> {
            if (userInfo.response.user_info.is_referral_required == 1) {
                if (TextUtils.isEmpty(edtBarcodeText.getText().toString())) {
                    CommonUtilities.ShowCustomToast(act, getString(R.string.err_empty_referral_code));
                    return;
                }
            }
            if (userInfo.response.user_info.c_photos_required == 1) {
                if (mFiles.size() > 0) {
                    dialog1.dismiss();
                }
            } else {
                dialog1.dismiss();
            }

            // When c_otp_enabled is 1, the OTP is asked for once any required photos are attached.
            // callCollectJob then runs only after the OTP is verified.
            if (model.c_otp_enabled == 1 && (userInfo.response.user_info.c_photos_required != 1 || mFiles.size() > 0)) {
                showOtpDialog();
            } else if (userInfo.response.user_info.c_photos_required == 1) {
                if (mFiles.size() <= 0) {
                    CommonUtilities.ShowCustomToast(act, getString(R.string.str_mandatory_collect_photo));
                } else {
                    callCollectJob();
                }
            } else {
                callCollectJob();
            }
        });


        // Cancel drops any attached photos and closes the dialog.
        btnCancel.setOnClickListener(view -> {
            if (mFiles.size() > 0) {
                recyclerImages.setVisibility(View.GONE);
                imgAdd.setVisibility(View.GONE);
                mFiles.clear();
                if (imageAdapter != null) {
                    imageAdapter.notifyDataSetChanged();
                }
            }
            dialog1.dismiss();
        });
        // scan code
        dialog1.findViewById(R.id.txtScanImage).setOnClickListener(view -> startScan());

        btnConfirm.setOnTouchListener(new TouchImageView());
        btnCancel.setOnTouchListener(new TouchImageView());
        // Toggles the photo row. Hiding it with photos attached asks first, because hiding also
        // removes them.
        txtHavePhotos.setOnClickListener(view -> {
            if (recyclerImages.getVisibility() == View.VISIBLE) {
                if (mFiles.size() > 0) {
                    showConfirmationDialog();
                } else {
                    recyclerImages.setVisibility(View.GONE);
                    imgAdd.setVisibility(View.GONE);
                    mFiles.clear();
                    if (imageAdapter != null) {
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                recyclerImages.setVisibility(View.VISIBLE);
                imgAdd.setVisibility(View.VISIBLE);
            }
        });


        recyclerImages.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false));
        recyclerImages.setItemAnimator(new DefaultItemAnimator());

        // Removing a photo by its index updates the row at once.
        imageAdapter = new ImageAdapter(act, mFiles, (index, view) -> {
            if (!CollectionUtils.isEmpty(mFiles)) {
                mFiles.remove(index);
                if (imageAdapter != null) {
                    imageAdapter.notifyDataSetChanged();
                }
            }
        });

        recyclerImages.setAdapter(imageAdapter);

        // Photos are capped at maxCount. At exactly 3 attached, a toast is shown instead of
        // opening the picker. RC_IMG_UPLOAD identifies this camera-only, square-cropped picker
        // result.
        imgAdd.setOnClickListener(view -> {
            if (mFiles.size() == maxCount)
                CommonUtilities.ShowCustomToast(act, getString(R.string.msg_max_image,
                        maxCount));
            else {
                ImagePicker.Companion.with(act)
                        .cameraOnly()
                        .cropSquare()
                        .start(RC_IMG_UPLOAD);
                // The busy dialog is shown while the picker is open, and onActivityResult
                // dismisses it.
                if (!act.isFinishing()) {
                    if (!dialog.isShowing())
                        dialog.show();
                }
            }
        });
    }


    /**
     * Replaces dialog1 with a non-cancelable code entry. Confirm needs a non-empty code before
     * otpVerification runs.
     */
    private void showOtpDialog() {
        dialog1 = new Dialog(act);
        dialog1.setContentView(R.layout.collection_otp_layout);
        dialog1.setCancelable(false);
        dialog1.show();
        //this is to full parent layout
        Window window = dialog1.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        btnCancel = dialog1.findViewById(R.id.btnCancel);
        btnConfirm = dialog1.findViewById(R.id.btnConfirm);
        edtOtp = dialog1.findViewById(R.id.edtOtp);

        edtOtp.requestFocus();
        CommonUtilities.showKeyboardOnDialog(act);

        btnConfirm.setOnTouchListener(new TouchImageView());
        btnCancel.setOnTouchListener(new TouchImageView());
        btnCancel.setOnClickListener(view -> {
            CommonUtilities.hideSoftKeyboard(act, edtOtp);
            dialog1.dismiss();
        });
        btnConfirm.setOnClickListener(new CommonUtilities.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (TextUtils.isEmpty(edtOtp.getText().toString())) {
                    CommonUtilities.ShowCustomToast(act, getString(R.string.str_pls_enter_verification_code));
                } else {
                    otpVerification();
                }
            }
        });
    }


    /**
     * Verifies the code, with the OTP type worked out by CommonUtilities.getOtpType from the job
     * and the saved status. On 200 the dialog closes and collection is sent. Otherwise the message
     * shows and the field is cleared for another try.
     */
    private void otpVerification() {
        Map<String, String> params = new HashMap<>();
        params.put("job_id", model.job_id);

        String j_status = CommonUtilities.getPreference(act, "J_Status");
        params.put("otp_type", CommonUtilities.getOtpType(model, j_status));
        params.put("otp_code", edtOtp.getText().toString());

        ServerAccess.getResponse(act, "job_otp_verification", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                OtpModel otpModel = new Gson().fromJson(response, OtpModel.class);
                if (200 == otpModel.response.code) {
                    dialog1.dismiss();
                    callCollectJob();
                } else {
                    CommonUtilities.ShowCustomToast(act, otpModel.response.msg);
                    edtOtp.setText("");
                    edtOtp.requestFocus();
                    CommonUtilities.showKeyboardOnDialog(act);
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }


    /**
     * Asks before removing every attached photo. Yes hides the photo row and empties mFiles.
     */
    private void showConfirmationDialog() {
        com.melvobex.Config.Dialog dialog = new com.melvobex.Config.Dialog(act);
        dialog.setContentView(R.layout.confirmation_dialog);
        dialog.show();
        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        AppCompatTextView btnYes = dialog.findViewById(R.id.btnYes);
        AppCompatTextView btnNo = dialog.findViewById(R.id.btnNo);

        // text view label
        CommonUtilities.setFontFamily(act, txtMsg, "Roboto-Bold.ttf");
        txtMsg.setText(R.string.msg_remove_images);
        txtMsg.setTextColor(ContextCompat.getColor(act, R.color.text_color));

        btnYes.setOnTouchListener(new TouchImageView());
        btnNo.setOnTouchListener(new TouchImageView());
        btnYes.setOnClickListener(view -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            recyclerImages.setVisibility(View.GONE);
            imgAdd.setVisibility(View.GONE);
            mFiles.clear();
            if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
        });
        btnNo.setOnClickListener(view -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        });

    }


    /**
     * Shows the account's geofence message when the courier is at least geofence_area from the
     * destination. Yes continues to Job_Completed_Activity as in the in-range case, and No stays
     * on the screen.
     */
    private void showConfirmationDialogForDelivery() {
        com.melvobex.Config.Dialog dialog = new com.melvobex.Config.Dialog(act);
        dialog.setContentView(R.layout.confirmation_dialog);
        dialog.show();
        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        AppCompatTextView btnYes = dialog.findViewById(R.id.btnYes);
        AppCompatTextView btnNo = dialog.findViewById(R.id.btnNo);

        // text view label
        CommonUtilities.setFontFamily(act, txtMsg, "Roboto-Bold.ttf");
        txtMsg.setText(userInfo.response.user_info.geofence_alert_msg);
        txtMsg.setTextColor(ContextCompat.getColor(act, R.color.text_color));

        btnYes.setOnTouchListener(new TouchImageView());
        btnNo.setOnTouchListener(new TouchImageView());
        btnYes.setOnClickListener(view -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            startActivityForResult(new Intent(act, Job_Completed_Activity.class).
                            putExtra("EXTRA_C_AMT", collectedAmt).
                            putExtra("EXTRA_COD_NOTE", codNotes),
                    1);

            setResult(Activity.RESULT_OK);
            visibleLayout();
        });
        btnNo.setOnClickListener(view -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        });

    }


    /**
     * Starts a 1D barcode scan when the camera permission is held. Without it, the permission is
     * asked for through CommonUtilities.setPermission and the scan does not start.
     */
    private void startScan() {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        if (CommonUtilities.hasPermissions(act, permissions)) {
            IntentIntegrator integrator = new IntentIntegrator(act);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            integrator.setPrompt(getString(R.string.str_scan_barcode));
            integrator.setBeepEnabled(true);
            integrator.setOrientationLocked(false);
            integrator.initiateScan();
        } else {
            CommonUtilities.setPermission(act, permissions);
        }
    }


    /**
     * Confirms an action; Yes with action "4" starts callAcceptJob. setResult and visibleLayout
     * run at once with the old status, and callAcceptJob's reply redraws again with the new one.
     */
    public void showConfirmDialog(String msg, String action) {
        dialog1 = new Dialog(act);
        dialog1.setContentView(R.layout.confirmation_dialog);
        dialog1.show();
        TextView txtMsg = dialog1.findViewById(R.id.txtMsg);
        AppCompatTextView btnYes = dialog1.findViewById(R.id.btnYes);
        AppCompatTextView btnNo = dialog1.findViewById(R.id.btnNo);

        // text view label
        CommonUtilities.setFontFamily(act, txtMsg, "Roboto-Bold.ttf");
        txtMsg.setText(msg);
        txtMsg.setTextColor(ContextCompat.getColor(act, R.color.text_color));

        btnYes.setOnTouchListener(new TouchImageView());
        btnNo.setOnTouchListener(new TouchImageView());
        btnYes.setOnClickListener(view -> {
            if (dialog1.isShowing()) {
                dialog1.dismiss();
            }
            if (action.equals("4")) {
                callAcceptJob();
            }

            setResult(Activity.RESULT_OK);
            visibleLayout();
        });
        btnNo.setOnClickListener(view -> {
            if (dialog1.isShowing()) {
                dialog1.dismiss();
            }

        });
    }


    /**
     * Shows the price breakdown, writing "0" for each empty amount. The return row shows only when
     * is_return is "1", and the VAT title includes the rate when one is given. The surcharge row
     * shows only when both its name and its amount are present.
     */
    public void showPriceDialog() {
        Dialog dialog = new Dialog(act);
        dialog.setContentView(R.layout.price_layout1);
        dialog.show();
        AppCompatTextView tvTitleDistance = dialog.findViewById(R.id.txtTitleDistance);
        AppCompatTextView txtLayoutTitle = dialog.findViewById(R.id.txtLayoutTitle);
        AppCompatTextView tvTitleAdditional = dialog.findViewById(R.id.txtTitleAdditional);
        AppCompatTextView txtTitleSurcharge = dialog.findViewById(R.id.txtTitleSurcharge);
        AppCompatTextView txtValueSurcharge = dialog.findViewById(R.id.txtValueSurcharge);
        AppCompatTextView tvTitleVAT = dialog.findViewById(R.id.txtTitleVAT);
        AppCompatTextView tvTitleTOTAL = dialog.findViewById(R.id.txtTitleTotal);
        AppCompatTextView tvTitleReturnAmount = dialog.findViewById(R.id.txtTitleReturnAmount);


        AppCompatTextView tvDistance = dialog.findViewById(R.id.txtValueDistance);
        AppCompatTextView tvAdditional = dialog.findViewById(R.id.txtValueAdditional);
        AppCompatTextView tvValueVAT = dialog.findViewById(R.id.txtValueVAT);
        AppCompatTextView tvValueReturnAmount = dialog.findViewById(R.id.txtValueReturnJobAmount);

        LinearLayout linTitleReturn = dialog.findViewById(R.id.linTitleReturn);
        LinearLayout linValueReturn = dialog.findViewById(R.id.linValueReturn);


        AppCompatTextView tvValueTOTAL = dialog.findViewById(R.id.txtValueTOTAL);
        AppCompatTextView btnOk = dialog.findViewById(R.id.btnOk);

        View viewSurcharge = dialog.findViewById(R.id.viewSurcharge);
        View viewSurcharge1 = dialog.findViewById(R.id.viewSurcharge1);

        btnOk.setOnClickListener(view -> dialog.dismiss());
        CommonUtilities.setFontFamily(act, tvTitleAdditional, "Roboto-Medium.ttf");

        CommonUtilities.setFontFamily(act, txtTitleSurcharge, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtValueSurcharge, "Roboto-Regular.ttf");

        CommonUtilities.setFontFamily(act, tvTitleDistance, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, tvTitleTOTAL, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, tvTitleReturnAmount, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, tvTitleVAT, "Roboto-Medium.ttf");

        CommonUtilities.setFontFamily(act, tvAdditional, "Roboto-Regular.ttf");
        CommonUtilities.setFontFamily(act, tvDistance, "Roboto-Regular.ttf");
        CommonUtilities.setFontFamily(act, tvValueTOTAL, "Roboto-Regular.ttf");
        CommonUtilities.setFontFamily(act, tvValueVAT, "Roboto-Regular.ttf");
        CommonUtilities.setFontFamily(act, tvValueReturnAmount, "Roboto-Regular.ttf");
        CommonUtilities.setFontFamily(act, txtLayoutTitle, "Roboto-Bold.ttf");

        if (model.is_return.equalsIgnoreCase("1")) {
            linValueReturn.setVisibility(View.VISIBLE);
            linTitleReturn.setVisibility(View.VISIBLE);
        } else {
            linValueReturn.setVisibility(View.GONE);
            linTitleReturn.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(model.distance)) {
            tvTitleDistance.setText(getString(R.string.str_distance) + " " + model.distance);
        } else {
            tvTitleDistance.setText(getString(R.string.str_distance));
        }

        if (!TextUtils.isEmpty(model.actual_amount)) {
            tvDistance.setText(model.actual_amount);
        } else
            tvDistance.setText("0");

        if (!TextUtils.isEmpty(model.additional_amount)) {
            tvAdditional.setText(model.additional_amount);
        } else
            tvAdditional.setText("0");

        if (!TextUtils.isEmpty(model.vat)) {
            tvTitleVAT.setText(getString(R.string.txt_vat_at_amt, model.vat_acronym, model.vat));
        } else
            tvTitleVAT.setText(model.vat_acronym);

        if (!TextUtils.isEmpty(model.vat_amount)) {
            tvValueVAT.setText(model.vat_amount);
        } else
            tvValueVAT.setText("0");

        if (!TextUtils.isEmpty(model.return_job_amount)) {
            tvValueReturnAmount.setText(model.return_job_amount);
        } else
            tvValueReturnAmount.setText("0");

        if (!TextUtils.isEmpty(model.total_amount)) {
            tvValueTOTAL.setText(model.total_amount);
        } else
            tvValueTOTAL.setText("0");

        if (!TextUtils.isEmpty(model.surcharge_name)) {
            txtTitleSurcharge.setText(model.surcharge_name);
        }
        if (!TextUtils.isEmpty(model.surcharge_amount)) {
            txtValueSurcharge.setText(model.surcharge_amount);
        }

        if (!TextUtils.isEmpty(model.surcharge_name) && !TextUtils.isEmpty(model.surcharge_amount)) {
            viewSurcharge.setVisibility(View.VISIBLE);
            viewSurcharge1.setVisibility(View.VISIBLE);
            txtTitleSurcharge.setVisibility(View.VISIBLE);
            txtValueSurcharge.setVisibility(View.VISIBLE);

        } else {
            viewSurcharge.setVisibility(View.GONE);
            viewSurcharge1.setVisibility(View.GONE);
            txtTitleSurcharge.setVisibility(View.GONE);
            txtValueSurcharge.setVisibility(View.GONE);
        }
    }


    /**
     * Lists the given package rows; OK closes the dialog.
     */
    public void showPackageDialog(ArrayList<JobAvailableList.response.form_info> formList) {
        Dialog dialog = new Dialog(act);
        dialog.setContentView(R.layout.package_layout);
        dialog.show();

        PackageAdapter adapter = new PackageAdapter(act, formList);
        TextView txt_Price_title = dialog.findViewById(R.id.txtLayoutTitle);
        RecyclerView rv_Price = dialog.findViewById(R.id.recyclerView);

        rv_Price.setLayoutManager(new LinearLayoutManager(act));
        rv_Price.setItemAnimator(new DefaultItemAnimator());
        rv_Price.setAdapter(adapter);

        AppCompatTextView cancel_btn = dialog.findViewById(R.id.btnOk);
        CommonUtilities.setFontFamily(act, txt_Price_title, "Roboto-Bold.ttf");
        cancel_btn.setOnTouchListener(new TouchImageView());
        cancel_btn.setOnClickListener(view -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }




    /**
     * Sends the collection as a multipart form with the signature (or ""), recipient name,
     * referral code, return flag, cash and note, plus each photo as a "photos[]" part. A 200 reply
     * with status "6" moves the job to delivering; any other status shows the uncollected panel
     * with status "5". Multi-drop jobs then leave the screen. A non-200 reply returns to
     * Dashboard.
     */
    private void callCollectJob() {
        ApiConfig apiConfig = AppConfig.getRetrofit(act).create(ApiConfig.class);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        builder.addFormDataPart("company_id", CommonUtilities.getPreference(act, "C_I"));
        builder.addFormDataPart("job_id", model.job_id);
        builder.addFormDataPart("is_cll", "1");
        builder.addFormDataPart("collect_sign", getSignString());
        builder.addFormDataPart("to_recipient_nm", recipientName);
        builder.addFormDataPart("collect_referral_code", edtBarcodeText.getText().toString());
        builder.addFormDataPart("is_return", String.valueOf(model.return_job_started));
        builder.addFormDataPart("collected_amt", collectedAmt != null ? collectedAmt : "");
        builder.addFormDataPart("cod_note", codNotes != null ? codNotes : "");
        if (!CollectionUtils.isEmpty(mFiles)) {
            RequestBody fileBody;
            MultipartBody.Part body;
            for (UploadFile f : mFiles) {
                // Each photo is sent under its file name with a multipart/form-data media type.
                fileBody = RequestBody.create(f.getFile(), MediaType.parse("multipart/form-data"));
                body = MultipartBody.Part.createFormData("photos[]", f.getFile().getName(), fileBody);
                builder.addPart(body);
            }
        }

        dialog.show();
        apiConfig.collectJob(builder.build()).enqueue(new Callback<AcceptJobModel>() {
            @Override
            public void onResponse(Call<AcceptJobModel> call, Response<AcceptJobModel> response) {
                if (dialog != null && dialog.isShowing() && !act.isFinishing()) {
                    dialog.dismiss();
                }
                CommonUtilities.loge("response>> " + response.body());
                try {
                    ServerAccess.CrashlyticsLog("response>> " + new Gson().toJson(response.body()));
                } catch (Exception e) {
                    CommonUtilities.loge("catch: " + e.getMessage());
                }
                AcceptJobModel jobModel = response.body();
                if (response.isSuccessful()) {
                    // The cash amount and note are cleared on any HTTP success, so they are not
                    // sent again with a later action.
                    collectedAmt = null;
                    codNotes = null;
                    if (jobModel.response.code == 200) {
                        CommonUtilities.setPreference(act, "RouteData", "");
                        CommonUtilities.setPreference(act, "collect_referral_code", "");
                        acceptJobModel = response.body();
                        mFiles.clear();
                        if (imageAdapter != null) {
                            imageAdapter.notifyDataSetChanged();
                        }
                        if (!act.isFinishing()) {
                            dialog1.dismiss();
                        }
                        if (String.valueOf(jobModel.response.job_operation_info.status_id).equals("6")) {
                            CommonUtilities.setPreference(act, "J_Status", "6");
                        } else {
                            errorLayout(1);
                            CommonUtilities.setPreference(act, "J_Status", "5");
                            CommonUtilities.setPreference(act, "J_ID", "0");
                        }
                        // Multi-drop jobs leave after collection. They go back to the search list
                        // when opened from search, and otherwise to the jobs list after a short
                        // delay.
                        if (model.is_multidrop == 1) {
                            if (isFromSearchJob) {
                                onBackPressed();
                            } else {
                                waitForSomeTime();
                                finish();
                            }
                        }
                        visibleLayout();
                        // Return jobs show a reminder about delivering the return.
                        if (model.is_return.equalsIgnoreCase("1")) {
                            showImportantNotesDialog(0, getString(R.string.msg_return_job_deliver));
                        }
                        haveMadeAnyAction = true;
                    } else {
                        CommonUtilities.setPreference(act, "J_ID", "0");
                        CommonUtilities.setPreference(act, "J_Status", "");
                        CommonUtilities.ShowCustomToast(act, jobModel.response.msg);

                        Intent iHome = new Intent(act, Dashboard.class);
                        iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(iHome);
                        finish();
                    }
                } else {
                    ServerAccess.CrashlyticsLog("Collect Job Error>> " + response.message());
                    CommonUtilities.ShowCustomToast(act, response.message());
                }
            }

            @Override
            public void onFailure(Call<AcceptJobModel> call, Throwable t) {
                CommonUtilities.ShowCustomToast(act, t.getMessage());
                if (dialog.isShowing() && !act.isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * Posts EVENT_GOTO_MY_JOBS after 100 ms on the Timer's thread; the caller finishes right after
     * scheduling it.
     */
    private void waitForSomeTime() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new AppEvents(AppEvents.EVENT_GOTO_MY_JOBS));
            }
        }, 100);

    }


    /**
     * Reports the job as not collected through collect_job, with is_cll "0" and the chosen
     * comment. The reply is handled as in callCollectJob, moving to status "6" or showing the
     * uncollected panel with status "5".
     */
    private void callUncollectJob() {
        Map<String, String> params = new HashMap<>();
        params.put("company_id", CommonUtilities.getPreference(act, "C_I"));
        params.put("job_id", model.job_id);
        params.put("is_cll", "0");
        params.put("comments", commentValue);
        ServerAccess.getResponse(act, "collect_job", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                AcceptJobModel jobModel = new AcceptJobModel().response(response);
                if (jobModel.response.code == 200) {
                    CommonUtilities.setPreference(act, "RouteData", "");
                    acceptJobModel = new Gson().fromJson(response, AcceptJobModel.class);
                    if (String.valueOf(jobModel.response.job_operation_info.status_id).equals("6")) {
                        CommonUtilities.setPreference(act, "J_Status", "6");
                    } else {
                        errorLayout(1);
                        CommonUtilities.setPreference(act, "J_Status", "5");
                        CommonUtilities.setPreference(act, "J_ID", "0");
                    }
                    visibleLayout();
                    haveMadeAnyAction = true;
                } else {
                    CommonUtilities.setPreference(act, "J_ID", "0");
                    CommonUtilities.setPreference(act, "J_Status", "");
                    CommonUtilities.ShowCustomToast(act, jobModel.response.msg);

                    Intent iHome = new Intent(act, Dashboard.class);
                    iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(iHome);
                    finish();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }


    /**
     * Shows an important-notes message. Mode 0 only closes it; any other mode closes it and starts
     * Job_Completed_Activity.
     */
    private void showImportantNotesDialog(int mode, String message) {
        final Dialog dialog = new Dialog(act, R.style.DemoTheme);
        dialog.setContentView(R.layout.layout_important_notes);
        if (!isFinishing()) {
            dialog.show();
        }
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView lblComments = dialog.findViewById(R.id.lblComments);
        TextView lblTitle = dialog.findViewById(R.id.lblTitle);
        AppCompatTextView btnYes = dialog.findViewById(R.id.btnYes);
        lblTitle.setText(message);

        CommonUtilities.setFontFamily(act, lblComments, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, lblTitle, "Roboto-Medium.ttf");

        btnYes.setOnClickListener(new CommonUtilities.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mode == 0) {
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    startActivityForResult(new Intent(act, Job_Completed_Activity.class)
                            .putExtra("EXTRA_C_AMT", collectedAmt)
                            .putExtra("EXTRA_COD_NOTE", codNotes), 1);
                    setResult(Activity.RESULT_OK);
                    visibleLayout();
                }
            }
        });
    }


    /**
     * Accepts the job. On 200 the status and job id from the reply are saved and visibleLayout
     * redraws for the new status. Any other code clears the saved status and returns to Dashboard.
     */
    private void callAcceptJob() {
        Map<String, String> params = new HashMap<>();
        params.put("company_id", CommonUtilities.getPreference(act, "C_I"));
        params.put("job_id", model.job_id);
        ServerAccess.getResponse(act, "accept_job", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                fromAccept = false;
                AcceptJobModel jobModel = new AcceptJobModel().response(response);
                if (jobModel.response.code == 200) {
                    CommonUtilities.setPreference(act, "RouteData", "");
                    // status_id is saved as text, so 4 becomes "4", which visibleLayout then
                    // reads.
                    CommonUtilities.setPreference(act, "J_Status", "" + jobModel.response.job_operation_info.status_id);
                    CommonUtilities.setPreference(act, "J_ID", jobModel.response.job_operation_info.job_id);
                    haveMadeAnyAction = true;
                    visibleLayout();
                } else {
                    CommonUtilities.setPreference(act, "J_Status", "");
                    CommonUtilities.ShowCustomToast(act, jobModel.response.msg);

                    Intent iHome = new Intent(act, Dashboard.class);
                    iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(iHome);
                    finish();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }


    /**
     * Marks the screen as visible and reports the start to Google Analytics.
     */
    @Override
    protected void onStart() {
        isScreenOpen = true;
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }


    @Override
    protected void onStop() {
        isScreenOpen = false;
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }


    /**
     * Builds and connects the location client; onConnected then starts the updates.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Requests balanced-power updates at most once a second and only after a 10-metre move,
        // and only while fine location is granted.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setSmallestDisplacement(10);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        addCurrentLocationMarker(location);
    }


    /**
     * Replaces the single current-location marker and remembers the location; null is ignored.
     * mMap must be set, which holds because updates start from onMapReady and callJobDetails
     * checks it first.
     */
    private void addCurrentLocationMarker(Location location) {
        if (location == null)
            return;
        mLastLocation = location;
        if (mCurrLocationMarker != null) {
            mCurrLocationMarker.remove();
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(getString(R.string.str_my_location));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_current_title));
        mCurrLocationMarker = mMap.addMarker(markerOptions);
    }


    /**
     * MY_PERMISSIONS_REQUEST_LOCATION must match the case in onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        // When fine location is missing and the system wants a rationale, a dialog comes first.
        // Its OK, like the direct path, requests the permission with
        // MY_PERMISSIONS_REQUEST_LOCATION.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.str_loation_prmsn_needed)
                        .setMessage(R.string.str_app_needs_prmsn)
                        .setPositiveButton(R.string.str_ok, (dialogInterface, i) -> ActivityCompat.requestPermissions(act,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                MY_PERMISSIONS_REQUEST_LOCATION))
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // MY_PERMISSIONS_REQUEST_LOCATION is the location request and code 1 is the scanning request.
        switch (requestCode) {
            // A granted location permission builds the client if it is missing and enables the
            // my-location layer. A denial only shows a toast.
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                if (results.length > 0
                        && results[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        mMap.setMyLocationEnabled(true);
                    }
                } else {
                    Toast.makeText(this, R.string.str_prmsn_denied, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 1:
                // Permission needed before scanning
                if (results.length > 0
                        && results[0] == PackageManager.PERMISSION_DENIED) {
                    // A denial with no rationale to show, as after "don't ask again", offers the
                    // app settings. Any other answer retries the scan.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(act, permissions[0])) {
                        showOpenSettingsDialog();
                    }
                } else {
                    startScan();
                }
        }

    }


    /**
     * The alert's button opens this app's settings page.
     */
    private void showOpenSettingsDialog() {
        CommonUtilities.alertdialog(act, getString(R.string.str_you_need_to_grant), (dialog, which) -> CommonUtilities.goToAppSettings(act));
    }


    /**
     * Picks the end of the ETA window, opening at minTime and using minTime's date. The value
     * passed as maxTime is the window start. A time equal to or after it is accepted and updates
     * ToTime and totimeInMillis; an earlier one shows a toast. For example, with a start of 14:30,
     * picking 15:15 sets the end to 15:15, while 14:00 is refused.
     */
    private void showTimePickerToTime(AppCompatTextView tvInTime, long minTime, long maxTime) {
        currentDateTime.setTimeInMillis(minTime);
        mTimeDialog = new CustomTimePickerDialog(act, (view, hourOfDay, minute) -> {
            currentDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            currentDateTime.set(Calendar.MINUTE, minute);
            if (currentDateTime.getTimeInMillis() == maxTime) {
                String dateString = convertSecondsToHMmSs(currentDateTime.getTimeInMillis());
                tvInTime.setText(sdf.format(currentDateTime.getTimeInMillis()));
                Date date = currentDateTime.getTime();
                try {
                    date = _24HourSDF.parse(dateString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                ToTime = _24HourSDF.format(date);
                totimeInMillis = currentDateTime.getTimeInMillis();
            } else {
                if (currentDateTime.getTimeInMillis() > maxTime) {
                    String dateString = convertSecondsToHMmSs(currentDateTime.getTimeInMillis());
                    tvInTime.setText(sdf.format(currentDateTime.getTimeInMillis()));
                    Date date = currentDateTime.getTime();
                    try {
                        date = _24HourSDF.parse(dateString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    ToTime = _24HourSDF.format(date);
                    totimeInMillis = currentDateTime.getTimeInMillis();
                } else {
                    Toast.makeText(act, R.string.str_pls_select_valid_time, Toast.LENGTH_LONG).show();
                }
            }
        }, currentDateTime.get(Calendar.HOUR_OF_DAY), currentDateTime.get(Calendar.MINUTE), false, (view, hourOfDay, minute) -> {
            // The second listener keeps currentDateTime in step while the wheels turn.
            currentDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            currentDateTime.set(Calendar.MINUTE, minute);
        });
        mTimeDialog.show();
    }


    /**
     * Shows a bottom sheet that lets the user navigate to the given location
     * with Google Maps or Waze.
     */
    private void showBottomSheetMapSelection(String lat, String lng) {
        // The sheet is kept in a field so that onBackPressed and onDestroy can cancel it. Google
        // Maps gets a daddr URL and Waze a geo: URI, and both the cancel button and the title just
        // close the sheet.
        bottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.custom_map_listing_layout, null);
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.setDismissWithAnimation(true);
        bottomSheetDialog.setCancelable(true);
        LinearLayout llGoogleMap = sheetView.findViewById(R.id.llGoogleMap);
        LinearLayout llWazeMap = sheetView.findViewById(R.id.llWazeMap);
        AppCompatTextView btnCancelMapDialog = sheetView.findViewById(R.id.btnCancelMapDialog);
        TextView txtMapDialogTitle = sheetView.findViewById(R.id.txtMapDialogTitle);

        llGoogleMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.cancel();
                }
                String url = "http://maps.google.com/maps?daddr=" + lat + "," + lng;
                CommonUtilities.navigateMapApps(act, url, CommonUtilities.packageName);
            }
        });
        llWazeMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.cancel();
                }
                String url = "geo:" + lat + "," + lng;
                CommonUtilities.navigateMapApps(act, url, CommonUtilities.packageNameWaze);
            }
        });

        btnCancelMapDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.cancel();
                }
            }
        });

        txtMapDialogTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.cancel();
                }
            }
        });

        if (bottomSheetDialog != null && !bottomSheetDialog.isShowing()) {
            bottomSheetDialog.show();
        }

    }


    // Always reports the user as available for jobs.
    private boolean getAvailableStatusForMyJobs(UserInfo currentUser) {
        return true;
    }



    @Override
    public void onConnectionSuspended(int i) {

    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
