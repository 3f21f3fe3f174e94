package com.melvobex.JobsAvailable;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvobex.Adapter.AdapterDropOffLocations;
import com.melvobex.Adapter.AvailableCourierAdapter;
import com.melvobex.Adapter.ImageAdapter;
import com.melvobex.Config.MyDrawView;
import com.melvobex.Models.AcceptJobModel;
import com.melvobex.Models.AvailableCouriers;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.Models.UploadFile;
import com.melvobex.Models.UserInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Job_Details_Map_Activity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private static final int RC_EDIT_JOB = 0x7c;
    private static final int RC_IMG_UPLOAD = 0x79;
    public static TextView txtlikesignature;
    public static String currentJobId;
    public static boolean iscallReturnUndeliveredJob;
    public static boolean isFromSearchJob;
    public static boolean isScreenOpen;
    Activity act;
    ImageView backImage;
    TextView pageTitle;
    ImageView pageImage;
    AppCompatTextView btnJobCompleted;
    LinearLayout completJobLayout;

    ImageAdapter imageAdapter;
    RecyclerView recyclerImages;
    RecyclerView recyclerDriver;
    TextView txtCustomerName;
    View btnCollected, btnDelivered, btnUnDelivered, btnUnCollected;
    TextView lblAttachments, txtAttachments;
    TextView txtMsg, txtHavePhotos;
    TextView lblCustomerName;
    TextView btnConfirm;
    TextView txtVerificationMsg;

    EditText edtBarcodeText;

    TextView txtCustomer;
    TextView txtScannedValue;
    AppCompatTextView btnAccept;
    AppCompatTextView btnBackToDeliveries;
    AvailableCourierAdapter adapter;
    private String travel_mode_draw, travel_mode;
    LinearLayout slidingLayout;
    JobAvailableList.response.joblist_info model;
    TextView txtFrom, lblFrom, txtTo, lblTo, txtPinNo;
    TextView txtOps, txtNoDriver, txtRingCustomer;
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
    int flag;
    int flag_job_action = 0;
    boolean fromAccept = false;
    int fromWhere = 0;
    List<String> mAddress = new ArrayList<String>();
    boolean clickable = false;
    boolean fn_no = false;
    ArrayList<Marker> markerList = new ArrayList<>();
    Marker mCurrLocationMarker;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    Location mLastLocation;
    private WebView webview;
    AppCompatImageView fabJobNote;
    private TextView txtWaiting;
    private AppCompatTextView txtValueDate;
    private FloatingActionButton fabCollection, fabDelivery;
    TextView btnCancel;
    private Dialog dialog;
    Dialog dialog1;
    View llWaiting;
    View llDelivered;
    View llAcceptReject;
    View llCollected;
    View llDepot;
    LinearLayout llAccepted;
    Dialog dialogReassign;
    private TimePickerDialog mTimeDialog;
    private GoogleMap mMap;
    private Menu menu;
    private Calendar currentDateTime;
    private String collectedAmt;
    private String reassignId;
    private boolean lastVisibleReassign;
    private boolean lastVisibleRefresh;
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
    private String fromTime;
    private long fromDurationTime;
    private String ToTime = "";
    private long totimeInMillis;
    private Group linearDropOff;
    private String distanceText;
    private String durationText = "";
    private Group linearCompany;
    private TextView txtCompanyName;
    private Double durationValueDbl = 0.0;
    private int durationValue = 0;
    private String distanceValue = "";
    private TextView txtDeliverToDepot;

    private AcceptJobModel acceptJobModel = null;
    private String jobID = "";
    private String commentValue = "";
    private final ArrayList<JobAvailableList.response.form_info> mForm_infoList = new ArrayList<>();
    private ArrayList<JobAvailableList.response.form_info> mExtraForm_infoList = new ArrayList<>();
    private int maxCount = 3;
    private Calendar mCalendar = Calendar.getInstance();
    private final SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private String codNotes;
    private TextView txtDropOff;
    private String recipientName = "";
    private String strCodNoteCollection;
    private String strCodNoteDelivery;

    private String stateID = "";
    private TextView txtDeliveryNotes;
    private View lblFinalDest;
    private View imgViewFinalDest;
    Group groupJobNote;
    private TextView txtJobNote;
    private TextView txtSendSMS;
    private ImageView imgWA;
    private final Calendar minimumCalender = Calendar.getInstance();
    private boolean haveMadeAnyAction = false;
    private boolean lastVisibleEditJobs = true;
    private View linearClient;
    private RelativeLayout rlMapView;
    TextView txtWellDone;
    private String fromJob = "";
    private UserInfo userInfo;
    int mBadgeItemCount = 0;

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
                    model.total_unread_chat = model.total_unread_chat + 1;
                    mBadgeItemCount = model.total_unread_chat;
                    setupBadge();
                }
            }

        }
    };
    List<AvailableCouriers.ResponseBean.CouriersInfoBean> couriersInfo = new ArrayList<>();
    List<UploadFile> mFiles = new ArrayList<>();
}
