/*
 * Builds and submits a courier job form, both for new jobs and for editing a job passed in as
 * JSON. Setup runs as a chain of server calls: job_selections fills the vehicle, priority and
 * county lists, get_form_builder_fields builds the custom fields, company types 2 and 3 then load
 * their centers, and callSetData finally pre-fills everything in edit mode. Addresses come from
 * three sources (Places autocomplete, a map screen reporting through CustomModel, and a
 * center-picker activity), and whichEdit decides which side a result updates. Choices collect in
 * bookingDetails and the coordinate fields. On Calculate, validate() gates call_calculate_price(),
 * which posts the data, saves bookingDetails as JSON and opens the price screen.
 */
package com.melvobex.CreateJob;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.gson.Gson;
import com.melvobex.Adapter.CountySpinnerAdapter;
import com.melvobex.Adapter.CustomFormAdapter;
import com.melvobex.Adapter.CustomersAdapter;
import com.melvobex.Adapter.PriorityListAdapter;
import com.melvobex.Adapter.VehicleListAdapter;
import com.melvobex.CollectionDistributionAddress;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.CommonUtilities.OnSingleClickListener;
import com.melvobex.Config.CustomModel;
import com.melvobex.Config.Dialog;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.Dashboard;
import com.melvobex.Models.BookingDetails;
import com.melvobex.Models.CalculatePriceModel;
import com.melvobex.Models.CollDistModel;
import com.melvobex.Models.CustomFormFieldsResponse;
import com.melvobex.Models.DistributionInfo;
import com.melvobex.Models.GenerateToken;
import com.melvobex.Models.GetAllCustomers;
import com.melvobex.Models.GetJobData;
import com.melvobex.Models.JobSelectionModel;
import com.melvobex.Models.JobTemplateModel;
import com.melvobex.Models.MultiLegJob;
import com.melvobex.Models.PriorityDetail;
import com.melvobex.Models.UserInfo;
import com.melvobex.MyApplication;
import com.melvobex.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Handles clicks on the pickup and drop-off labels through onClick; every other view gets its own
 * listener in onCreateView.
 */
public class New_Job_Fragment extends Fragment implements View.OnClickListener {
    /**
     * Argument key for a GetJobData JSON string. When it is present and non-empty, onViewCreated
     * parses it into editJobData and the form runs in edit mode.
     */
    public static final String BUNDLE_JOB_INFO = "bundle_job_info";

    /**
     * Callback handed to ScheduleJobDialogFragment. It receives the pressed button id, the chosen
     * Calendar and the repeat mode.
     */
    OnScheduleDialogListener listenerScheduleDialog;
    /**
     * Passed to PriorityListAdapter together with listenerPriority; it always resets the priority
     * selection to position 0.
     */
    OnCancelSchedule listenerCancel;
    /**
     * Vehicle tap handler. Its View argument is turned into a row position with
     * getChildLayoutPosition.
     */
    OnEventListenerVehicle listenerVehicle;
    /**
     * Priority tap handler. Its int argument is used directly as an index into pr_types and
     * priorityList.
     */
    OnEventListenerPriority listenerPriority;
    /**
     * Shown only when the "return_job" int preference is 1, and hidden again for multi-leg jobs.
     * Its visibility also decides whether is_return_job is sent and stored.
     */
    CheckBox chkReturnJob;
    NestedScrollView sc;
    /**
     * Inflated only once and kept on the fragment, so a later onCreateView call returns the same
     * hierarchy and rebinds listeners onto the same views.
     */
    View v;
    Geocoder mGeocoder;
    TextView txtPickUp, txtEmailAddress, txtDeliveryAddress, txtDropOff, txtPriority, txtCollectionAddress;
    TextView txtCouriertype;
    /**
     * Static, so these reference the views of the most recently created instance of this fragment.
     */
    public static AutoCompleteTextView edtFromAddress, edtToAddress;
    RecyclerView recycler_viewVehicle, recycler_viewPriority;
    private RecyclerView recyclerCustomFields;
    ArrayList<PriorityDetail> priorityList;
    /**
     * Parallel lists: index i of each comes from v_types.get(i), so a tapped row position also
     * indexes v_types.
     */
    ArrayList<String> VehicleList, VehicleListDimention;
    LinearLayout placeLayout;
    ScheduleJobDialogFragment mScheduleDialog;
    private AutocompleteSupportFragment autocompleteFragment;
    VehicleListAdapter vehicleListAdapter;
    PriorityListAdapter priorityListAdapter;
    private CustomFormAdapter.RecyclerCustomClick mClickListener;
    private CustomFormAdapter mAdapterCustomForm;
    private Dialog dialog;
    BookingDetails bookingDetails;
    JobSelectionModel jobSelectionModel;
    CalculatePriceModel calculatePriceModel;
    List<String> mOptions = new ArrayList<>();
    /**
     * Live copy of the custom-form response, changed in place by customer lookup. mResponse_ is
     * reparsed from the cached "filed_data" preference so original options can be copied back.
     */
    CustomFormFieldsResponse mResponse = new CustomFormFieldsResponse();
    CustomFormFieldsResponse mResponse_ = new CustomFormFieldsResponse();
    /**
     * Becomes 1 after the first customer is picked from the lookup dialog. From then on, every
     * change to the email text re-restricts the fields listed in isRestrictedIds.
     */
    int isFromLookup = 0;
    /**
     * null means nothing chosen, and validate() rejects either being null. The priority is preset
     * to the first pr_types entry once job_selections loads.
     */
    String selectedPriorityId = null, selectedVehicleId = null;
    /**
     * Set to false when an address arrives from autocomplete, the map screen or edit data.
     * validate() reads these flags instead of the text boxes.
     */
    boolean fromTextisEmpty = true, toTextisEmpty = true;
    /**
     * 0 before any address action, 1 for the collection side and 2 for the delivery side. The
     * autocomplete handler and setPostalCode treat every value other than 1 as delivery.
     */
    int whichEdit = 0;
    /**
     * Ids of form fields unlocked for the currently chosen customer, kept so they can be locked
     * again when the customer or email changes.
     */
    ArrayList<String> isRestrictedIds = new ArrayList<>();

    /**
     * Request code for the price screen; a RESULT_OK reply to it closes the host activity through
     * onBackPressed.
     */
    public static final int RC_PRICE = 211;
    /**
     * Non-null only when the address came from Places autocomplete. call_calculate_price uses this
     * to choose between bookingDetails values and the map or center coordinate fields.
     */
    public static Place pickUpLocation, dropOffLocation;
    public static LatLng pickUpLatLng, dropOffLatLng;
    Gson gson;
    /**
     * Request code used for both center-picker launches from the collection and delivery labels;
     * onActivityResult reads the "collDist" extra to tell them apart.
     */
    private static final int RC_SCHEDULE_JOB = 111;
    Button btnCalculate;

    /**
     * Coordinates from a map pick or from edit data, read by call_calculate_price only when
     * pickUpLocation is null.
     */
    private double fromLat;
    private double fromLng;
    private String fromPlaceId = null;
    private String fromCity = "";
    private String fromPostCode;
    /**
     * Only toLng has an explicit initializer; toLat also starts at 0.0 as a double field default.
     */
    private double toLat, toLng = 0.0;
    private String toPlaceId, toPostCode;
    private String toCity = "";
    /**
     * The c_ fields describe the chosen collection center and are filled either from the picker
     * result or from edit data. For company type 2, call_calculate_price sends them as the
     * destination.
     */
    private String c_address = null;
    private String d_address = null;
    private String c_address_latitude = null;
    private String c_address_longitude = null;
    private String c_placeID = null;
    private String d_placeID = null;
    TextView txtCollectionCounty, txtDeliveryCounty;
    private Spinner spnCollectionCounty, spnDeliveryCounty;
    private String strCollectionCounty;
    private String strDeliveryCounty;
    /**
     * Index 0 is always the "your area" placeholder added in call_JobSelection, so spinner
     * position n maps directly to mCountyList.get(n).
     */
    private List<JobSelectionModel.County> mCountyList = new ArrayList<>();
    /**
     * Names from mCountyList lowercased with spaces removed, in the same order, so indexOf gives
     * the matching spinner position.
     */
    private List<String> countyNameList = new ArrayList<>();
    private CountySpinnerAdapter mAdapter;
    private boolean shouldShowCounty = false;
    /**
     * -1 means no county. Both the spinner listeners and setCountyField map position 0, the
     * placeholder, to -1.
     */
    private int selectedCollectionCounty = -1, selectedDeliveryCounty = -1;
    private String c_centerName = null;
    private String d_centerName = null;
    private List<CollDistModel.ResponseBean.CollectionCentersInfoBean> collectionCenters;
    private List<DistributionInfo.ResponseBean.DistributionCentersInfoBean> distributionCenters;
    private String collection_phone_no;
    private String collection_phone_code;
    /**
     * Sent as collection_center_id or distribution_center_id even when no center was chosen, so
     * "0" is what the server receives by default.
     */
    private String c_center_ID = "0";
    private String d_center_ID = "0";
    private String dist_phone_no;
    private String dist_phone_code;
    private String d_address_latitude;
    private String d_address_longitude;
    private GetJobData editJobData;
    private AppCompatEditText editCustomerEmail;
    private TextView txtcollectionAddress;
    /**
     * Copied from user_info.free_operation after job_selections loads and passed to
     * CustomFormAdapter.
     */
    private int freeOperation;
    private double cod_amount;
    private int cod_collect_type;
    private TextView txtDeliveryAdrs;
    private TextView txtcustomerlookup;
    List<GetAllCustomers.ResponseBean.CustomerDataBean> customersList = new ArrayList<>();
    private CustomersAdapter customersAdapter;
    private TextView txtNoCustomer;
    /**
     * Page number for get_all_customers, worked out in getAllCustomer from the adapter size at 50
     * customers per page.
     */
    private int pageCountCustomer;
    private android.app.Dialog dialogSelectCustomer;
    private String currentQuery = "";
    private int scheduleJobPosition;
    private Calendar mSelectedDateTime;
    private GenerateToken.ScheduleMode mSelectedRepeatMode;
    private int prevPosition;
    private View llButtons;
    private RecyclerView recyclerCustomers;
    private UserInfo userInfo;
    private ProgressBar progressBar;
    private int totalCountCustomer;
    /**
     * Blocks whitespace as the first character of an empty field: returning "" drops the typed
     * text, returning null keeps it. Typing " a" into an empty box drops the space and keeps "a".
     * Spaces later in the text are allowed.
     */
    private InputFilter filter = (source, start, end, dest, dstart, dend) -> {
        if (dest.length() == 0 && source.length() > 0 && Character.isWhitespace(source.charAt(0))) {
            return "";
        }
        return null;
    };
    /**
     * Custom-field answers as (id, type, answer) triples. Rebuilt on each price calculation and
     * copied into bookingDetails on success.
     */
    private List<CustomFormFieldsResponse.CustomFields> customFields = new ArrayList<>();
    /**
     * Host activity stored in onAttach; every preference, toast and server call in this class uses
     * it instead of getActivity().
     */
    Activity act;

    /**
     * Registered on the CustomModel singleton in onCreateView. Coordinates are forwarded to
     * callForGetPlaceId; a null LatLng only shows an error toast and leaves the form unchanged.
     */
    private CustomModel.onLocationClickListener mOnLocationClickListener = new CustomModel.onLocationClickListener() {
        @Override
        public void onLocationClick(LatLng addressLatlng, String addressType, String address, List<String> countyLis, String postCode) {

            if (addressLatlng != null) {
                New_Job_Fragment.this.callForGetPlaceId(addressLatlng.latitude, addressLatlng.longitude, addressType, address, countyLis, postCode);
            } else {
                CommonUtilities.ShowCustomToast(act, act.getString(R.string.err_address_not_proper));
            }

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Asks for fine location only if it has not been granted. Inflation goes on without
        // waiting for the answer.
        if (!CommonUtilities.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            CommonUtilities.setPermission(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        }
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_new_job, container, false);
        }

        // Parses the "U_Info" preference. It depends on act, which onAttach sets before this runs,
        // and company_type from it drives layout, validation and center loading.
        userInfo = new UserInfo().response(CommonUtilities.getPreference(act, "U_Info"));

        chkReturnJob = v.findViewById(R.id.chkReturnJob);
        txtDropOff = v.findViewById(R.id.txtDropOff);
        txtPickUp = v.findViewById(R.id.txtPickUp);
        placeLayout = v.findViewById(R.id.placeLayout);
        recycler_viewPriority = v.findViewById(R.id.recycler_viewPriority);

        recycler_viewVehicle = v.findViewById(R.id.recycler_viewVehicle);
        txtCollectionAddress = v.findViewById(R.id.txtCollectionAddress);
        txtEmailAddress = v.findViewById(R.id.txtEmailAddress);
        txtDeliveryAddress = v.findViewById(R.id.txtDeliveryAddress);
        txtPriority = v.findViewById(R.id.txtPriority);
        txtCouriertype = v.findViewById(R.id.txtCouriertype);
        btnCalculate = v.findViewById(R.id.btnCalculate);
        txtCollectionCounty = v.findViewById(R.id.txtCollectionCounty);
        txtDeliveryCounty = v.findViewById(R.id.txtDeliveryCounty);
        spnCollectionCounty = v.findViewById(R.id.spnCollectionCounty);
        spnDeliveryCounty = v.findViewById(R.id.spnDeliveryCounty);
        txtcollectionAddress = v.findViewById(R.id.txtcollectionAddress);
        txtDeliveryAdrs = v.findViewById(R.id.txtDeliveryAdrs);
        editCustomerEmail = v.findViewById(R.id.editCustomerEmail);
        txtcustomerlookup = v.findViewById(R.id.txtcustomerlookup);

        // Both county spinners share one adapter backed by mCountyList, so filling that list in
        // call_JobSelection updates both spinners at once.
        mAdapter = new CountySpinnerAdapter(act, R.layout.item_county_spinner, mCountyList);
        spnCollectionCounty.setAdapter(mAdapter);
        spnDeliveryCounty.setAdapter(mAdapter);
        editCustomerEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence str, int start, int before, int count) {
                // After a lookup, any edit to the email (typing, or setText from a later lookup)
                // locks the fields unlocked for the earlier customer again. Each match also
                // refreshes the row.
                if (isFromLookup == 1) {
                    if (!isRestrictedIds.isEmpty()) {
                        for (int i = 0; i < mResponse.getResponse().getGetFormBuilderFieldsInfo().size(); i++) {
                            for (int j = 0; j < isRestrictedIds.size(); j++) {
                                if (mResponse.getResponse().getGetFormBuilderFieldsInfo().get(i).getId().equals(isRestrictedIds.get(j))) {
                                    mResponse.getResponse().getGetFormBuilderFieldsInfo().get(i).setIs_restricted(1);
                                    mAdapterCustomForm.notifyItemChanged(i);
                                    mAdapterCustomForm.notifyDataSetChanged();
                                }

                            }
                        }
                        // Cleared so the lock-back runs only once per unlocked set.
                        isRestrictedIds.clear();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // County UI and county matching are active only when the "show_county" preference is
        // exactly "1".
        shouldShowCounty = "1".equals(CommonUtilities.getPreference(act, "show_county"));

        spnCollectionCounty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so it becomes -1. For example, position 3 stays 3
                // and later indexes mCountyList.get(3) for the county id.
                selectedCollectionCounty = position == 0 ? -1 : position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spnDeliveryCounty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedDeliveryCounty = position == 0 ? -1 : position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only a Dashboard host has its title and page icon replaced.
        if (getActivity() instanceof Dashboard) {
            ((Dashboard) getActivity()).getSupportActionBar().setTitle("");
            Dashboard.pageImage.setImageResource(R.mipmap.icon_collecting);
            Dashboard.pageTitle.setText(getResources().getString(R.string.title_activity_new_job));

        }

        // Vehicle and priority options are each shown in two-column grids.
        recycler_viewVehicle.setLayoutManager(new GridLayoutManager(act, 2));
        recycler_viewPriority.setHasFixedSize(false);
        recycler_viewPriority.setLayoutManager(new GridLayoutManager(act, 2));
        sc = v.findViewById(R.id.scrl);
        mGeocoder = new Geocoder(getActivity(), Locale.getDefault());
        bookingDetails = new BookingDetails();
        priorityList = new ArrayList<>();
        VehicleList = new ArrayList<>();
        VehicleListDimention = new ArrayList<>();
        edtFromAddress = v.findViewById(R.id.edtFromAddress);
        edtToAddress = v.findViewById(R.id.edtToAddress);
        recyclerCustomFields = v.findViewById(R.id.recyclerCustomFields);
        recyclerCustomFields.setLayoutManager(new LinearLayoutManager(act));
        recyclerCustomFields.setItemAnimator(new DefaultItemAnimator());
        gson = new Gson();
        if (CommonUtilities.getIntPreference(act, "return_job") == 1) {
            chkReturnJob.setVisibility(View.VISIBLE);
        }
        // Company type 2 replaces the drop-off input with a delivery center picker, and type 3
        // replaces the pickup input with a collection center picker. Any other type keeps both
        // address inputs. The matching static location is cleared so a value left from an earlier
        // screen is not sent.
        if (userInfo.response.user_info.company_type == 2) {
            txtDropOff.setVisibility(View.GONE);
            edtToAddress.setVisibility(View.GONE);
            txtDeliveryAdrs.setVisibility(View.VISIBLE);
            dropOffLocation = null;
        } else if (userInfo.response.user_info.company_type == 3) {
            txtPickUp.setVisibility(View.GONE);
            edtFromAddress.setVisibility(View.GONE);
            txtcollectionAddress.setVisibility(View.VISIBLE);
            pickUpLocation = null;
        }
        // Both picker labels launch the same activity with the company type and the same request
        // code; which side was filled is decided from the returned "collDist" extra.
        txtcollectionAddress.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent intent = new Intent(act, CollectionDistributionAddress.class);
                intent.putExtra("CompanyType", "" + userInfo.response.user_info.company_type);
                startActivityForResult(intent, RC_SCHEDULE_JOB);
            }
        });
        txtDeliveryAdrs.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent intent = new Intent(act, CollectionDistributionAddress.class);
                intent.putExtra("CompanyType", "" + userInfo.response.user_info.company_type);
                startActivityForResult(intent, RC_SCHEDULE_JOB);
            }
        });
        setFont();

        // Uses the tapped row's layout position as an index into v_types. This works because
        // VehicleList was built in v_types order.
        listenerVehicle = (View view) -> {
            CommonUtilities.hideSoftKeyboard(act);
            editCustomerEmail.clearFocus();
            int pos = recycler_viewVehicle.getChildLayoutPosition(view);

            selectedVehicleId = jobSelectionModel.response.jobselection_info.v_types.get(pos).vehicle_id;
            bookingDetails.selectedVehicleId = jobSelectionModel.response.jobselection_info.v_types.get(pos).vehicle_id;
            // sc is the scroll view found as R.id.scrl; this scrolls down by its bottom coordinate
            // to bring the lower part of the form into view.
            sc.scrollBy(0, sc.getBottom());
        };

        listenerPriority = (View view, int prevPosition) -> {

            CommonUtilities.hideSoftKeyboard(act);
            editCustomerEmail.clearFocus();
            // cpr_id "3" is the scheduled priority. Choosing it opens the schedule dialog, and any
            // other choice is applied at once.
            selectedPriorityId = jobSelectionModel.response.jobselection_info.pr_types.get(prevPosition).cpr_id;
            bookingDetails.selectedPriorityId = jobSelectionModel.response.jobselection_info.pr_types.get(prevPosition).cpr_id;

            if ("3".equalsIgnoreCase(selectedPriorityId)) {

                // Creates the dialog once and reuses it. Its listener is listenerScheduleDialog,
                // which is already assigned by the time a priority can be tapped.
                if (mScheduleDialog == null) {
                    mScheduleDialog = new ScheduleJobDialogFragment();
                    mScheduleDialog.setmListener(listenerScheduleDialog);
                }
                // If a schedule was already confirmed, the dialog is reopened with the earlier
                // time in millis and repeat mode; otherwise it gets no arguments and starts empty.
                if (!TextUtils.isEmpty(priorityList.get(scheduleJobPosition).getPrScheduleDetail())) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("millis", mSelectedDateTime.getTimeInMillis());
                    bundle.putSerializable(CommonUtilities.repeat_mode, mSelectedRepeatMode);
                    mScheduleDialog.setArguments(bundle);
                } else {
                    mScheduleDialog.setArguments(null);
                }
                mScheduleDialog.setCancelable(false);
                // If a dialog tagged "ScheduleJob" is already attached, no second copy is shown
                // and the selection falls back to the first priority.
                if (getFragmentManager().findFragmentByTag("ScheduleJob") == null) {
                    mScheduleDialog.show(getFragmentManager(), "ScheduleJob");
                } else {
                    resetPriority(0);
                }

            } else {
                // Remembers the last non-scheduled choice so that leaving the schedule dialog
                // without a schedule can return to it.
                this.prevPosition = prevPosition;
                resetPriority(prevPosition);
            }
            sc.scrollBy(0, sc.getBottom());

        };
        // Always reverts to the first priority and clears any schedule fields through
        // resetPriority.
        listenerCancel = (int position) -> {
            prevPosition = 0;
            resetPriority(prevPosition);
        };
        // Handles the schedule dialog result. On linearLayout2 the selection reverts only if no
        // schedule was confirmed before. On btnConfirm the date, time and repeat type are stored
        // and a display string is built. Any other button id only refreshes the list.
        listenerScheduleDialog = (buttonId, date, repeatMode) -> {
            mSelectedDateTime = date;
            mSelectedRepeatMode = repeatMode;
            // Seconds are zeroed on the same Calendar object kept in mSelectedDateTime, so
            // schedule_time always ends in ":00".
            date.set(Calendar.SECOND, 0);
            PriorityDetail priorityDetail = priorityList.get(scheduleJobPosition);
            if (buttonId == R.id.linearLayout2) {
                if (TextUtils.isEmpty(priorityDetail.getPrScheduleDetail())) {
                    resetPriority(prevPosition);
                }
            } else if (buttonId == R.id.btnConfirm) {
                bookingDetails.schedule_date = CommonUtilities.formatToString("yyyy-MM-dd", date.getTime());
                bookingDetails.schedule_time = CommonUtilities.formatToString("HH:mm:ss", date.getTime());
                // A null repeat mode means a one-off schedule, stored as type "1".
                bookingDetails.schedule_type = (repeatMode == null) ? "1" : repeatMode.schedule_type_id;

                String stringDate = CommonUtilities.formatToString("dd MMM yyyy E\nhh:mm aa", date.getTime());
                // Puts the ordinal suffix after the two-digit day. With a day of 22 the text "22
                // ..." becomes "22nd ...". This assumes the formatted string starts with exactly
                // two day digits, which the "dd" pattern ensures.
                stringDate = stringDate.substring(0, 2) + getDayOfMonthSuffix(date.get(Calendar.DAY_OF_MONTH)) + stringDate.substring(2);
                // For a repeating schedule a third line is added with the repeat type name.
                stringDate = (repeatMode != null) ? stringDate + "\n Repeats:" + repeatMode.schedule_type_name : stringDate;
                priorityDetail.setPrScheduleDetail(stringDate);
            }
            priorityListAdapter.notifyDataSetChanged();
            // The scroll runs after a 100 ms delay, so the refreshed list can lay out before the
            // view scrolls to the bottom.
            new Handler().postDelayed(() -> sc.scrollTo(0, sc.getBottom()), 100);
        };
        // Loading dialog shown before the setup chain. It is dismissed when form fields load, or
        // when job_selections or the form call fails.
        dialog = new Dialog(act);
        dialog.show();
        call_JobSelection();

        btnCalculate.setOnTouchListener(new TouchImageView());

        // The price request is sent only when validate() passes; validate() shows its own toast on
        // failure.
        btnCalculate.setOnClickListener(view -> {
            if (validate()) {
                call_calculate_price();
            }
        });
        txtPickUp.setOnClickListener(this);
        txtDropOff.setOnClickListener(this);
        edtFromAddress.setOnClickListener(view -> {

            // Puts only the part before the first comma into the autocomplete search, so "A, B, C"
            // searches for "A". whichEdit is set before the overlay opens, so the selection
            // callback knows the side.
            String[] fullAddress = edtFromAddress.getText().toString().split(",");
            autocompleteFragment.setText(fullAddress[0]);
            whichEdit = 1;
            // Clicking the autocomplete fragment's own search input opens its search UI without
            // the user touching that view.
            v.findViewById(R.id.places_autocomplete_search_input).performClick();
        });
        edtToAddress.setOnClickListener(view -> {

            String[] fullAddress = edtToAddress.getText().toString().split(",");
            autocompleteFragment.setText(fullAddress[0]);
            whichEdit = 2;
            v.findViewById(R.id.places_autocomplete_search_input).performClick();
        });
        // CustomModel is a shared singleton, so each new instance of this fragment replaces the
        // registered map-pick listener with its own.
        CustomModel.getInstance().setOnLocationClickListener(mOnLocationClickListener);
        setHasOptionsMenu(true);
        initializePlaceAutoComplete();
        // Keeps the keyboard from opening automatically when the screen appears.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        txtcustomerlookup.setOnClickListener(view -> {
            showSelectCustomerDialog();
        });
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In edit mode editJobData is parsed here, before the server chain can reach callSetData.
        // Setting "IsRestrcited" to "1" makes validate() check restricted custom fields as if they
        // were unrestricted.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString(BUNDLE_JOB_INFO))) {
            String jobData = getArguments().getString(BUNDLE_JOB_INFO);
            editJobData = gson.fromJson(jobData, GetJobData.class);
            CommonUtilities.setPreference(act, "IsRestrcited", "1");
        } else {
            CommonUtilities.setPreference(act, "IsRestrcited", "0");
        }
    }

    /**
     * Loads one page of 50 customers. While a load-more is running, the adapter size includes the
     * extra entry it added, so 1 is taken off before dividing: 51 items give page 2, and 50 items
     * without loading also give page 2. This overrides the increment done in onLoadMore.
     */
    private void getAllCustomer(boolean isShowLoader, String searchParam, boolean toRemoved) {
        Map<String, String> params = new HashMap<>();
        if (customersAdapter.isLoading()) {
            pageCountCustomer = ((customersAdapter.getTotalSize() - 1) / 50) + 1;
        } else {
            pageCountCustomer = (customersAdapter.getTotalSize() / 50) + 1;
        }
        // A new search (toRemoved) always restarts at page 1 and shows only the progress bar until
        // the response arrives.
        if (toRemoved) {
            pageCountCustomer = 1;
            txtNoCustomer.setVisibility(View.GONE);
            recyclerCustomers.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        params.put("page_no", String.valueOf(pageCountCustomer));
        params.put("searchtext", String.valueOf(searchParam));
        ServerAccess.getResponse(act, "get_all_customers", params, isShowLoader, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {

                GetAllCustomers getAllCustomers;
                getAllCustomers = gson.fromJson(result, GetAllCustomers.class);
                // Runs on every success, before the response code is checked.
                customersAdapter.removeLast();
                progressBar.setVisibility(View.GONE);
                if (getAllCustomers != null) {
                    if (getAllCustomers.getResponse().getCode() == 200) {
                        totalCountCustomer = getAllCustomers.getResponse().getTotal_count();
                        customersAdapter.setLoading(false);
                        // Page 1 replaces the list, and later pages are appended. A non-200 reply
                        // on page 1 also empties it before showing the server message.
                        if (pageCountCustomer == 1) {
                            customersList.clear();
                            customersAdapter.clearList();
                        }
                        if (getAllCustomers.getResponse().getCustomer_data() != null) {
                            customersList.addAll(getAllCustomers.getResponse().getCustomer_data());
                            customersAdapter.notifyItemsAdd(getAllCustomers.getResponse().getCustomer_data());
                        }

                    } else {
                        if (pageCountCustomer == 1) {
                            customersList.clear();
                            customersAdapter.clearList();
                        }
                        txtNoCustomer.setText(getAllCustomers.getResponse().getMsg());
                    }

                    // The empty state always wins over a server message: when the adapter holds no
                    // rows, the text is replaced with the generic no-customer string.
                    if (customersAdapter.getItemCount() > 0) {
                        txtNoCustomer.setVisibility(View.GONE);
                        recyclerCustomers.setVisibility(View.VISIBLE);
                    } else {
                        recyclerCustomers.setVisibility(View.GONE);
                        txtNoCustomer.setVisibility(View.VISIBLE);
                        txtNoCustomer.setText(R.string.txt_no_customer);
                    }

                }

            }

            @Override
            public void onError(String error) {
                // If a page load failed, the page counter is decremented and the last list entry,
                // the null added by onLoadMore, is removed.
                if (customersAdapter.isLoading()) {
                    pageCountCustomer--;
                    customersList.remove(customersList.size() - 1);
                    customersAdapter.notifyItemRemoved(customersList.size());
                }
                customersAdapter.setLoading(false);
            }
        });
    }

    /**
     * Opens a full-screen customer picker built on a reassign-driver layout. Its confirm button
     * row is hidden, so picking happens by tapping a row.
     */
    private void showSelectCustomerDialog() {
        dialogSelectCustomer = new android.app.Dialog(act, R.style.DemoTheme2);
        dialogSelectCustomer.setContentView(R.layout.dialog_reassign_job);
        dialogSelectCustomer.show();
        dialogSelectCustomer.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogSelectCustomer.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        llButtons = dialogSelectCustomer.findViewById(R.id.llButtons);
        llButtons.setVisibility(View.GONE);
        recyclerCustomers = dialogSelectCustomer.findViewById(R.id.recyclerDriver);
        TextView txtTitle = dialogSelectCustomer.findViewById(R.id.txtMsg);
        txtNoCustomer = dialogSelectCustomer.findViewById(R.id.txtNoDriver);
        AppCompatTextView btnConfirm = dialogSelectCustomer.findViewById(R.id.btnConfirm);
        AppCompatImageView imgCross = dialogSelectCustomer.findViewById(R.id.imgCross);
        AppCompatTextView btnCloses = dialogSelectCustomer.findViewById(R.id.btnCancel);

        EditText edtSearchCustomer = dialogSelectCustomer.findViewById(R.id.edtSearchDriver);
        progressBar = dialogSelectCustomer.findViewById(R.id.progressBar);
        txtTitle.setText(R.string.txt_select_customer);
        edtSearchCustomer.setHint(R.string.txt_search_by);

        // Keeps any filters already on the search box and appends the leading-whitespace filter
        // rather than replacing them.
        List<InputFilter> list = new ArrayList<>();
        if (edtSearchCustomer.getFilters() != null) {
            list.addAll(Arrays.asList(edtSearchCustomer.getFilters()));

        }
        imgCross.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                dialogSelectCustomer.dismiss();
            }
        });
        list.add(filter);
        edtSearchCustomer.setFilters(list.toArray(new InputFilter[0]));

        // Fetches the next page only while fewer customers are loaded than the server's total and
        // a connection exists. It adds a null entry to the adapter to mark the load in progress.
        OnLoadMoreListener onLoadMoreListener = () -> {
            if ((customersList.size() < totalCountCustomer) && CommonUtilities.isConnectingToInternet(act)) {
                customersAdapter.setLoading(true);
                pageCountCustomer++;
                customersAdapter.add(null);
                try {
                    getAllCustomer(false, currentQuery, false);
                } catch (Exception e) {
                    CommonUtilities.loge(e.getMessage());
                }
            }

        };
        // Tapping a customer fills the email and adjusts custom-field restrictions. A null entry,
        // such as the loading marker, only shows a toast.
        customersAdapter = new CustomersAdapter(act, customersList, (customerPosition, view) -> {
            dialogSelectCustomer.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            GetAllCustomers.ResponseBean.CustomerDataBean dataBean;
            dataBean = customersList.get(customerPosition);
            if (dataBean == null) {
                CommonUtilities.ShowCustomToast(act, getString(R.string.err_select_driver));
            } else {
                isFromLookup = 1;
                dialogSelectCustomer.dismiss();
                // setText fires the email watcher synchronously. Since isFromLookup is already 1,
                // fields unlocked for the earlier customer are locked again and isRestrictedIds is
                // cleared before the code below runs.
                editCustomerEmail.setText(dataBean.getEmail());

                if (!isRestrictedIds.isEmpty()) {
                    for (int i = 0; i < mResponse.getResponse().getGetFormBuilderFieldsInfo().size(); i++) {
                        for (int j = 0; j < isRestrictedIds.size(); j++) {
                            if (mResponse.getResponse().getGetFormBuilderFieldsInfo().get(i).getId().equals(isRestrictedIds.get(j))) {
                                Log.e("Tag", "check ids :: " + isRestrictedIds.get(j));
                                mResponse.getResponse().getGetFormBuilderFieldsInfo().get(i).setIs_restricted(1);
                                mAdapterCustomForm.notifyItemChanged(i);
                                mAdapterCustomForm.notifyDataSetChanged();
                            }

                        }
                    }
                    isRestrictedIds.clear();
                }

                // For each form field whose id appears in the customer's restricted_fields, the
                // field is unlocked and its pattern, placeholder and prefill are taken from the
                // customer's entry, and its id is recorded for a later lock-back.
                for (int i = 0; i < mResponse.getResponse().getGetFormBuilderFieldsInfo().size(); i++) {
                    for (int j = 0; j < dataBean.getRestricted_fields().size(); j++) {
                        if (mResponse.getResponse().getGetFormBuilderFieldsInfo().get(i).getId().equals(dataBean.getRestricted_fields().get(j).getField_id())) {
                            mResponse.getResponse().getGetFormBuilderFieldsInfo().get(i).setIs_restricted(0);
                            mResponse.getResponse().getGetFormBuilderFieldsInfo().get(i).setFormatted_text_pattern(dataBean.getRestricted_fields().get(j).getFormatted_text_pattern());

                            mResponse.getResponse().getGetFormBuilderFieldsInfo().get(i).setField_placeholder(dataBean.getRestricted_fields().get(j).getFormatted_text_placeholder());
                            mResponse.getResponse().getGetFormBuilderFieldsInfo().get(i).setPrefill_value(dataBean.getRestricted_fields().get(j).getPrefill_value());
                            // Options come from the customer entry when it has any. Otherwise the
                            // original options at the same index are copied from the cached form
                            // response, which relies on that cache keeping the same field order as
                            // mResponse.
                            if (dataBean.getRestricted_fields().get(j).getOptions().size() > 0) {
                                mResponse.getResponse().getGetFormBuilderFieldsInfo().get(i).setOptions(dataBean.getRestricted_fields().get(j).getOptions());
                            } else {
                                String jsonfiledata = CommonUtilities.getPreference(act, "filed_data");
                                Gson gson = new Gson();
                                mResponse_ = gson.fromJson(jsonfiledata, CustomFormFieldsResponse.class);

                                mResponse.getResponse().getGetFormBuilderFieldsInfo().get(i).setOptions(mResponse_.getResponse().getGetFormBuilderFieldsInfo().get(i).getOptions());
                            }
                            mAdapterCustomForm.notifyItemChanged(i);
                            isRestrictedIds.add(mResponse.getResponse().getGetFormBuilderFieldsInfo().get(i).getId());

                        }
                    }
                }
            }

        }, onLoadMoreListener, recyclerCustomers);
        recyclerCustomers.setLayoutManager(new LinearLayoutManager(act));
        recyclerCustomers.setItemAnimator(new DefaultItemAnimator());

        recyclerCustomers.setAdapter(customersAdapter);

        // Every opening of the dialog starts from an empty list and an empty query, then loads
        // page 1 with the loader shown.
        customersList.clear();
        customersAdapter.clearList();
        currentQuery = "";
        getAllCustomer(true, "", false);
        edtSearchCustomer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searches only from three characters up, and clearing the box reloads the full
                // list. With one or two characters nothing is requested.
                if (s != null && s.length() > 2) {
                    currentQuery = s.toString();
                    getAllCustomer(false, s.toString(), true);
                } else if (s != null && s.length() == 0) {
                    currentQuery = "";
                    getAllCustomer(false, "", true);
                }
            }
        });

        btnConfirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

            }
        });
        btnCloses.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                dialogSelectCustomer.dismiss();
            }
        });

    }


    /**
     * Sets up the embedded Places autocomplete. Places is initialised once with the key from
     * preferences, results are limited to the "pref_Region" country, and address components are
     * requested so postcodes and counties can be read.
     */
    private void initializePlaceAutoComplete() {

        if (!Places.isInitialized()) {
            Places.initialize(act.getApplicationContext(), CommonUtilities.getPreference(act, CommonUtilities.google_map_key));
        }
        autocompleteFragment = (AutocompleteSupportFragment) getChildFragmentManager().findFragmentById(R.id.placeLayout);
        autocompleteFragment.setCountry(CommonUtilities.getPreference(act, "pref_Region"));
        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG, Place.Field.ID, Place.Field.ADDRESS_COMPONENTS));
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull Place place) {

                // Logs each place selection as a Google API usage entry before the result is
                // checked.
                CommonUtilities.trackGoogleApiLogs(act, 5,
                        "search_place",
                        CommonUtilities.getPreference(act, CommonUtilities.google_map_key), "");

                // A place is used only if it has an address, coordinates, and either a name or an
                // id; anything else is ignored.
                if (place != null && place.getAddress() != null && place.getLatLng() != null
                        && (place.getName() != null || place.getId() != null)) {
                    if (place.getAddressComponents() != null) {

                        List<AddressComponent> addressComponents = place.getAddressComponents().asList();

                        // The postcode is cleared first, so a place with no postal_code component
                        // does not keep the previous postcode for that side.
                        setPostalCode("");
                        boolean isCountyFound = false;
                        // Component names are normalised the same way as countyNameList, so "North
                        // Side" matches "northside". Only the first match sets the county, while
                        // every postal_code component overwrites the postcode, so the last one
                        // wins.
                        for (AddressComponent component : addressComponents) {
                            if (shouldShowCounty) {
                                String countyName = component.getName().toLowerCase().replace(" ", "");
                                if (countyNameList.contains(countyName) && !isCountyFound) {
                                    int pos = countyNameList.indexOf(countyName);
                                    setCountyField(component.getName(), pos);
                                    isCountyFound = true;

                                }
                            }
                            if (component.getTypes().contains("postal_code")) {
                                setPostalCode(component.getName());
                            }
                        }
                        // With no matching component the side's county is reset to the
                        // placeholder, though the county row is still revealed.
                        if (shouldShowCounty && !isCountyFound) {
                            setCountyField("", 0);
                        }

                    }

                    // whichEdit 1 updates the collection side. Any other value, including 0,
                    // updates the delivery side.
                    if (whichEdit == 1) {
                        try {
                            // Mode 0 of getCityNameByCoordinates returns the locality without
                            // overwriting the stored address line. A geocoder IOException leaves
                            // fromCity unchanged.
                            bookingDetails.fromCity = getCityNameByCoordinates(place.getLatLng().latitude, place.getLatLng().longitude, 0);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // If the address already starts with the place name, only the address is
                        // shown; otherwise the name is put first. Name "X" with address "X, Y"
                        // gives "X, Y", and name "X" with address "Z, Y" gives "X, Z, Y".
                        if (place.getAddress().split(",")[0].equals(place.getName())) {
                            edtFromAddress.setText(place.getAddress());
                            editCustomerEmail.clearFocus();
                            CommonUtilities.hideSoftKeyboard(act);
                            bookingDetails.fromAddress = place.getAddress();
                        } else {
                            editCustomerEmail.clearFocus();
                            edtFromAddress.setText(place.getName() + ", " + place.getAddress());
                            bookingDetails.fromAddress = place.getName() + ", " + place.getAddress();
                            CommonUtilities.hideSoftKeyboard(act);
                        }

                        // Storing the Place marks the pickup as autocomplete-sourced, so
                        // call_calculate_price sends the bookingDetails place id and coordinates.
                        pickUpLocation = place;
                        pickUpLatLng = place.getLatLng();
                        bookingDetails.fromPlaceId = place.getId();
                        bookingDetails.fromLat = String.valueOf(place.getLatLng().latitude);
                        bookingDetails.fromLng = String.valueOf(place.getLatLng().longitude);
                        sc.scrollTo(0, sc.getTop());

                        fromTextisEmpty = false;
                    } else {
                        // Only a delivery-side selection runs the multi-leg check.
                        callApiToCheckMultiLegJob(place.getLatLng().latitude, place.getLatLng().longitude);
                        try {
                            bookingDetails.toCity = getCityNameByCoordinates(place.getLatLng().latitude, place.getLatLng().longitude, 0);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (place.getAddress().split(",")[0].equals(place.getName())) {
                            edtToAddress.setText(place.getAddress());
                            bookingDetails.toAddress = place.getAddress();
                            editCustomerEmail.clearFocus();
                            CommonUtilities.hideSoftKeyboard(act);
                            CommonUtilities.hideKeyboard(act);
                        } else {
                            edtToAddress.setText(place.getName() + ", " + place.getAddress());
                            bookingDetails.toAddress = place.getName() + ", " + place.getAddress();
                            editCustomerEmail.clearFocus();
                            CommonUtilities.hideSoftKeyboard(act);
                            CommonUtilities.hideKeyboard(act);
                        }
                        dropOffLocation = place;
                        dropOffLatLng = place.getLatLng();
                        bookingDetails.toPlaceId = place.getId();
                        bookingDetails.toLat = String.valueOf(place.getLatLng().latitude);
                        bookingDetails.toLng = String.valueOf(place.getLatLng().longitude);
                        sc.scrollTo(0, sc.getTop());

                        toTextisEmpty = false;
                    }
                }
            }

            @Override
            public void onError(@NonNull Status status) {
            }
        });


    }

    /**
     * Asks the server whether the delivery coordinates give a multi-leg job for this company, and
     * hides the return-job checkbox if so. A non-200 reply shows its message, errors are ignored,
     * and nothing here makes the checkbox visible again.
     */
    private void callApiToCheckMultiLegJob(double latitude, double longitude) {
        Map<String, String> params = new HashMap<>();
        params.put("add_lat", String.valueOf(latitude));
        params.put("add_long", String.valueOf(longitude));
        params.put("company_id", CommonUtilities.getPreference(act, "C_I"));

        ServerAccess.getResponse(act, "check_multileg_job", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                MultiLegJob multiLegJob;
                multiLegJob = new Gson().fromJson(result, MultiLegJob.class);
                if (multiLegJob != null) {
                    if (multiLegJob.getResponse().getCode() == 200) {
                        if (multiLegJob.getResponse().getMultileg_job_info().isIs_multileg_job()) {
                            chkReturnJob.setVisibility(View.GONE);

                        }

                    } else {
                        CommonUtilities.ShowCustomToast(act, multiLegJob.getResponse().getMsg());
                    }
                }

            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * Writes to the collection postcode only when whichEdit is 1; every other value writes the
     * delivery postcode.
     */
    private void setPostalCode(String postalCode) {
        if (whichEdit == 1)
            fromPostCode = postalCode;
        else
            toPostCode = postalCode;
    }

    /**
     * Position 0 clears the side's county, and any other position selects it. The county row is
     * revealed 500 ms later. Timer tasks run off the main thread, so the view change is posted
     * with runOnUiThread. whichEdit is read again when the task runs, so a side change within that
     * delay affects which row is shown.
     */
    private void setCountyField(String countyName, int pos) {
        if (pos == 0) {
            if (whichEdit == 1) {
                strCollectionCounty = null;
                spnCollectionCounty.setSelection(0);
                selectedCollectionCounty = -1;
            } else {
                strDeliveryCounty = null;
                spnDeliveryCounty.setSelection(0);
                selectedDeliveryCounty = -1;
            }
        } else {
            if (whichEdit == 1) {
                strCollectionCounty = countyName;
                spnCollectionCounty.setSelection(pos);
                selectedCollectionCounty = pos;
            } else {
                strDeliveryCounty = countyName;
                spnDeliveryCounty.setSelection(pos);
                selectedDeliveryCounty = pos;
            }

        }
        new Timer().schedule(new TimerTask() // Shows the county row after a short delay
        {
            @Override
            public void run() {
                act.runOnUiThread(new TimerTask() {
                    @Override
                    public void run() {
                        if (whichEdit == 1) {
                            spnCollectionCounty.setVisibility(View.VISIBLE);
                            txtCollectionCounty.setVisibility(View.VISIBLE);
                        } else {
                            spnDeliveryCounty.setVisibility(View.VISIBLE);
                            txtDeliveryCounty.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }, 500);
    }

    /**
     * Clears the schedule text on the scheduled-priority row, selects prevPosition and empties the
     * schedule fields. The selected id comes from priorityList, which is built in the same order
     * as pr_types.
     */
    private void resetPriority(int prevPosition) {
        priorityList.get(scheduleJobPosition).setPrScheduleDetail("");
        priorityListAdapter.selectedPosition = prevPosition;
        bookingDetails.selectedPriorityId = priorityList.get(prevPosition).getPrId();
        selectedPriorityId = priorityList.get(prevPosition).getPrId();
        bookingDetails.schedule_date = "";
        bookingDetails.schedule_time = "";
        bookingDetails.schedule_type = "";
        priorityListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the English ordinal suffix: 1, 21 and 31 give "st", 2 and 22 give "nd", 3 and 23
     * give "rd", and 11 to 13 and all others give "th". Values outside 1 to 31 throw
     * IllegalArgumentException.
     */
    String getDayOfMonthSuffix(final int n) {
        Preconditions.checkArgument(n >= 1 && n <= 31, "illegal day of month: " + n);
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        act = activity;
    }

    /**
     * Clears the static locations so another instance of this fragment does not start with old
     * addresses, and empties the saved template info.
     */
    @Override
    public void onDestroy() {
        CommonUtilities.setPreference(act, "current_template_info", "");
        pickUpLocation = null;
        dropOffLocation = null;
        pickUpLatLng = null;
        dropOffLatLng = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Opens the map screen for one side, with a flag saying whether a point already exists and the
     * current county name if known. whichEdit is set so the county and postcode from the map
     * result go to that side.
     */
    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.txtDropOff:
                if (dropOffLatLng != null) {
                    startActivity(new Intent(getActivity(), MapActivity.class).putExtra("DropOffLatLng", "dropOff")
                            .putExtra("county", strDeliveryCounty != null ? strDeliveryCounty : ""));
                } else {
                    startActivity(new Intent(getActivity(), MapActivity.class).putExtra("DropOffLatLng", ""));
                }
                whichEdit = 2;
                break;

            case R.id.txtPickUp:
                if (pickUpLatLng != null) {
                    startActivity(new Intent(getActivity(), MapActivity.class).putExtra("PickUpLatLng", "PickUp")
                            .putExtra("county", strCollectionCounty != null ? strCollectionCounty : ""));
                } else {
                    startActivity(new Intent(getActivity(), MapActivity.class).putExtra("PickUpLatLng", ""));
                }
                whichEdit = 1;


                break;
        }
    }

    @Override

    public void onStop() {
        super.onStop();
    }

    /**
     * Checks the form in a fixed order and stops at the first failure with a toast: email present
     * and valid, addresses for the company type, custom fields, then vehicle and priority.
     */
    public boolean validate() {
        if (TextUtils.isEmpty(editCustomerEmail.getText().toString())) {
            CommonUtilities.ShowCustomToast(act, act.getString(R.string.err_enter_customer_email));
            return false;
        } else if (!CommonUtilities.emailValidator(editCustomerEmail.getText().toString().trim())) {
            CommonUtilities.ShowCustomToast(act, act.getString(R.string.err_enter_valid_c_email));
            return false;
        } else if (userInfo.response.user_info.company_type == 1) {
            if (fromTextisEmpty) {
                CommonUtilities.ShowCustomToast(act, act.getString(R.string.err_enter_c_add));
                return false;
            } else if (toTextisEmpty) {
                CommonUtilities.ShowCustomToast(act, act.getString(R.string.err_enter_d_add));
                return false;
            }
        } else if (userInfo.response.user_info.company_type == 2 && TextUtils.isEmpty(txtDeliveryAdrs.getText().toString())) {

            CommonUtilities.ShowCustomToast(act, act.getString(R.string.err_enter_d_add));
            return false;
        } else if (userInfo.response.user_info.company_type == 3 && TextUtils.isEmpty(txtcollectionAddress.getText().toString())) {

            CommonUtilities.ShowCustomToast(act, act.getString(R.string.err_select_c_add));
            return false;
        } else if (userInfo.response.user_info.company_type == 2 && fromTextisEmpty) {
            CommonUtilities.ShowCustomToast(act, act.getString(R.string.err_enter_c_add));
            return false;
        } else if (userInfo.response.user_info.company_type == 3 && toTextisEmpty) {
            CommonUtilities.ShowCustomToast(act, act.getString(R.string.err_enter_d_add));
            return false;
        }
        // setAnswers is called before getmList is read. A field counts as editable when it is
        // unrestricted or when the form is in edit mode ("IsRestrcited" = "1").
        if (mAdapterCustomForm != null) {
            mAdapterCustomForm.setAnswers();
            List<CustomFormFieldsResponse.ResponseBean.GetFormBuilderFieldsInfoBean> mList = mAdapterCustomForm.getmList();
            for (CustomFormFieldsResponse.ResponseBean.GetFormBuilderFieldsInfoBean dataBean : mList) {
                if ("1".equals(dataBean.getIsRequire())) {
                    Log.e("Tag", "Check how many types is coming :: " + dataBean.getType());
                    Log.e("Tag", "Check how many types is coming 1:: " + dataBean.getTitle());
                    switch (dataBean.getType()) {

                        // Types "1" and "2" share the empty check. Only type "1" also needs its
                        // answer to match the field's formatted-text pattern, which is uppercased
                        // and turned into a regex by createFormattedTextRegexPattern.
                        case "1"://Edit text single line

                        case "2"://Edit text paragraph

                            if (TextUtils.isEmpty(dataBean.getAnswer()) && (dataBean.getIs_restricted() == 0 || "1".equals(CommonUtilities.getPreference(act, "IsRestrcited")))) {
                                CommonUtilities.ShowCustomToast(act, dataBean.getValidation_msg());
                                return false;
                            }
                            else if (("1".equals(dataBean.getType()))) {
                                if ((dataBean.getIs_restricted() == 0 || "1".equals(CommonUtilities.getPreference(act, "IsRestrcited")))) {
                                    if (!TextUtils.isEmpty(dataBean.getFormatted_text_pattern())) {
                                        String filed_url = dataBean.getFormatted_text_pattern().toUpperCase();
                                        Pattern pattern_ = CommonUtilities.createFormattedTextRegexPattern(filed_url);
                                        if (!dataBean.getFormatted_text_pattern().isEmpty() && !pattern_.matcher(dataBean.getAnswer()).matches()) {
                                            CommonUtilities.ShowCustomToast(act, "Pattern Does not match of " + dataBean.getTitle());
                                            return false;
                                        }
                                    }

                                }
                            }
                            break;

                        case "3"://Select

                            // For a select field the answer is parsed as an int, and 0 means no
                            // option was chosen. A non-numeric answer throws NumberFormatException
                            // here.
                            if (Integer.parseInt(dataBean.getAnswer()) == 0 && (dataBean.getIs_restricted() == 0 || "1".equals(CommonUtilities.getPreference(act, "IsRestrcited")))) {
                                CommonUtilities.ShowCustomToast(act, dataBean.getValidation_msg());
                                return false;
                            }

                            break;
                        case "7"://PinCode

                            // Pincode fields rely on the isPatternMatched flag set elsewhere; 0
                            // fails required validation.
                            if ((dataBean.getIs_restricted() == 0 || "1".equals(CommonUtilities.getPreference(act, "IsRestrcited"))) && dataBean.getIsPatternMatched() == 0) {
                                CommonUtilities.ShowCustomToast(act, dataBean.getValidation_msg());
                                return false;
                            }
                            break;
                    }
                } else {
                    // Optional fields are checked only when they hold text, and only single-line
                    // ones against their pattern; empty optional fields always pass.
                    switch (dataBean.getType()) {


                        case "1"://Edit text single line

                        case "2"://Edit text paragraph

                            if (!TextUtils.isEmpty(dataBean.getAnswer())) {
                                if (("1".equals(dataBean.getType()))) {
                                    if ((dataBean.getIs_restricted() == 0 || "1".equals(CommonUtilities.getPreference(act, "IsRestrcited")))) {
                                        if (!TextUtils.isEmpty(dataBean.getFormatted_text_pattern())) {
                                            String filed_url = dataBean.getFormatted_text_pattern().toUpperCase();
                                            Pattern pattern_ = CommonUtilities.createFormattedTextRegexPattern(filed_url);
                                            if (!dataBean.getFormatted_text_pattern().isEmpty() && !pattern_.matcher(dataBean.getAnswer()).matches()) {
                                                CommonUtilities.ShowCustomToast(act, "Pattern Does not match of " + dataBean.getTitle());
                                                return false;
                                            }
                                        }

                                    }
                                }
                            }

                            break;

                    }
                }

            }
        }
        // Vehicle has no default, so this fails until one is tapped. Priority is preset from
        // job_selections, so it is null only when that list was empty.
        if (selectedVehicleId == null) {
            CommonUtilities.ShowCustomToast(act, getResources().getString(R.string.val_select_vehicle_type));
            return false;
        } else if (selectedPriorityId == null) {
            CommonUtilities.ShowCustomToast(act, getResources().getString(R.string.val_select_priority));
            return false;
        }
        return true;
    }

    /**
     * Builds the calculate_price request from whichever address source is active on each side,
     * adds counties, postcodes, email, custom answers, return flag and center data, then opens the
     * price screen on success.
     */
    public void call_calculate_price() {
        Map<String, String> params = new HashMap<>();
        params.put("v_id", selectedVehicleId);
        params.put("cpr_id", selectedPriorityId);
        if (pickUpLocation != null) {
            params.put("o_placeid", (bookingDetails.fromPlaceId == null) ? "" : bookingDetails.fromPlaceId);
            params.put("f_city", (bookingDetails.fromCity == null) ? "" : bookingDetails.fromCity);
            params.put("fr_lat", bookingDetails.fromLat);
            params.put("fr_long", bookingDetails.fromLng);
        } else {//IF PICKUP LOCATION IS NUll
            // For company type 3 the origin is the chosen distribution center, so its place id and
            // string coordinates are sent and copied into bookingDetails.
            if (userInfo.response.user_info.company_type == 3) {
                fromPlaceId = d_placeID;

                params.put("o_placeid", d_placeID == null ? "" : d_placeID);
                params.put("f_city", fromCity == null ? "" : fromCity);
                bookingDetails.fromCity = fromCity == null ? "" : fromCity;

                params.put("fr_lat", d_address_latitude);
                params.put("fr_long", d_address_longitude);

                bookingDetails.fromLat = d_address_latitude;
                bookingDetails.fromLng = d_address_longitude;

            } else {
                // Otherwise the origin comes from the map pick, or edit data, held in fromLat and
                // fromLng. With no pick at all these are 0.0.
                params.put("o_placeid", fromPlaceId == null ? "" : fromPlaceId);
                params.put("f_city", fromCity == null ? "" : fromCity);
                params.put("fr_lat", String.valueOf(fromLat));
                params.put("fr_long", String.valueOf(fromLng));

                bookingDetails.fromLat = String.valueOf(fromLat);
                bookingDetails.fromLng = String.valueOf(fromLng);
                bookingDetails.fromCity = fromCity == null ? "" : fromCity;
            }
        }
        if (dropOffLocation != null) {
            params.put("d_placeid", (bookingDetails.toPlaceId == null) ? "" : bookingDetails.toPlaceId);
            params.put("t_city", (bookingDetails.toCity == null) ? "" : bookingDetails.toCity);
            params.put("to_lat", bookingDetails.toLat);
            params.put("to_long", bookingDetails.toLng);
        } else {//IF DROP OFF LOCATION IS EMPTY
            // For company type 2 the destination is the chosen collection center, mirroring the
            // origin handling for type 3.
            if (userInfo.response.user_info.company_type == 2) {
                toPlaceId = c_placeID;
                params.put("d_placeid", c_placeID == null ? "" : c_placeID);

                params.put("t_city", toCity == null ? "" : toCity);
                bookingDetails.toCity = toCity == null ? "" : toCity;
                params.put("to_lat", c_address_latitude);
                params.put("to_long", c_address_longitude);

                bookingDetails.toLat = c_address_latitude;
                bookingDetails.toLng = c_address_longitude;

            } else {
                params.put("d_placeid", toPlaceId == null ? "" : toPlaceId);
                params.put("t_city", toCity == null ? "" : toCity);
                params.put("to_lat", String.valueOf(toLat));
                params.put("to_long", String.valueOf(toLng));

                bookingDetails.toLat = String.valueOf(toLat);
                bookingDetails.toLng = String.valueOf(toLng);
                bookingDetails.toCity = toCity == null ? "" : toCity;
            }
        }

        // County ids are sent only when counties are shown, and -1 becomes "". For example,
        // selectedCollectionCounty 2 sends the id of mCountyList.get(2).
        if (shouldShowCounty) {
            params.put("from_county_id", selectedCollectionCounty == -1 ? "" : String.valueOf(mCountyList.get(selectedCollectionCounty).getCountyId()));
            params.put("to_county_id", selectedDeliveryCounty == -1 ? "" : String.valueOf(mCountyList.get(selectedDeliveryCounty).getCountyId()));
        }

        params.put("from_post_code", fromPostCode == null ? "" : fromPostCode);
        params.put("to_post_code", toPostCode == null ? "" : toPostCode);
        params.put("c_email", editCustomerEmail.getText().toString());


        // The local variable shadows the field, so this.customFields is the list that is filled.
        // It is sent as a JSON array of (id, type, answer) and reused for bookingDetails on
        // success.
        if (mAdapterCustomForm != null && !CollectionUtils.isEmpty(mAdapterCustomForm.getmList())) {
            customFields.clear();
            List<CustomFormFieldsResponse.ResponseBean.GetFormBuilderFieldsInfoBean> mList = mAdapterCustomForm.getmList();

            for (CustomFormFieldsResponse.ResponseBean.GetFormBuilderFieldsInfoBean info : mList) {

                CustomFormFieldsResponse.CustomFields customFields = new CustomFormFieldsResponse.CustomFields(info.getId(), info.getType(), info.getAnswer());
                this.customFields.add(customFields);
            }
            params.put("form_builder_fields_info", new Gson().toJson(customFields));
        }

        // is_return_job is sent only while the checkbox is visible, so a hidden checkbox, for
        // example on a multi-leg job, sends no value at all.
        if (chkReturnJob.getVisibility() == View.VISIBLE) {
            params.put("is_return_job", chkReturnJob.isChecked() ? "1" : "0");
        }

        // Center name and the center-side address label text are taken for company types 2 and 3;
        // type 1 sends no center_name.
        if (userInfo.response.user_info.company_type == 2) {
            params.put("center_name", c_centerName);
            bookingDetails.center_name = c_centerName;
            bookingDetails.toAddress = txtDeliveryAdrs.getText().toString();
        } else if (userInfo.response.user_info.company_type == 3) {
            params.put("center_name", d_centerName);
            bookingDetails.center_name = d_centerName;
            bookingDetails.fromAddress = txtcollectionAddress.getText().toString();
        }
        params.put("collection_center_id", c_center_ID);
        params.put("distribution_center_id", d_center_ID);
        ServerAccess.getResponse(act, "calculate_price", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(@NonNull String response) {
                calculatePriceModel = new CalculatePriceModel().response(response);
                // Insufficient credits block the job with an alert unless the priority is the
                // scheduled one, "3", in which case the flow goes on to the price screen.
                if (calculatePriceModel.getResponse().getCode() == 200) {
                    if ((calculatePriceModel.getResponse().getJobprice_info().getInsufficient_credits() == 1)
                            && !"3".equalsIgnoreCase(bookingDetails.selectedPriorityId)) {
                        CommonUtilities.showAlertDialog(act, calculatePriceModel.getResponse().getJobprice_info().getInsufficient_credits_msg(), false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    } else {

                        if (chkReturnJob.getVisibility() == View.VISIBLE) {
                            bookingDetails.returnJob = chkReturnJob.isChecked() ? "1" : "0";
                        }
                        bookingDetails.user_id = calculatePriceModel.getResponse().getJobprice_info().getUser_id();
                        bookingDetails.c_type = calculatePriceModel.getResponse().getJobprice_info().getC_type();
                        bookingDetails.crd_icon = calculatePriceModel.getResponse().getJobprice_info().getCrd_icon();
                        bookingDetails.crd_num = calculatePriceModel.getResponse().getJobprice_info().getCrd_num();
                        // County ids and names go into the booking only for sides with a real
                        // selection; -1 leaves any earlier values in bookingDetails untouched.
                        if (selectedCollectionCounty != -1) {
                            bookingDetails.fromCountyId = String.valueOf(mCountyList.get(selectedCollectionCounty).getCountyId());
                            bookingDetails.fromCountyName = strCollectionCounty;
                        }

                        if (selectedDeliveryCounty != -1) {
                            bookingDetails.toCountyId = String.valueOf(mCountyList.get(selectedDeliveryCounty).getCountyId());
                            bookingDetails.toCountyName = strDeliveryCounty;
                        }

                        bookingDetails.fromPostCode = fromPostCode;
                        bookingDetails.toPostCode = toPostCode;
                        // The "from" phone fields take the distribution center's details and the
                        // "to" fields the collection center's. This matches call_calculate_price,
                        // where a distribution center is the origin for type 3 and a collection
                        // center the destination for type 2.
                        bookingDetails.from_phone_code = dist_phone_code;
                        bookingDetails.to_phone_code = collection_phone_code;
                        bookingDetails.from_phone_no = dist_phone_no;
                        bookingDetails.to_phone_no = collection_phone_no;
                        bookingDetails.c_email = editCustomerEmail.getText().toString();
                        if (!CollectionUtils.isEmpty(customFields)) {
                            bookingDetails.formBuilderFieldsInfo.clear();
                            bookingDetails.formBuilderFieldsInfo.addAll(customFields);
                        }
                        bookingDetails.c_center_ID = c_center_ID;
                        bookingDetails.d_center_ID = d_center_ID;
                        bookingDetails.is_corporate = calculatePriceModel.getResponse().getJobprice_info().getCustomer_info().getIs_corporate();
                        bookingDetails.cod_customer_type = calculatePriceModel.getResponse().getJobprice_info().getCustomer_info().getCod_customer_type();
                        bookingDetails.cod_amount = cod_amount;
                        bookingDetails.cod_collect_type = cod_collect_type;
                        // The completed booking is saved as JSON in "pref_job_details".
                        String gdt_pref_job_details = gson.toJson(bookingDetails);
                        CommonUtilities.setPreference(act, "pref_job_details", gdt_pref_job_details);

                        Float total_amount = Float.parseFloat(calculatePriceModel.getResponse().getJobprice_info().getTotal_amount());
                        double TotalAmount = calculatePriceModel.getResponse().getJobprice_info().getTotal_used_credits();

                        Intent yo = new Intent(act, Activity_Price_Job.class);
                        yo.putExtra("distance", calculatePriceModel.getResponse().getJobprice_info().getDistance());
                        // Html.fromHtml decodes the server's currency string, which may contain
                        // HTML entities, before it is joined with each amount.
                        yo.putExtra("vat", Html.fromHtml(calculatePriceModel.getResponse().getJobprice_info().getCurrency()) + " " + calculatePriceModel.getResponse().getJobprice_info().getVat_amount());
                        yo.putExtra("vatPer", calculatePriceModel.getResponse().getJobprice_info().getVat());
                        yo.putExtra("netAmmount", Html.fromHtml(calculatePriceModel.getResponse().getJobprice_info().getCurrency()) + " " + calculatePriceModel.getResponse().getJobprice_info().getNet_amount());
                        yo.putExtra("total", Html.fromHtml(calculatePriceModel.getResponse().getJobprice_info().getCurrency()) + " " + calculatePriceModel.getResponse().getJobprice_info().getTotal_amount());
                        yo.putExtra("vatAcronym", calculatePriceModel.getResponse().getJobprice_info().getVat_acronym());
                        yo.putExtra("crd_secret", calculatePriceModel.getResponse().getJobprice_info().getCrd_secret());
                        yo.putExtra("currency", Html.fromHtml(calculatePriceModel.getResponse().getJobprice_info().getCurrency()).toString());
                        yo.putExtra("additional_amount", calculatePriceModel.getResponse().getJobprice_info().getAdditional_amount());
                        yo.putExtra("price_details", response);
                        yo.putExtra("freeOperation", "" + bookingDetails.freeOperation);
                        // When credits were used, both amounts are formatted to two decimals, so
                        // 12.5 becomes "12.50". Otherwise both are sent as the currency followed
                        // by "0" with no space.
                        if (calculatePriceModel.getResponse().getJobprice_info().getTotal_used_credits() != 0.0) {
                            yo.putExtra("AvailableCredit", Html.fromHtml(calculatePriceModel.getResponse().getJobprice_info().getCurrency()) + " " + String.format("%.02f", calculatePriceModel.getResponse().getJobprice_info().getTotal_used_credits()));
                            yo.putExtra("TobePaid", Html.fromHtml(calculatePriceModel.getResponse().getJobprice_info().getCurrency()) + " " + String.format("%.02f", calculatePriceModel.getResponse().getJobprice_info().getTotal_used_card()));
                        } else {
                            yo.putExtra("AvailableCredit", Html.fromHtml(calculatePriceModel.getResponse().getJobprice_info().getCurrency()) + "0");
                            yo.putExtra("TobePaid", Html.fromHtml(calculatePriceModel.getResponse().getJobprice_info().getCurrency()) + "0");
                        }
                        if (TotalAmount != 0.0) {
                            yo.putExtra("creditDisplayOrNot", "yes");
                        } else {
                            yo.putExtra("creditDisplayOrNot", "No");
                        }
                        startActivityForResult(yo, RC_PRICE);
                    }


                } else {
                    CommonUtilities.ShowCustomToast(act, calculatePriceModel.getResponse().getMsg());

                }
            }

            @Override
            public void onError(@NonNull String msg) {
            }
        });

    }

    /**
     * First step of the setup chain. It builds the priority and vehicle lists and adapters,
     * presets the first priority and fills counties behind the placeholder.
     * callGetFormBuilderFields runs after both 200 and non-200 replies; only a transport error
     * stops the chain.
     */
    public void call_JobSelection() {
        HashMap<String, String> params = new HashMap<>();
        ServerAccess.getResponse(act, "job_selections", params, false, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(@NonNull String response) {
                jobSelectionModel = new JobSelectionModel().response(response);
                if (jobSelectionModel.response.code == 200) {
                    for (int i = 0; i < jobSelectionModel.response.jobselection_info.pr_types.size(); i++) {
                        PriorityDetail priorityDetail = new PriorityDetail(jobSelectionModel.response.jobselection_info.pr_types.get(i).cpr_id,
                                jobSelectionModel.response.jobselection_info.pr_types.get(i).cpr_nm, "");
                        // Records which row is the scheduled priority, cpr_id "3". If none exists,
                        // scheduleJobPosition stays 0, and if several do, the last one wins.
                        if (jobSelectionModel.response.jobselection_info.pr_types.get(i).cpr_id.equals("3")) {
                            scheduleJobPosition = i;
                        }
                        priorityList.add(priorityDetail);
                    }
                    for (int i = 0; i < jobSelectionModel.response.jobselection_info.v_types.size(); i++) {
                        VehicleList.add(jobSelectionModel.response.jobselection_info.v_types.get(i).vehicle_name);
                        VehicleListDimention.add(jobSelectionModel.response.jobselection_info.v_types.get(i).dimension);
                    }
                    vehicleListAdapter = new VehicleListAdapter(act, VehicleList, VehicleListDimention, listenerVehicle);
                    recycler_viewVehicle.setAdapter(vehicleListAdapter);

                    priorityListAdapter = new PriorityListAdapter(act, priorityList, listenerPriority, listenerCancel);
                    recycler_viewPriority.setAdapter(priorityListAdapter);
                    if (jobSelectionModel.response.jobselection_info.pr_types.size() > 0) {
                        selectedPriorityId = jobSelectionModel.response.jobselection_info.pr_types.get(0).cpr_id;
                        bookingDetails.selectedPriorityId = jobSelectionModel.response.jobselection_info.pr_types.get(0).cpr_id;
                    }
                    // The placeholder goes in first, so spinner positions line up with
                    // mCountyList. countyNameList is rebuilt from the full list, placeholder
                    // included, in the same order.
                    if (shouldShowCounty && jobSelectionModel.response.jobselection_info.countyLis != null) {
                        mCountyList.clear();
                        countyNameList.clear();
                        mCountyList.add(new JobSelectionModel.County("your area"));
                        mCountyList.addAll(jobSelectionModel.response.jobselection_info.countyLis);
                        mAdapter.notifyDataSetChanged();
                        for (JobSelectionModel.County county : mCountyList) {
                            countyNameList.add(county.getCountyName().toLowerCase().replace(" ", ""));
                        }
                    }
                    bookingDetails.freeOperation = userInfo.response.user_info.free_operation;
                    freeOperation = userInfo.response.user_info.free_operation;

                } else {
                    CommonUtilities.ShowCustomToast(act, jobSelectionModel.response.msg);

                }
                callGetFormBuilderFields();
            }

            @Override
            public void onError(String error) {
                // On error the loader closes and setup stops, so the form fields and centers are
                // not loaded.
                dialog.dismiss();

            }
        });

    }


    /**
     * In case of edit job passing JobId
     */
    private void callGetFormBuilderFields() {
        // The loader is dismissed only if the activity is still alive and it is still showing. The
        // custom-form adapter is created only when the server returns at least one field, and the
        // raw response is cached in "filed_data" for lookup-time option restore. Company types 2
        // and 3 then load their centers, and every other type goes straight to callSetData.
        Map<String, String> params = new HashMap<>();
        if (editJobData != null) {
            params.put("job_id", editJobData.response.get_job_data_info.jobId);
        }
        ServerAccess.getResponse(act, "get_form_builder_fields", params, false, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                if (!act.isFinishing() && dialog.isShowing()) {
                    dialog.dismiss();
                }
                mResponse = new Gson().fromJson(response, CustomFormFieldsResponse.class);

                if (mResponse.getResponse().getCode() == 200) {

                    if (!CollectionUtils.isEmpty(mResponse.getResponse().getGetFormBuilderFieldsInfo())) {

                        mAdapterCustomForm = new CustomFormAdapter(act, mClickListener, mResponse.getResponse().getGetFormBuilderFieldsInfo(), freeOperation, editJobData != null);
                        recyclerCustomFields.setAdapter(mAdapterCustomForm);
                        CommonUtilities.setPreference(act, "filed_data", response);

                    }
                } else {
                    CommonUtilities.ShowCustomToast(act, mResponse.getResponse().getMsg());

                }

                if (userInfo.response.user_info.company_type == 2) {
                    callServiceForGetCollectionDistributionCenters("get_company_collection_centers");
                } else if (userInfo.response.user_info.company_type == 3) {
                    callServiceForGetCollectionDistributionCenters("get_company_distribution_centers");
                } else {
                    callSetData();
                }

            }

            @Override
            public void onError(String error) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Loads collection centers for type 2 or distribution centers for type 3 so edit data can be
     * matched by center id. Both success and error go on to callSetData, and on error the center
     * list stays null.
     */
    private void callServiceForGetCollectionDistributionCenters(String serviceName) {
        HashMap<String, String> params = new HashMap<>();
        ServerAccess.getResponse(act, serviceName, params, false, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {

                if (userInfo.response.user_info.company_type == 2) {
                    CollDistModel modelData;
                    modelData = new Gson().fromJson(response, CollDistModel.class);
                    if (modelData.getResponse().getCode() == 200) {
                        collectionCenters = modelData.getResponse().getCollection_centers_info();
                    }
                } else if (userInfo.response.user_info.company_type == 3) {
                    DistributionInfo distModelData;
                    distModelData = new Gson().fromJson(response, DistributionInfo.class);
                    if (distModelData.getResponse().getCode() == 200) {
                        distributionCenters = distModelData.getResponse().getDistribution_centers_info();
                    }
                }
                callSetData();
            }

            @Override
            public void onError(String error) {
                callSetData();
            }
        });
    }

    /**
     * Final setup step, active only in edit mode. Customer selection is locked, the job info is
     * saved as "current_template_info", and setAllData fills the form.
     */
    private void callSetData() {
        if (editJobData != null) {
            txtcustomerlookup.setEnabled(false);
            editCustomerEmail.setEnabled(false);
            CommonUtilities.setPreference(act, "current_template_info", new Gson().toJson(editJobData.response.get_job_data_info));
            setAllData(editJobData.response.get_job_data_info);
        }
    }

    private void setFont() {
        CommonUtilities.setFontFamily(act, edtFromAddress, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, editCustomerEmail, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, edtToAddress, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtCouriertype, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtPriority, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtCollectionAddress, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtEmailAddress, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtDeliveryAddress, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtCollectionCounty, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtDeliveryCounty, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, chkReturnJob, "Roboto-Medium.ttf");
    }

    /**
     * Callback types used by the vehicle and priority adapters, the schedule dialog and the
     * customer list; each is implemented in onCreateView or showSelectCustomerDialog.
     */
    public interface OnEventListenerVehicle {
        void ClickEvent(View v);
    }

    public interface OnEventListenerPriority {
        void ClickEvent(View v, int position);
    }

    public interface OnCancelSchedule {
        void ClickEvent(int position);
    }

    public interface OnScheduleDialogListener {
        void buttonClick(int id, Calendar selectedDate, GenerateToken.ScheduleMode scheduleMode);
    }

    /**
     * Reverse-geocodes to the first result and returns its locality, which may be null, or "" if
     * there is no result. Mode 1 also stores the address line as the pickup address and mode 2 as
     * the delivery address; mode 0 only returns the locality. Geocoder IOExceptions are passed to
     * the caller.
     */
    public String getCityNameByCoordinates(double lat, double lon, int i) throws IOException {
        List<Address> addresses = mGeocoder.getFromLocation(lat, lon, 1);
        if (addresses != null && addresses.size() > 0) {
            if (i == 1) {
                bookingDetails.fromAddress = addresses.get(0).getAddressLine(0);
            } else if (i == 2) {
                bookingDetails.toAddress = addresses.get(0).getAddressLine(0);
            }

            return addresses.get(0).getLocality();
        }
        return "";
    }

    @Override
    public void onStart() {
        super.onStart();

        // The screen view is reported only when the application's tracker is available.
        if (((MyApplication) getActivity().getApplication()).getDefaultTracker() != null) {
            ((MyApplication) getActivity().getApplication()).getDefaultTracker().setScreenName("New Job Screen");
            ((MyApplication) getActivity().getApplication()).getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Applies a map-screen result. The first listed county that matches is selected, or the
     * placeholder if none does. The postcode is stored for the side in whichEdit. The address,
     * coordinates and reverse-geocoded city go to the side named by type, where "PickUp" means
     * collection and anything else means delivery.
     */
    private void callForGetPlaceId(double lat, double lng, String type, String add, List<String> countyLis, String postCode) {

        if (shouldShowCounty) {
            if (!CollectionUtils.isEmpty(countyLis)) {
                boolean isCountyFound = false;
                for (String cLis : countyLis) {
                    String countyName = cLis.toLowerCase().replace(" ", "");
                    if (countyNameList.contains(countyName)) {
                        int pos = countyNameList.indexOf(countyName);
                        setCountyField(cLis, pos);
                        isCountyFound = true;
                        break;
                    }
                }
                if (!isCountyFound) {
                    setCountyField("", 0);
                }
            } else {
                setCountyField("", 0);
            }
        }
        setPostalCode(postCode);
        if (type.equalsIgnoreCase("PickUp")) {
            // Clearing the Place and the place ids makes call_calculate_price send these raw
            // coordinates with an empty place id instead of any earlier autocomplete result.
            pickUpLocation = null;
            CommonUtilities.hideSoftKeyboard(act);
            edtFromAddress.setText(add);
            fromTextisEmpty = false;

            fromLat = lat;
            fromLng = lng;
            fromPlaceId = null;
            bookingDetails.fromPlaceId = null;
            Log.e("TAG", "latitude:-- " + fromLat + ", Longitude:- " + fromLng);
            pickUpLatLng = new LatLng(fromLat, fromLng);

            try {
                fromCity = getCityNameByCoordinates(fromLat, fromLng, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {

            dropOffLocation = null;
            CommonUtilities.hideSoftKeyboard(act);
            edtToAddress.setText(add);
            toTextisEmpty = false;
            toLat = lat;
            toLng = lng;
            toPlaceId = null;
            bookingDetails.toPlaceId = null;
            Log.e("TAG", "latitude:-- " + toLat + ", Longitude:- " + toLng);
            dropOffLatLng = new LatLng(toLat, toLng);
            try {
                toCity = getCityNameByCoordinates(toLat, toLng, 2);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the center picker. "Collection" fills the c_ fields and shows the address in the
        // delivery-side label, used by company type 2. "Distribution" fills the d_ fields and
        // shows it in the collection-side label, used by type 3. Each value is replaced only if
        // its extra is present.
        if ((requestCode == RC_SCHEDULE_JOB) & (resultCode == Activity.RESULT_OK)) {
            CommonUtilities.hideSoftKeyboard(act);
            editCustomerEmail.clearFocus();
            if (data.hasExtra("collDist") && Objects.requireNonNull(data.getStringExtra("collDist")).equalsIgnoreCase("Collection")) {
                if (data.hasExtra("address_place_id"))
                    c_placeID = data.getStringExtra("address_place_id");
                if (data.hasExtra("address_longitude"))
                    c_address_longitude = data.getStringExtra("address_longitude");
                if (data.hasExtra("address_latitude"))
                    c_address_latitude = data.getStringExtra("address_latitude");

                if (data.hasExtra("center_name"))
                    c_centerName = data.getStringExtra("center_name");
                if (data.hasExtra("center_id"))
                    c_center_ID = data.getStringExtra("center_id");
                if (data.hasExtra("center_address")) {
                    c_address = data.getStringExtra("center_address");
                    CommonUtilities.hideKeyboard(act);
                    txtDeliveryAdrs.setText(c_address);

                }
                if (data.hasExtra("center_phone_code")) {
                    collection_phone_code = data.getStringExtra("center_phone_code");

                }
                if (data.hasExtra("center_phone_no")) {
                    collection_phone_no = data.getStringExtra("center_phone_no");
                }
            } else if (data.hasExtra("collDist") && Objects.requireNonNull(data.getStringExtra("collDist")).equalsIgnoreCase("Distribution")) {
                if (data.hasExtra("address_place_id"))
                    d_placeID = data.getStringExtra("address_place_id");
                if (data.hasExtra("address_longitude"))
                    d_address_longitude = data.getStringExtra("address_longitude");
                if (data.hasExtra("address_latitude"))
                    d_address_latitude = data.getStringExtra("address_latitude");

                if (data.hasExtra("center_name"))
                    d_centerName = data.getStringExtra("center_name");
                if (data.hasExtra("center_id"))
                    d_center_ID = data.getStringExtra("center_id");
                if (data.hasExtra("center_address")) {
                    d_address = data.getStringExtra("center_address");
                    CommonUtilities.hideKeyboard(act);
                    txtcollectionAddress.setText(d_address);
                }
                if (data.hasExtra("center_phone_code"))
                    dist_phone_code = data.getStringExtra("center_phone_code");
                if (data.hasExtra("center_phone_no"))
                    dist_phone_no = data.getStringExtra("center_phone_no");
            }
        } else if ((requestCode == RC_PRICE) & (resultCode == Activity.RESULT_OK)) {
            act.setResult(Activity.RESULT_OK);
            act.onBackPressed();
        }


    }

    /**
     * Pre-fills the form from an existing job. Coordinates, ids, priority, vehicle, counties,
     * custom answers and the matching center are restored, and unknown priority or vehicle ids
     * fall back to the first option.
     */
    private void setAllData(JobTemplateModel.GetTemplateInfo dataBean) {
        // && binds before ||, so the return checkbox is locked when the job is a return with
        // "J_Status" "6", or when its return job has started.
        if (dataBean.is_return == 1 && "6".equals(CommonUtilities.getPreference(act, "J_Status")) || dataBean.return_job_started == 1) {
            chkReturnJob.setEnabled(false);
        }
        if (dataBean.is_multileg == 1) {
            chkReturnJob.setVisibility(View.GONE);
        }
        cod_amount = dataBean.cod_amount;
        cod_collect_type = dataBean.cod_collect_type;
        editCustomerEmail.setText(dataBean.email);
        bookingDetails.fromAddress = dataBean.o_addr;
        bookingDetails.fromLat = dataBean.fr_lat;
        bookingDetails.fromLng = dataBean.fr_long;
        bookingDetails.fromPlaceId = dataBean.o_placeid;
        bookingDetails.fromCity = dataBean.f_city;
        bookingDetails.toAddress = dataBean.d_addr;
        bookingDetails.toLat = dataBean.to_lat;
        bookingDetails.toLng = dataBean.to_long;
        bookingDetails.toPlaceId = dataBean.d_placeid;
        bookingDetails.toCity = dataBean.t_city;
        // Coordinates arrive as strings and are parsed here, so null or non-numeric values throw
        // NumberFormatException.
        fromLat = Double.parseDouble(dataBean.fr_lat);
        fromLng = Double.parseDouble(dataBean.fr_long);
        toLat = Double.parseDouble(dataBean.to_lat);
        toLng = Double.parseDouble(dataBean.to_long);
        fromPlaceId = dataBean.o_placeid;
        toPlaceId = dataBean.d_placeid;
        pickUpLatLng = new LatLng(fromLat, fromLng);
        dropOffLatLng = new LatLng(toLat, toLng);

        int pos = getPositionById(dataBean.priority);
        if (pos == -1) {
            selectedPriorityId = jobSelectionModel.response.jobselection_info.pr_types.get(0).cpr_id;
            bookingDetails.selectedPriorityId = jobSelectionModel.response.jobselection_info.pr_types.get(0).cpr_id;
            priorityListAdapter.selectedPosition = 0;
        } else {
            selectedPriorityId = dataBean.priority;
            bookingDetails.selectedPriorityId = dataBean.priority;
            priorityListAdapter.selectedPosition = pos;
        }
        priorityListAdapter.notifyDataSetChanged();
        int vpos = getVehiclePositionById(dataBean.v_id);

        if (vpos == -1) {
            selectedVehicleId = jobSelectionModel.response.jobselection_info.v_types.get(0).vehicle_id;
            bookingDetails.selectedVehicleId = jobSelectionModel.response.jobselection_info.v_types.get(0).vehicle_id;
            vehicleListAdapter.selectedPosition = 0;
        } else {
            selectedVehicleId = dataBean.v_id;
            bookingDetails.selectedVehicleId = dataBean.v_id;
            vehicleListAdapter.selectedPosition = vpos;
        }
        vehicleListAdapter.notifyDataSetChanged();
        edtFromAddress.setText(dataBean.o_addr);
        edtToAddress.setText(dataBean.d_addr);
        fromTextisEmpty = false;
        toTextisEmpty = false;
        fromPostCode = dataBean.from_postal_code;
        toPostCode = dataBean.to_postal_code;
        chkReturnJob.setChecked(dataBean.is_return == 1);

        // The county display is reset first. Then each side whose stored county id matches an
        // entry in mCountyList is selected, so an id not in the list leaves that side on the
        // placeholder.
        if (shouldShowCounty) {
            setCountyField("", 0);
        }
        for (JobSelectionModel.County countyData : mCountyList) {

            if (!TextUtils.isEmpty(dataBean.from_county_id) && countyData.getCountyId() == Integer.valueOf(dataBean.from_county_id)) {
                selectedCollectionCounty = mCountyList.indexOf(countyData);
                strCollectionCounty = countyData.getCountyName();
                spnCollectionCounty.setSelection(selectedCollectionCounty);
            }
            if (!TextUtils.isEmpty(dataBean.to_county_id) && countyData.getCountyId() == Integer.valueOf(dataBean.to_county_id)) {
                selectedDeliveryCounty = mCountyList.indexOf(countyData);
                strDeliveryCounty = countyData.getCountyName();
                spnDeliveryCounty.setSelection(selectedDeliveryCounty);
            }
        }

        if (shouldShowCounty) {
            spnCollectionCounty.setVisibility(View.VISIBLE);
            txtCollectionCounty.setVisibility(View.VISIBLE);
            spnDeliveryCounty.setVisibility(View.VISIBLE);
            txtDeliveryCounty.setVisibility(View.VISIBLE);
        }

        // Every answer is blanked, then filled from customFormData by matching field id, first
        // match only. Type "2" fields also get the value set, besides the answer.
        if (mAdapterCustomForm != null && !CollectionUtils.isEmpty(mAdapterCustomForm.getmList())) {
            for (CustomFormFieldsResponse.ResponseBean.GetFormBuilderFieldsInfoBean mFieldBesInfo : mAdapterCustomForm.getmList()) {
                mFieldBesInfo.setAnswer("");
                if (dataBean.customFormData != null && !CollectionUtils.isEmpty(mAdapterCustomForm.getmList())) {
                    for (JobTemplateModel.CustomFormData data : dataBean.customFormData) {
                        if (data.fieldId.equals(mFieldBesInfo.getId())) {
                            mFieldBesInfo.setAnswer(data.fieldValue);
                            if (mFieldBesInfo.getType().equals(String.valueOf(2))) {
                                mFieldBesInfo.setValue(data.fieldValue);
                            }
                            break;
                        }
                    }
                }
            }
            mAdapterCustomForm.notifyDataSetChanged();
        }

        // Matches the job's center id against the loaded centers. The first match fills the same
        // fields as a picker result, and no match leaves them at their defaults.
        if (userInfo.response.user_info.company_type == 2 && collectionCenters != null) {
            for (CollDistModel.ResponseBean.CollectionCentersInfoBean dataBean2 : collectionCenters) {
                if (dataBean2.getCenter_id().equals(dataBean.collection_center_id)) {
                    c_placeID = dataBean2.getAddress_place_id();
                    c_address_longitude = dataBean2.getAddress_longitude();
                    c_address_latitude = dataBean2.getAddress_latitude();

                    c_centerName = dataBean2.getCenter_name();
                    c_center_ID = dataBean2.getCenter_id();
                    c_address = dataBean2.getCenter_address();
                    collection_phone_code = dataBean2.getCenter_phone_code();
                    collection_phone_no = dataBean2.getCenter_phone_no();
                    CommonUtilities.hideKeyboard(act);
                    txtDeliveryAdrs.setText(c_address);
                    break;
                }
            }

        } else if (userInfo.response.user_info.company_type == 3 && distributionCenters != null) {
            for (DistributionInfo.ResponseBean.DistributionCentersInfoBean dataBean2 : distributionCenters) {
                if (dataBean2.getCenter_id().equals(dataBean.distribution_center_id)) {
                    d_placeID = dataBean2.getAddress_place_id();
                    d_address_longitude = dataBean2.getAddress_longitude();
                    d_address_latitude = dataBean2.getAddress_latitude();
                    d_centerName = dataBean2.getCenter_name();
                    d_center_ID = dataBean2.getCenter_id();
                    d_address = dataBean2.getCenter_address();
                    dist_phone_code = dataBean2.getCenter_phone_code();
                    dist_phone_no = dataBean2.getCenter_phone_no();
                    CommonUtilities.hideKeyboard(act);
                    txtcollectionAddress.setText(d_address);
                    break;
                }
            }
        }

    }

    /**
     * Returns the index of the first vehicle whose id matches, ignoring case, or -1 when none
     * does; setAllData then falls back to index 0.
     */
    private int getVehiclePositionById(String v_id) {
        List<JobSelectionModel.V_types> list = jobSelectionModel.response.jobselection_info.v_types;
        for (JobSelectionModel.V_types data : list) {
            if (data.vehicle_id.equalsIgnoreCase(v_id)) {
                return list.indexOf(data);
            }
        }


        return -1;
    }

    /**
     * Priority equivalent of getVehiclePositionById: first case-insensitive cpr_id match, or -1.
     */
    private int getPositionById(String cpr_id) {
        List<JobSelectionModel.Pr_types> pr_types = jobSelectionModel.response.jobselection_info.pr_types;
        for (JobSelectionModel.Pr_types data : pr_types) {
            if (data.cpr_id.equalsIgnoreCase(cpr_id)) {
                return pr_types.indexOf(data);
            }
        }


        return -1;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears every item inflated into the shared options menu, so this screen shows no menu
        // items.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
