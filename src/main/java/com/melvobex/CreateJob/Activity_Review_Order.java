/*
 * Final review screen for a courier job: it fills pickup and delivery contact fields from a
 * booking saved under the "pref_job_details" preference, or from a template saved under
 * "current_template_info", validates them, then posts the job to the "create_job" or "edit_job"
 * endpoint. When a new card must be charged, control runs validateMethod, creditCard,
 * getStripeToken (which creates a Stripe PaymentMethod), confirmSetUpIntent, then
 * onActivityResult, which calls call_create_job with the RSA-encrypted payment method id. A server
 * reply with flag 2 starts Stripe's next payment action, and its result comes back through
 * onActivityResult to call call_create_job again with the payment intent id. The handlers and
 * Stripe callbacks share paymentMethod, st_id, the selected country-code positions, mList,
 * lastStripeToken and the current stripe instance.
 */
package com.melvobex.CreateJob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.SetupIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.ConfirmSetupIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.SetupIntent;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.CardInputWidget;
import com.melvobex.Adapter.CCodeSpinnerAdapter;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.DecimalDigitsInputFilter;
import com.melvobex.Config.Dialog;
import com.melvobex.Config.MCrypt;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.Models.BookingDetails;
import com.melvobex.Models.CalculatePriceModel;
import com.melvobex.Models.CardSecret;
import com.melvobex.Models.CountryCode;
import com.melvobex.Models.JobTemplateModel;
import com.melvobex.Models.SuccessJobModel;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnTouchListener only so that touching either country-code spinner hides the keyboard;
 * onTouch returns false so the spinner still opens its list.
 */
public class Activity_Review_Order extends AppCompatActivity implements View.OnTouchListener {

    TextView txtPickup;
    TextView txtDelivery;
    TextView txtPayment;
    TextView txtChk;
    TextView txtSubmitPickupAccept;
    TextView txtPickupAddress;
    TextView txtDeliveryAddress;
    /**
     * Intent extra key for the price-calculation JSON. setCreditTextVisibility parses it into
     * calculatePriceModel, and validateMethod reads that model after the field checks pass, so
     * callers must supply this extra.
     */
    public static final String EXTRA_PRICE_DETAIL = "price_detail";
    ImageView back;
    TextView pageTitle;
    ImageView pageImage;
    EditText edtSavdCardtxt;
    EditText edtToName;
    EditText edtToMobile;
    EditText edtFromMobile;
    EditText edtFromName;
    EditText edtToReferance;
    EditText edtCollectionNotes;
    EditText edtDeliveryNotes;
    LinearLayout LayoutPayment;
    LinearLayout linearPayviacard;
    Activity act;
    CheckBox chkRemembercard;
    ImageView btnUseAnotherCard;
    ImageView cardImage;
    LinearLayout LayoutSavedCard;
    Gson gson;
    /**
     * Progress dialog shown non-cancelable while a card is processed; it is dismissed on a
     * createPaymentMethod error or when any activity result arrives.
     */
    Dialog cardDialog;
    MCrypt aesCrypt;
    /**
     * Starts as an empty BookingDetails and is replaced when "pref_job_details" holds JSON. It
     * supplies addresses, ids, the saved card hint, cash-on-delivery settings and schedule fields
     * for the request.
     */
    BookingDetails bookingDetails;
    AppCompatTextView btnBookCourier;
    Toolbar toolbar;
    LinearLayout llCard;
    LinearLayout paymentTitle;
    SuccessJobModel successJobModel;
    LinearLayout layoutPickup;
    LinearLayout layoutDilivery;
    LinearLayout LayoutNewCard;
    LinearLayout layoutCheckbox;
    private Spinner spnCCodeFrom;
    EditText edtEmail;
    private Spinner spnCCodeTo;
    private UserInfo userInfo;
    private CCodeSpinnerAdapter mAdapter;
    /**
     * True only when the "show_county" preference is exactly "1"; call_create_job then adds
     * from_county_id and to_county_id.
     */
    private boolean shouldShowCounty;
    /**
     * Client secret used by confirmSetUpIntent. It comes from the "crd_secret" extra and is
     * overwritten by getNewCardSecret after a flag-2 server reply.
     */
    private String creditSecret;
    /**
     * Only the value "yes" (any case) makes setCreditTextVisibility show the available-credit and
     * payment-due lines.
     */
    private String creditDislpayOrNot = "";
    private TextView txtPaymentDue;
    private TextView txtAvailableCredits;
    private TextView txtCod;
    private RadioButton rbDrop;
    private RadioButton rbPickUp;
    private RadioButton rbCredit;
    private RadioGroup radioCod;
    private CalculatePriceModel calculatePriceModel;
    private EditText edtCollectionAmt;
    private View viewCod;
    private TextView lblCashToBe;
    /**
     * Country codes shared by both spinners through mAdapter. Index 0 is the "C Code" placeholder
     * with an empty code, so a selected position of 0 or -1 means no code was chosen.
     */
    private final List<CountryCode.CountryPhoneCodes> mList = new ArrayList<>();
    /**
     * -1 until a spinner selection or code lookup sets it; validateMethod rejects any value <= 0,
     * and call_create_job indexes mList with it.
     */
    private int selectedPositionFrom = -1;
    private int selectedPositionTo = -1;
    /**
     * "1" when pay-via-card is chosen, "2" for cash payment or mark-as-paid, "3" for pay-later;
     * stays "" until one is set, and is sent as payment_method.
     */
    private String paymentMethod = "";
    /**
     * Set when the job is paid wholly from credits (card share 0); validateMethod then submits
     * without asking for card details.
     */
    private boolean payViaCreditsOnly;

    /**
     * Binds views, loads the logged-in user and the saved booking from preferences, adapts the
     * form to the company type, wires listeners, then sets up Stripe and starts the country-code
     * request. setData runs before the listeners are attached, so its own radio changes don't fire
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_order);
        act = this;
        // The "U_Info" preference must hold the user JSON; later code reads
        // userInfo.response.user_info directly.
        String preference = CommonUtilities.getPreference(act, "U_Info");

        userInfo = new UserInfo().response(preference);
        txtCod = findViewById(R.id.txtCod);
        viewCod = findViewById(R.id.viewCod);

        edtCollectionAmt = findViewById(R.id.edtCollectionAmt);
        lblCashToBe = findViewById(R.id.lblCashToBe);

        radioCod = findViewById(R.id.radioCod);
        rbDrop = findViewById(R.id.rbDrop);
        rbCredit = findViewById(R.id.rbCredit);
        rbPickUp = findViewById(R.id.rbPickUp);

        cardInput = findViewById(R.id.cardInput);
        txtAvailableCredits = findViewById(R.id.txtAvailableCredits);
        txtPaymentDue = findViewById(R.id.txtPaymentDue);
        edtEmail = findViewById(R.id.edtEmail);

        layoutCheckbox = findViewById(R.id.layoutCheckbox);
        txtSubmitPickupAccept = findViewById(R.id.txtSubmitPickupAccept);
        btnBookCourier = findViewById(R.id.btnBookCourier);

        btnUseAnotherCard = findViewById(R.id.btnUseAnotherCard);
        cardImage = findViewById(R.id.cardImage);
        edtSavdCardtxt = findViewById(R.id.edtSavdCardtxt);
        LayoutSavedCard = findViewById(R.id.LayoutSavedCard);
        txtPayment = findViewById(R.id.txtPayment);
        chkRemembercard = findViewById(R.id.chkRemembercard);
        edtCardHolderName = findViewById(R.id.edtCardHolderName);
        paymentTitle = findViewById(R.id.paymentTitle);
        LayoutNewCard = findViewById(R.id.LayoutNewCard);
        LayoutPayment = findViewById(R.id.LayoutPayment);
        linearPayviacard = findViewById(R.id.linearPayviacard);
        llCard = findViewById(R.id.llCard);
        edtToReferance = findViewById(R.id.edtToReferance);
        edtDeliveryNotes = findViewById(R.id.edtDeliveryNotes);
        edtToMobile = findViewById(R.id.edtToMobile);
        txtDeliveryAddress = findViewById(R.id.txtDeliveryAddress);
        edtToName = findViewById(R.id.edtToName);
        txtChk = findViewById(R.id.txtChk);
        txtDelivery = findViewById(R.id.txtDelivery);
        layoutDilivery = findViewById(R.id.layoutDilivery);
        edtCollectionNotes = findViewById(R.id.edtCollectionNotes);
        edtFromMobile = findViewById(R.id.edtFromMobile);
        txtPickupAddress = findViewById(R.id.txtPickupAddress);
        edtFromName = findViewById(R.id.edtFromName);
        txtPickup = findViewById(R.id.txtPickup);
        layoutPickup = findViewById(R.id.layoutPickup);
        pageTitle = findViewById(R.id.pageTitle);
        pageImage = findViewById(R.id.pageImage);
        back = findViewById(R.id.back);
        toolbar = findViewById(R.id.toolbar);

        spnCCodeFrom = findViewById(R.id.spnCCodeFrom);
        spnCCodeTo = findViewById(R.id.spnCCodeTo);
        radioGrpCashPayment = findViewById(R.id.radioGrpCashPayment);
        radioGroupPayViaCard = findViewById(R.id.radioGroupPayViaCard);
        radioMarkAsPaid = findViewById(R.id.radioMarkAsPaid);
        radioPayviacard = findViewById(R.id.radioPayviacard);
        radioCashpayment = findViewById(R.id.radioCashpayment);

        // One adapter and one list serve both spinners, so a single country-code load fills both.
        mAdapter = new CCodeSpinnerAdapter(act, R.layout.item_ccode_spinner, mList);
        spnCCodeFrom.setAdapter(mAdapter);
        spnCCodeTo.setAdapter(mAdapter);
        cardDialog = new Dialog(act);
        aesCrypt = new MCrypt(act);

        // The card widget will not ask for a postal code.
        cardInput.setPostalCodeRequired(false);
        gson = new Gson();
        bookingDetails = new BookingDetails();
        String showBookingDetail = CommonUtilities.getPreference(act, "pref_job_details");
        // An empty preference means no saved booking, and the empty BookingDetails is kept.
        if (!showBookingDetail.equals("")) {
            bookingDetails = gson.fromJson(showBookingDetail, BookingDetails.class);
        }

        if (getIntent().hasExtra("crd_secret"))
            creditSecret = getIntent().getStringExtra("crd_secret");

        if (getIntent().hasExtra("creditDisplay"))
            creditDislpayOrNot = getIntent().getStringExtra("creditDisplay");

        // Company type 2 fixes the delivery name to the center name and hides delivery notes; type
        // 3 fixes the pickup side the same way. The button label chosen here later decides the
        // status sent (6 for submit-and-pickup, 4 for submit-and-accept).
        if (userInfo.response.user_info.company_type == 2) {
            txtSubmitPickupAccept.setText(getString(R.string.str_submit_and_accept));
            edtToName.setText(bookingDetails.center_name);
            edtToName.setEnabled(false);
            edtDeliveryNotes.setVisibility(View.GONE);
        } else if (userInfo.response.user_info.company_type == 3) {
            txtSubmitPickupAccept.setText(getString(R.string.str_submit_and_pickup));
            edtFromName.setText(bookingDetails.center_name);
            edtCollectionNotes.setVisibility(View.GONE);
            edtFromName.setEnabled(false);
        } else {
            txtSubmitPickupAccept.setText(getString(R.string.str_submit_and_accept));
        }

        edtFromName.requestFocus();
        // The county preference is read once here and is not re-read on later submissions.
        shouldShowCounty = TextUtils.equals("1", CommonUtilities.getPreference(act, "show_county"));

        setData();
        setFont();

        btnBookCourier.setOnTouchListener(new TouchImageView());
        // Choosing card sets method "1", hides cash options, and re-runs setData so that the card
        // layout and credit lines return. Note that setData also clears the card holder name and
        // re-applies the payment defaults for the user's payment_type. Choosing cash sets "2" and
        // hides the card and credit lines.
        radioGroupPayViaCard.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioPayviacard) {
                paymentMethod = "1";
                radioGrpCashPayment.setVisibility(View.GONE);
                llCard.setVisibility(View.VISIBLE);
                setData();
            } else if (checkedId == R.id.radioCashpayment) {
                paymentMethod = "2";
                llCard.setVisibility(View.GONE);
                txtAvailableCredits.setVisibility(View.GONE);
                txtPaymentDue.setVisibility(View.GONE);
                radioGrpCashPayment.setVisibility(View.VISIBLE);
            }
        });

        // Inside the cash group, mark-as-paid sends "2" and pay-later sends "3".
        radioGrpCashPayment.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.radioMarkAsPaid) {
                paymentMethod = "2";
            } else if (checkedId == R.id.radioPayLater) {
                paymentMethod = "3";
            }
        });

        // The status is picked by comparing the label with both strings ignoring case; a label
        // matching neither does nothing. st_id is stored in the field because the Stripe callbacks
        // in onActivityResult resubmit with it.
        txtSubmitPickupAccept.setOnClickListener(new CommonUtilities.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (txtSubmitPickupAccept.getText().toString().equalsIgnoreCase(getString(R.string.str_submit_and_pickup))) {
                    st_id = 6;
                    validateMethod(6);
                } else if (txtSubmitPickupAccept.getText().toString().equalsIgnoreCase(getString(R.string.str_submit_and_accept))) {
                    st_id = 4;
                    validateMethod(4);
                }
            }
        });

        // save_cc is sent as "1" or "0" with every create or edit request.
        chkRemembercard.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (chkRemembercard.isChecked()) {
                save_cc = "1";
            } else {
                save_cc = "0";
            }
        });

        // Tapping anywhere on the row flips the checkbox, which in turn fires the listener that
        // updates save_cc.
        layoutCheckbox.setOnClickListener(Anly -> {
            if (chkRemembercard.isChecked()) {
                chkRemembercard.setChecked(false);
            } else {
                chkRemembercard.setChecked(true);
            }
        });

        // Book courier always submits with status 2; it is the only submit path left once
        // setAllData hides the other button.
        btnBookCourier.setOnClickListener(Anly -> {
            st_id = 2;
            validateMethod(2);
        });

        // Swaps the saved-card panel for new-card entry. Because validateMethod treats a visible
        // saved-card panel as already paid, hiding it makes the card flow run.
        btnUseAnotherCard.setOnClickListener(Anly -> {
            linearPayviacard.setVisibility(View.VISIBLE);
            LayoutSavedCard.setVisibility(View.GONE);
        });

        // The publishable key must be registered before the Stripe instance below reads it from
        // PaymentConfiguration.
        PaymentConfiguration.init(act, CommonUtilities.getPreference(act, "pref_PublishingKey"));
        // The answer arrives asynchronously; until then mList is empty and validateMethod stops at
        // the country code check.
        callGetCountryCode();

        spnCCodeTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView,
                                       int position, long id) {
                selectedPositionTo = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing to do
            }
        });

        spnCCodeFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView,
                                       int position, long id) {
                selectedPositionFrom = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing to do
            }
        });

        // Both spinners share this activity's onTouch, which hides the keyboard on touch down.
        spnCCodeFrom.setOnTouchListener(this);
        spnCCodeTo.setOnTouchListener(this);

        // Default Stripe instance without a connected account; getStripeToken and the flag-2 reply
        // replace it later.
        stripe = new Stripe(act, PaymentConfiguration.getInstance(act).getPublishableKey());

        // The decimal-digit limit is put first, and any filters already on the field are kept
        // after it, so the collection amount obeys both the resource limits and the existing
        // rules.
        List<InputFilter> filters = new ArrayList<>();
        // add the limit
        filters.add(new DecimalDigitsInputFilter(
                act.getResources().getInteger(R.integer.cod_digits_before_decimal),
                act.getResources().getInteger(R.integer.cod_digits_after_decimal)
        ));
        // copy old filters - if any - to new list
        if (edtCollectionAmt.getFilters().length > 0) {
            filters.addAll(Arrays.asList(edtCollectionAmt.getFilters()));
        }
        // assign filter
        edtCollectionAmt.setFilters(filters.toArray(new InputFilter[0]));
    }

    /**
     * Reads the price extra and adjusts credit-related views. The credit lines appear only when
     * payment_type is 1, credits_type is 2 or 3, used credits are above zero and the priority is
     * not "3" (the scheduled case in call_create_job). If the extra is absent, nothing changes and
     * calculatePriceModel stays null.
     */
    private void setCreditTextVisibility() {
        if (getIntent().hasExtra(EXTRA_PRICE_DETAIL)) {
            calculatePriceModel = new CalculatePriceModel().response(getIntent().getStringExtra(EXTRA_PRICE_DETAIL));
            if (calculatePriceModel.getResponse().getJobprice_info().getPayment_type() ==
                    1 && (calculatePriceModel.getResponse().getJobprice_info().getCredits_type() == 2 || calculatePriceModel.getResponse().getJobprice_info().getCredits_type() == 3) && calculatePriceModel.getResponse().getJobprice_info().getTotal_used_credits() > 0 && !"3".equalsIgnoreCase(bookingDetails.selectedPriorityId)) {

                // When credits cover the whole price, the card option is relabelled pay-via-credit
                // and the card flow is skipped. For example, 10.00 of credits and 0.00 of card
                // gives payViaCreditsOnly = true.
                if (calculatePriceModel.getResponse().getJobprice_info().getTotal_used_card() == 0) {
                    radioPayviacard.setText(R.string.str_pay_via_credit);
                    payViaCreditsOnly = true;
                }
                if (!TextUtils.isEmpty(creditDislpayOrNot) && creditDislpayOrNot.equalsIgnoreCase("yes")) {
                    // Amounts are shown with two decimals: 12.5 becomes "12.50", prefixed with the
                    // currency from the price response.
                    txtAvailableCredits.setText(getString(R.string.txt_available_credit, calculatePriceModel.getResponse().getJobprice_info().getCurrency(), String.format("%.02f", calculatePriceModel.getResponse().getJobprice_info().getTotal_used_credits())));
                    txtPaymentDue.setText(getString(R.string.txt_payment_due, calculatePriceModel.getResponse().getJobprice_info().getCurrency(), String.format("%.02f", calculatePriceModel.getResponse().getJobprice_info().getTotal_used_card())));
                    txtAvailableCredits.setVisibility(View.VISIBLE);
                    txtPaymentDue.setVisibility(View.VISIBLE);
                } else {
                    txtAvailableCredits.setVisibility(View.GONE);
                    txtPaymentDue.setVisibility(View.GONE);
                }
            }

            // With credits_type 3, the cash choices are removed entirely.
            if (calculatePriceModel.getResponse().getJobprice_info().getCredits_type() == 3) {
                radioGrpCashPayment.setVisibility(View.GONE);
                radioCashpayment.setVisibility(View.GONE);
            }

            // The whole payment section is hidden when the credit type is 2 or 3, the booking's
            // c_type is "2" and no credits are used; validateMethod then submits directly.
            if ((calculatePriceModel.getResponse().getJobprice_info().getCredits_type() == 2 || calculatePriceModel.getResponse().getJobprice_info().getCredits_type() == 3) && "2".equals(bookingDetails.c_type) && calculatePriceModel.getResponse().getJobprice_info().getTotal_used_credits() == 0) {
                LayoutPayment.setVisibility(View.GONE);
            }

            // The hide-price preference "1" wins over the earlier choices and hides both credit
            // lines.
            if (!TextUtils.isEmpty(CommonUtilities.getPreference(act, "key_hide_job_price")) && CommonUtilities.getPreference(act, "key_hide_job_price").equalsIgnoreCase("1")) {
                txtAvailableCredits.setVisibility(View.GONE);
                txtPaymentDue.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads phone country codes from the server. On a 200 response it caches the raw JSON, fills
     * mList, then either picks default codes from the booking or restores a saved template via
     * setAllData. On error nothing is added.
     */
    private void callGetCountryCode() {
        HashMap<String, String> inputMap = new HashMap<>();
        ServerAccess.getResponse(act, "get_country_phone_codes", inputMap, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                final CountryCode countryCodeModel = new Gson().fromJson(result, CountryCode.class);

                if (countryCodeModel != null && countryCodeModel.getResponse() != null && countryCodeModel.getResponse().getCode() == 200) {
                    CommonUtilities.setPreference(act, "country_code", result);
                    // The placeholder must be added before the real codes so that index 0 keeps
                    // meaning "none selected".
                    mList.add(new CountryCode.CountryPhoneCodes("C Code", ""));

                    if (!TextUtils.isEmpty(CommonUtilities.getPreference(act, "country_code"))) {
                        // The list is parsed again from the cached preference just written, so it
                        // matches the server reply.
                        final CountryCode getCountryCodeData = new Gson().fromJson(CommonUtilities.getPreference(act, "country_code"), CountryCode.class);
                        if (getCountryCodeData != null && getCountryCodeData.getResponse() != null && getCountryCodeData.getResponse().getCountryCodeList() != null) {
                            mList.addAll(getCountryCodeData.getResponse().getCountryCodeList());
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    mAdapter.notifyDataSetChanged();

                    // With no template in progress, the phone numbers and email come from the
                    // saved booking; the email is only filled when its field is shown.
                    if (TextUtils.isEmpty(CommonUtilities.getPreference(act, "current_template_info"))) {
                        setCountryCode();

                        edtFromMobile.setText(bookingDetails.from_phone_no);
                        edtToMobile.setText(bookingDetails.to_phone_no);
                        if (edtEmail.getVisibility() == View.VISIBLE) {
                            edtEmail.setText(bookingDetails.c_email);
                        }
                    } else {
                        setAllData();
                    }
                }
            }

            @Override
            public void onError(String result) {
            }
        });
    }

    /**
     * Checks fields in a fixed order and shows a toast for the first failure only: pickup name,
     * pickup code, pickup mobile, delivery name, delivery code, delivery mobile, then email
     * presence and format when the email field is visible. It then either submits directly or
     * starts the card flow.
     */
    private void validateMethod(int stID) {
        // Validation for entered by user
        if (TextUtils.isEmpty(edtFromName.getText().toString())) {
            CommonUtilities.ShowCustomToast(act, getResources().getString(R.string.enter_pickup_name));
        } else if (selectedPositionFrom <= 0) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.enter_country_code));
        } else if (TextUtils.isEmpty(edtFromMobile.getText().toString())) {
            CommonUtilities.ShowCustomToast(act, getResources().getString(R.string.enter_pickup_mobile));
        } else if (TextUtils.isEmpty(edtToName.getText().toString())) {
            CommonUtilities.ShowCustomToast(act, getResources().getString(R.string.enter_delivery_name));
        } else if (selectedPositionTo <= 0) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.enter_country_code));
        } else if (TextUtils.isEmpty(edtToMobile.getText().toString())) {
            CommonUtilities.ShowCustomToast(act, getResources().getString(R.string.enter_delivery_mobile));
        } else if (edtEmail.getVisibility() == View.VISIBLE && TextUtils.isEmpty(edtEmail.getText().toString().trim())) {
            CommonUtilities.ShowCustomToast(act, getResources().getString(R.string.enter_email_address));
        } else if (edtEmail.getVisibility() == View.VISIBLE && !CommonUtilities.emailValidator(edtEmail.getText().toString().trim())) {
            CommonUtilities.ShowCustomToast(act, getResources().getString(R.string.valid_email_address));
        } else {
            // Corporate customers and free-operation users pay nothing here, so the job is created
            // with an empty token. Note that this still requires calculatePriceModel to have been
            // set from the price extra.
            if (calculatePriceModel.getResponse().getJobprice_info().getCustomer_info().getIs_corporate() == 1 || userInfo.response.user_info.free_operation == 1) {
                try {
                    call_create_job("", stID, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // A direct submit happens for cash or pay-later, a visible saved card,
                    // credits-only jobs, or a hidden payment section. Only the remaining case,
                    // card "1" with new-card entry, goes through creditCard.
                    if (paymentMethod.equalsIgnoreCase("2") || paymentMethod.equalsIgnoreCase("3") ||
                            LayoutSavedCard.getVisibility() == View.VISIBLE || payViaCreditsOnly || LayoutPayment.getVisibility() == View.GONE)
                        call_create_job("", stID, "");
                    else
                        creditCard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Method to Set Country Code
     */
    private void setCountryCode() {
        // The default code comes from the booking's pickup code, then its delivery code, then the
        // "phone_code" preference. For example, a pickup code of "+44" found at index 5 sets both
        // positions to 5.
        String phoneCode = "";

        if (!TextUtils.isEmpty(bookingDetails.from_phone_code)) {
            phoneCode = bookingDetails.from_phone_code;
        } else if (!TextUtils.isEmpty(bookingDetails.to_phone_code)) {
            phoneCode = bookingDetails.to_phone_code;
        } else {
            phoneCode = CommonUtilities.getPreference(act, "phone_code");
        }

        // If no entry matches, the positions keep their earlier values, and validateMethod rejects
        // them while they are still -1 or 0.
        if (!TextUtils.isEmpty(phoneCode)) {
            for (CountryCode.CountryPhoneCodes ccPhoneCode : mList) {
                if (phoneCode.equals(ccPhoneCode.getPhoneCode())) {
                    selectedPositionFrom = mList.indexOf(ccPhoneCode);
                    selectedPositionTo = mList.indexOf(ccPhoneCode);
                    break;
                }
            }
        }

        spnCCodeFrom.setSelection(selectedPositionFrom);
        spnCCodeTo.setSelection(selectedPositionTo);

        // Locks the side tied to the company type, matching the name fields locked in onCreate.
        if (userInfo.response.user_info.company_type == 2) {
            spnCCodeTo.setEnabled(false);
            edtToMobile.setEnabled(false);
        } else if (userInfo.response.user_info.company_type == 3) {
            spnCCodeFrom.setEnabled(false);
            edtFromMobile.setEnabled(false);
        }
    }

    /**
     * Set once a template is loaded; call_create_job then posts to "edit_job" with job_id instead
     * of "create_job".
     */
    private boolean isForUpdate = false;
    private String updateJobId;

    /**
     * Fills the form from the "current_template_info" JSON for editing an existing job. It hides
     * the submit-and-accept/pickup button and relabels book courier as update. If either template
     * code is empty, it falls back to setCountryCode. Any parse or field error is only logged,
     * which can leave the form partly filled.
     */
    private void setAllData() {
        if (userInfo.response.user_info.company_type == 2) {
            spnCCodeTo.setEnabled(false);
            edtToMobile.setEnabled(false);
        } else if (userInfo.response.user_info.company_type == 3) {
            spnCCodeFrom.setEnabled(false);
            edtFromMobile.setEnabled(false);
        }

        final String data = CommonUtilities.getPreference(act, "current_template_info");

        if (TextUtils.isEmpty(data)) {
            return;
        }

        txtSubmitPickupAccept.setVisibility(View.GONE);
        btnBookCourier.setText(R.string.str_update_job);
        isForUpdate = true;

        JobTemplateModel.GetTemplateInfo model = new Gson().fromJson(data, JobTemplateModel.GetTemplateInfo.class);
        try {
            updateJobId = model.jobId;
            edtFromName.setText(model.fr_nm);
            edtFromName.setSelection(edtFromName.length());
            edtFromMobile.setText(model.fr_mob);
            edtCollectionNotes.setText(model.fr_note);
            edtToName.setText(model.to_nm);
            edtToMobile.setText(model.to_mob);
            edtDeliveryNotes.setText(model.to_note);
            edtToReferance.setText(model.rfrnce);

            if (TextUtils.isEmpty(model.fr_mob_code) || TextUtils.isEmpty(model.to_mob_code)) {
                setCountryCode();
                return;
            }

            int selectCount = 0;
            // Both codes are found in one pass, stopping after two matches. When the pickup and
            // delivery codes are the same, one entry counts twice, so both positions point to it
            // and the loop stops there.
            for (CountryCode.CountryPhoneCodes ccPhoneCode : mList) {
                if (model.fr_mob_code.equals(ccPhoneCode.getPhoneCode())) {
                    selectedPositionFrom = mList.indexOf(ccPhoneCode);
                    selectCount++;
                }
                if (model.to_mob_code.equals(ccPhoneCode.getPhoneCode())) {
                    selectedPositionTo = mList.indexOf(ccPhoneCode);
                    selectCount++;
                }

                if (selectCount == 2) {
                    break;
                }
            }

            spnCCodeFrom.setSelection(selectedPositionFrom);
            spnCCodeTo.setSelection(selectedPositionTo);
        } catch (Exception e) {
            CommonUtilities.loge(e.getMessage());
        }
    }

    /**
     * "1" or "0" from the remember-card checkbox.
     */
    String save_cc = "0";
    /**
     * Card id from a flag-2 reply, sent back with payment_intent_id on the follow-up request.
     */
    private String cardId;
    /**
     * Status of the submission in progress: 2 book, 4 accept or 6 pickup. It is reused when Stripe
     * results return.
     */
    private int st_id = 0;
    /**
     * Id of the PaymentMethod created from the entered card; once setup succeeds it is
     * RSA-encrypted and sent as str_tkn.
     */
    private String paymentMethodID;
    EditText edtCardHolderName;
    private CardInputWidget cardInput;
    private CardParams cardParam;
    /**
     * Current Stripe client. It is replaced for each step, including once with the company's
     * connected account id after a flag-2 reply.
     */
    private Stripe stripe = null;
    private RadioGroup radioGrpCashPayment;
    private RadioGroup radioGroupPayViaCard;
    private RadioButton radioMarkAsPaid;
    private RadioButton radioPayviacard;
    private RadioButton radioCashpayment;

    /**
     * Token of the last submission, resent when a payment-intent result triggers a second
     * submission.
     */
    String lastStripeToken = "";

    public void onBack(View v) {
        finish();
    }

    /**
     * Continues only when a holder name is entered and the card widget returns card params (null
     * while the entered card is incomplete). It then shows the blocking dialog and stores the
     * params for getStripeToken.
     */
    public void creditCard() throws Exception {
        if (validateCard()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            if (cardInput.getCardParams() != null) {
                cardDialog.setCancelable(false);
                cardDialog.show();
                cardParam = cardInput.getCardParams();
                getStripeToken(edtCardHolderName.getText().toString());
            }
        }
    }

    /**
     * Sets addresses and the payment section from the booking and user settings, then the credit
     * lines and the cash-on-delivery controls. It runs from onCreate and again whenever
     * pay-via-card is picked.
     */
    public void setData() {
        edtCardHolderName.setText("");
        edtSavdCardtxt.setHint(bookingDetails.crd_num);
        txtPickupAddress.setText(bookingDetails.fromAddress);
        txtDeliveryAddress.setText(bookingDetails.toAddress);

        // Non-free users see payment options unless the booking is corporate. c_type "0" shows
        // new-card entry, "1" shows the saved card with an icon chosen by crd_icon, and any other
        // value shows neither.
        if (userInfo.response.user_info.free_operation == 0) {
            //if corporate type 1 then no payment option needed
            if (bookingDetails.is_corporate == 1) {
                LayoutPayment.setVisibility(View.GONE);
            } else {
                if ("0".equals(bookingDetails.c_type)) {
                    linearPayviacard.setVisibility(View.VISIBLE);
                    LayoutSavedCard.setVisibility(View.GONE);
                } else if ("1".equals(bookingDetails.c_type)) {
                    if ("1".equals(bookingDetails.crd_icon)) {
                        cardImage.setBackgroundResource(R.mipmap.visa);
                    } else if ("2".equals(bookingDetails.crd_icon)) {
                        cardImage.setBackgroundResource(R.mipmap.master_card);
                    } else {
                        cardImage.setBackgroundResource(R.mipmap.amex);
                    }
                    linearPayviacard.setVisibility(View.GONE);
                    LayoutSavedCard.setVisibility(View.VISIBLE);
                } else {
                    linearPayviacard.setVisibility(View.GONE);
                    LayoutSavedCard.setVisibility(View.GONE);
                }
                LayoutPayment.setVisibility(View.VISIBLE);

                // payment_type 1 preselects card. payment_type 2 preselects cash with mark-as-paid
                // and removes the card option.
                if (userInfo.response.user_info.payment_type == 1) {
                    radioPayviacard.setChecked(true);
                    radioGrpCashPayment.setVisibility(View.GONE);
                    paymentMethod = "1";
                } else if (userInfo.response.user_info.payment_type == 2) {
                    radioCashpayment.setChecked(true);
                    radioMarkAsPaid.setChecked(true);
                    paymentMethod = "2";
                    radioCashpayment.setVisibility(View.VISIBLE);
                    radioGrpCashPayment.setVisibility(View.VISIBLE);
                    llCard.setVisibility(View.GONE);
                    radioPayviacard.setVisibility(View.GONE);
                }
            }
        } else {
            LayoutPayment.setVisibility(View.GONE);
        }

        setCreditTextVisibility();

        // Cash-on-delivery choices apply only when the booking has a user_id. cod_customer_type 2
        // hides them, 3 shows them including the credit option, and any other value shows them
        // without credit. The amount field appears when COD is enabled and the job is not a return
        // job.
        if (!TextUtils.isEmpty(bookingDetails.user_id)) {
            if (userInfo.response.user_info.payment_type == 2 && userInfo.response.user_info.is_cod == 1) {
                if (bookingDetails.cod_customer_type == 2) {
                    lblCashToBe.setVisibility(View.GONE);
                    radioCod.setVisibility(View.GONE);
                    rbCredit.setVisibility(View.GONE);
                } else if (bookingDetails.cod_customer_type == 3) {
                    lblCashToBe.setVisibility(View.VISIBLE);
                    radioCod.setVisibility(View.VISIBLE);
                    rbCredit.setVisibility(View.VISIBLE);
                } else {
                    rbCredit.setVisibility(View.GONE);
                    lblCashToBe.setVisibility(View.VISIBLE);
                    radioCod.setVisibility(View.VISIBLE);
                }
            }
            if (userInfo.response.user_info.is_cod == 1 && !"1".equals(bookingDetails.returnJob)) {
                txtCod.setVisibility(View.VISIBLE);
                viewCod.setVisibility(View.VISIBLE);
                edtCollectionAmt.setVisibility(View.VISIBLE);
            }
        }

        // The amount is prefilled only when it is non-zero. The collect radio defaults to pickup
        // for type 2, credit for type 3 and drop otherwise.
        if (bookingDetails.cod_amount != 0)
            edtCollectionAmt.setText(bookingDetails.getCod_amt());

        if (bookingDetails.cod_collect_type == 2) {
            rbPickUp.setChecked(true);
        } else if (bookingDetails.cod_collect_type == 3) {
            rbCredit.setChecked(true);
        } else {
            rbDrop.setChecked(true);
        }
    }

    /**
     * Only the holder name is checked here; card number and expiry are judged by
     * cardInput.getCardParams in creditCard.
     */
    public boolean validateCard() {
        if (TextUtils.isEmpty(edtCardHolderName.getText())) {
            CommonUtilities.ShowCustomToast(act, getResources().getString(R.string.enter_cardholdername));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds and posts the job request; token is "" unless a card was set up. cod_collect_type is
     * 3 for credit, 2 for pickup and 1 otherwise, and is omitted when the COD radios are hidden.
     * Null place ids, cities and post codes are sent as "". The mList lookups rely on
     * validateMethod having required positions above 0.
     */
    public void call_create_job(String token, int st_id, String paymentIntentID) throws Exception {
        // Stored so that a later payment-intent result can resubmit with the same token.
        lastStripeToken = token;
        Map<String, String> inputMap = new HashMap<>();
        if (edtCollectionAmt.getVisibility() == View.VISIBLE)
            inputMap.put("cod_amount", edtCollectionAmt.getText().toString());
        if (radioCod.getVisibility() == View.VISIBLE && rbCredit.getVisibility() == View.VISIBLE) {
            if (rbCredit.isChecked()) {
                inputMap.put("cod_collect_type", String.valueOf(3));
            } else {
                inputMap.put("cod_collect_type", String.valueOf(rbPickUp.isChecked() ? 2 : 1));
            }
        } else if (radioCod.getVisibility() == View.VISIBLE) {
            inputMap.put("cod_collect_type", String.valueOf(rbPickUp.isChecked() ? 2 : 1));
        }

        inputMap.put("v_id", bookingDetails.selectedVehicleId);
        inputMap.put("cpr_id", bookingDetails.selectedPriorityId);
        inputMap.put("o_placeid", bookingDetails.fromPlaceId == null ? "" : bookingDetails.fromPlaceId);
        inputMap.put("d_placeid", bookingDetails.toPlaceId == null ? "" : bookingDetails.toPlaceId);
        inputMap.put("f_city", bookingDetails.fromCity == null ? "" : bookingDetails.fromCity);
        inputMap.put("t_city", bookingDetails.toCity == null ? "" : bookingDetails.toCity);
        inputMap.put("fr_lat", bookingDetails.fromLat);
        inputMap.put("fr_long", bookingDetails.fromLng);
        inputMap.put("to_lat", bookingDetails.toLat);
        inputMap.put("to_long", bookingDetails.toLng);
        inputMap.put("o_addr", bookingDetails.fromAddress);
        inputMap.put("d_addr", bookingDetails.toAddress);

        inputMap.put("fr_mob", edtFromMobile.getText().toString().trim());
        inputMap.put("to_mob", edtToMobile.getText().toString().trim());
        inputMap.put("rfrnce", edtToReferance.getText().toString().trim());
        inputMap.put("save_cc", save_cc);

        inputMap.put("fr_nm", edtFromName.getText().toString().trim());
        inputMap.put("to_nm", edtToName.getText().toString().trim());
        inputMap.put("fr_note", edtCollectionNotes.getText().toString().trim());
        inputMap.put("to_note", edtDeliveryNotes.getText().toString().trim());

        inputMap.put("str_tkn", token);
        inputMap.put("fr_mob_code", mList.get(selectedPositionFrom).getPhoneCode());
        inputMap.put("to_mob_code", mList.get(selectedPositionTo).getPhoneCode());
        if (shouldShowCounty) {
            inputMap.put("from_county_id", bookingDetails.fromCountyId == null ? "" : bookingDetails.fromCountyId);
            inputMap.put("to_county_id", bookingDetails.toCountyId == null ? "" : bookingDetails.toCountyId);
        }
        inputMap.put("from_post_code", bookingDetails.fromPostCode == null ? "" : bookingDetails.fromPostCode);
        inputMap.put("to_post_code", bookingDetails.toPostCode == null ? "" : bookingDetails.toPostCode);
        inputMap.put("c_email", edtEmail.getVisibility() == View.VISIBLE ? edtEmail.getText().toString().trim() : bookingDetails.c_email);

        // Schedule fields are only sent for priority "3".
        if ("3".equalsIgnoreCase(bookingDetails.selectedPriorityId)) {
            inputMap.put("schedule_date", bookingDetails.schedule_date);
            inputMap.put("schedule_time", bookingDetails.schedule_time);
            inputMap.put("schedule_type", bookingDetails.schedule_type);
        }

        if (!CollectionUtils.isEmpty(bookingDetails.formBuilderFieldsInfo)) {
            inputMap.put("form_builder_fields_info", new Gson().toJson(bookingDetails.formBuilderFieldsInfo));
        }
        if (!TextUtils.isEmpty(bookingDetails.returnJob)) {
            inputMap.put("is_return_job", bookingDetails.returnJob);
        }

        inputMap.put("center_name", bookingDetails.center_name);
        inputMap.put("collection_center_id", bookingDetails.c_center_ID);
        inputMap.put("distribution_center_id", bookingDetails.d_center_ID);

        inputMap.put("st_id", st_id + "");
        inputMap.put("courier_id", userInfo.response.user_info.user_id);
        inputMap.put("payment_method", paymentMethod);

        // The card id is sent only alongside a payment intent id, on the follow-up request after
        // Stripe authentication.
        if (!TextUtils.isEmpty(paymentIntentID)) {
            inputMap.put("payment_intent_id", paymentIntentID);
            inputMap.put("card_id", cardId);
        }

        String path = "create_job";
        if (isForUpdate) {
            path = "edit_job";
            inputMap.put("job_id", updateJobId);
        }

        ServerAccess.getResponse(act, path, inputMap, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                successJobModel = new SuccessJobModel().response(result);
                // Flag 2 means the payment needs another step. On the first request (no intent
                // id), it stores the card id, refreshes the setup secret and hands the intent's
                // client secret to Stripe under the company's connected account; the result
                // returns in onActivityResult. If flag 2 comes back again after a follow-up, only
                // the message is shown.
                if (successJobModel.response.code == 200) {
                    if (successJobModel.response.createjob_info.flag == 2) {
                        if (TextUtils.isEmpty(paymentIntentID)) {

                            cardId = successJobModel.response.createjob_info.card_id;
                            getNewCardSecret();

                            stripe = new Stripe(act,
                                    PaymentConfiguration.getInstance(act).getPublishableKey(),
                                    successJobModel.response.createjob_info.company_stripe_id
                            );
                            stripe.handleNextActionForPayment(Activity_Review_Order.this,
                                    successJobModel.response.createjob_info.payment_intent_client_secret
                            );
                        } else {
                            CommonUtilities.ShowCustomToast(act, successJobModel.response.createjob_info.message);
                        }
                    } else {
                        // On success the saved template is cleared so that the next visit starts
                        // fresh. An edit returns RESULT_OK after the dialog is confirmed; a new
                        // job opens Activity_Success with the reply details.
                        CommonUtilities.setPreference(act, "current_template_info", "");
                        if (isForUpdate) {
                            CommonUtilities.showCommonDialog(act, successJobModel.response.createjob_info.message, getString(R.string.str_ok), null, (dialog, which) -> {
                                setResult(RESULT_OK);
                                onBackPressed();
                            });
                        } else {
                            Intent intent = new Intent(act, Activity_Success.class);
                            intent.putExtra("msg", successJobModel.response.createjob_info.message);
                            intent.putExtra("st_id", st_id + "");
                            intent.putExtra("cost", successJobModel.response.createjob_info.cost);
                            intent.putExtra("created", successJobModel.response.createjob_info.created);
                            intent.putExtra("distance", successJobModel.response.createjob_info.distance);
                            intent.putExtra("jobid", successJobModel.response.createjob_info.job_id);
                            intent.putExtra("freeOperation", userInfo.response.user_info.free_operation + "");
                            intent.putExtra("joScheduleId", successJobModel.response.createjob_info.job_schedule_id);
                            intent.putExtra("isSchedule", successJobModel.response.createjob_info.is_schedule);
                            intent.putExtra("scheduledTime", successJobModel.response.createjob_info.schedule_date_time);
                            startActivity(intent);
                        }
                    }
                } else {
                    CommonUtilities.ShowCustomToast(act, successJobModel.response.msg);
                }
            }

            @Override
            public void onError(String result) {
            }
        });
    }

    /**
     * Fetches a fresh setup-intent secret into creditSecret for the next card confirmation; a
     * non-200 reply or an error keeps the old one.
     */
    private void getNewCardSecret() {
        HashMap<String, String> inputMap = new HashMap<>();
        ServerAccess.getResponse(act, "generate_stripe_secret", inputMap, false, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                CardSecret cardSecret = new Gson().fromJson(result, CardSecret.class);
                if (cardSecret.getResponse().getCode() == 200) {
                    creditSecret = cardSecret.getResponse().getStripe_info().getCrd_secret();
                }
            }

            @Override
            public void onError(String result) {
            }
        });
    }

    /**
     * Creates a Stripe PaymentMethod from cardParam, which creditCard must have set, using a
     * Stripe client without a connected account. On success it records the id and confirms the
     * setup intent; on error it closes the dialog and shows the Stripe message.
     */
    public void getStripeToken(String lastStripeToken) throws Exception {
        final PaymentMethodCreateParams params = PaymentMethodCreateParams.createCard(cardParam);
        stripe = new Stripe(act, PaymentConfiguration.getInstance(act).getPublishableKey());
        stripe.createPaymentMethod(params, new ApiResultCallback<PaymentMethod>() {
            @Override
            public void onSuccess(@NonNull final PaymentMethod result) {
                // Payment method created
                paymentMethodID = result.id;
                confirmSetUpIntent(result.id);
            }

            @Override
            public void onError(@NonNull final Exception e) {
                // Handle the error
                Log.e("TAG", "" + e.getMessage());
                if (cardDialog != null && cardDialog.isShowing()) {
                    cardDialog.dismiss();
                }
                CommonUtilities.ShowCustomToast(act, e.getMessage());
            }
        });
    }

    /**
     * Starts Stripe's setup confirmation with the current creditSecret; its outcome returns
     * through onActivityResult.
     */
    private void confirmSetUpIntent(String id) {
        stripe.confirmSetupIntent(this, ConfirmSetupIntentParams.create(id, creditSecret));
    }


    /**
     * Closes the progress dialog for any result, then passes the result to both Stripe handlers;
     * Stripe uses requestCode to decide which one reports.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (cardDialog != null && cardDialog.isShowing()) {
            cardDialog.dismiss();
        }

        if (stripe != null) {
            // A local copy is used because call_create_job, run from these callbacks, can replace
            // the stripe field.
            final Stripe localStripe = stripe;
            localStripe.onSetupResult(requestCode, data, new ApiResultCallback<SetupIntentResult>() {
                @Override
                public void onSuccess(@NonNull SetupIntentResult result) {
                    SetupIntent setupIntent = result.getIntent();
                    // A succeeded setup submits the job with the encrypted payment method id. A
                    // setup needing a payment method shows a failure toast. A setup still needing
                    // confirmation does nothing.
                    if (setupIntent.getStatus() == StripeIntent.Status.Succeeded) {
                        try {
                            // Setup Successful
                            call_create_job(MCrypt.encryptStringRSA(paymentMethodID), st_id, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (setupIntent.requiresConfirmation()) {
                        // Handle setup required
                    } else if (setupIntent.getStatus() == StripeIntent.Status.RequiresPaymentMethod) {
                        // Setup failed
                        CommonUtilities.ShowCustomToast(act, getString(R.string.txt_payment_failed));
                    }
                }

                @Override
                public void onError(@NonNull Exception e) {
                    CommonUtilities.ShowCustomToast(act, getString(R.string.txt_payment_failed));
                }
            });
            localStripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
                @Override
                public void onSuccess(@NonNull PaymentIntentResult result) {
                    PaymentIntent paymentIntent = result.getIntent();
                    StripeIntent.Status status = paymentIntent.getStatus();
                    // Both Succeeded and RequiresConfirmation resubmit with the saved token and
                    // the intent id, so the server receives payment_intent_id and card_id.
                    // RequiresPaymentMethod only shows a failure toast.
                    if (status == StripeIntent.Status.Succeeded) {
                        // Payment completed successfully
                        gson = new GsonBuilder().setPrettyPrinting().create();
                        try {
                            call_create_job(lastStripeToken, st_id, paymentIntent.getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                        CommonUtilities.ShowCustomToast(act, getString(R.string.txt_payment_failed));
                    } else if (status == StripeIntent.Status.RequiresConfirmation) {
                        try {
                            call_create_job(lastStripeToken, st_id, paymentIntent.getId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(@NonNull Exception e) {
                    // Payment request failed
                    CommonUtilities.ShowCustomToast(act, getString(R.string.txt_payment_failed));
                }
            });
        }
    }


    /**
     * Heading labels use Black, the submit label Bold, inputs and addresses Medium, and the credit
     * lines Regular.
     */
    private void setFont() {
        CommonUtilities.setFontFamily(act, txtPickup, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtDelivery, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtPayment, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtSubmitPickupAccept, "Roboto-Bold.ttf");

        CommonUtilities.setFontFamily(act, edtFromName, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, edtFromMobile, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, edtCollectionNotes, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, edtToName, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, edtToMobile, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, edtDeliveryNotes, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, edtToReferance, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, edtCollectionAmt, "Roboto-Medium.ttf");

        CommonUtilities.setFontFamily(act, edtCardHolderName, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, edtSavdCardtxt, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtPickupAddress, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtDeliveryAddress, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtChk, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, edtEmail, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtAvailableCredits, "Roboto-Regular.ttf");
        CommonUtilities.setFontFamily(act, txtPaymentDue, "Roboto-Regular.ttf");
    }

    @Override
    protected void onStart() {
        // Reports the screen start to Google Analytics before the framework's onStart.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Reports the screen stop to Google Analytics, pairing the start report.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    /**
     * On touch down, it hides the keyboard and returns false so the spinner still handles the
     * touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            CommonUtilities.hideKeyboard(act);
        }
        return false;
    }

}
