/*
 * Shows a job's price breakdown and lets the user confirm it before the order review screen opens.
 * onCreate binds the views and applies fonts. It then copies the launching intent's extras into
 * fields, and setData turns those fields into text and row visibility. Confirm opens
 * Activity_Review_Order for a result. When that screen reports RESULT_OK, this screen passes
 * RESULT_OK to its own caller and closes, so a success travels back through the chain of screens.
 */
package com.melvobex.CreateJob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.TouchImageView;
import com.melvobex.Models.CalculatePriceModel;
import com.melvobex.R;

import java.util.Locale;

public class Activity_Price_Job extends AppCompatActivity {
    /**
     * onActivityResult acts only when a result carries both this request code and RESULT_OK.
     */
    private static final int RC_CREATE_JOB = 210;
    Activity act;
    TextView lblDistance, lblSurcharge, txtDistance, lblVat, lblCreditUsed,
            lblTobepaid, txtVat, txtAvailableCredits, txtToBePaid, txtAddAmount, lblTitle, lblTotal,
            txtBacktodeliveryDetails, txtNetAmmount, btnConfirm, txtTotal, txtSurcharge, txtReturnAmount, lblReturnJob;
    /**
     * These fields start as empty strings, so setData can call setText and equalsIgnoreCase on
     * them when the matching extra was never sent.
     */
    String total = "", vat = "", distance = "", vatPer = "", netAmmount = "", vatAcronym = "", crdSecret = "";
    private String priceDetails = "", creditDisplay = "";
    private String currency;
    private String availableCredit;
    private String tobeused;

    private RelativeLayout relCreditPayment, relTobepaid, relTotal, relVat, rlSurcharge;

    private View viewSurcharge0, view2, view1;
    private TextView pageTitle;
    private ImageView pageImage;
    private LinearLayout linDistance;
    /**
     * A value of 0.0 means there is no additional amount, because setData reveals the
     * additional-amount row only for non-zero values.
     */
    private double additionalAmount;
    /**
     * This stays null unless the price_details extra arrives, and setData skips every surcharge
     * and return-job row in that case.
     */
    private CalculatePriceModel calculatePriceModel;
    private double surchargeAmount;
    private String freeOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_job);
        act = this;
        lblDistance = findViewById(R.id.lblDistance); //distance header label
        lblSurcharge = findViewById(R.id.lblSurcharge);
        txtDistance = findViewById(R.id.txtDistance);
        lblVat = findViewById(R.id.lblVat);
        lblCreditUsed = findViewById(R.id.lblCreditUsed);
        lblTobepaid = findViewById(R.id.lblTobepaid);
        txtVat = findViewById(R.id.txtVat);
        txtAvailableCredits = findViewById(R.id.txtAvailableCredits);
        txtToBePaid = findViewById(R.id.txtToBePaid);
        txtAddAmount = findViewById(R.id.txtAddAmount);
        txtReturnAmount = findViewById(R.id.txtReturnAmount);
        lblTitle = findViewById(R.id.lblTitle);
        lblTotal = findViewById(R.id.lblTotal);
        txtBacktodeliveryDetails = findViewById(R.id.txtBacktodeliveryDetails);
        txtNetAmmount = findViewById(R.id.txtNetAmmount);
        txtSurcharge = findViewById(R.id.txtSurcharge);
        btnConfirm = findViewById(R.id.btnConfirm);
        txtTotal = findViewById(R.id.txtTotal);
        relCreditPayment = findViewById(R.id.relCreditPayment);
        relTobepaid = findViewById(R.id.relTobepaid);
        lblReturnJob = findViewById(R.id.lblReturnJob);

        relTotal = findViewById(R.id.relTotal);
        relVat = findViewById(R.id.relVat);
        rlSurcharge = findViewById(R.id.rlSurcharge);
        viewSurcharge0 = findViewById(R.id.viewSurcharge0);

        view2 = findViewById(R.id.view2);
        view1 = findViewById(R.id.view1);
        pageTitle = findViewById(R.id.pageTitle);
        pageImage = findViewById(R.id.pageImage);
        linDistance = findViewById(R.id.linDistance);

        setFont();

        btnConfirm.setOnTouchListener(new TouchImageView());
        // Each extra is read only when its key is present, so a missing key keeps the field's
        // default value.
        if (getIntent().hasExtra("distance")) {
            distance = getIntent().getExtras().getString("distance");
        }
        if (getIntent().hasExtra("vat")) {
            vat = getIntent().getExtras().getString("vat");
        }
        if (getIntent().hasExtra("total")) {
            total = getIntent().getExtras().getString("total");
        }

        if (getIntent().hasExtra("vatPer")) {
            vatPer = getIntent().getExtras().getString("vatPer");
        }
        if (getIntent().hasExtra("netAmmount")) {
            netAmmount = getIntent().getExtras().getString("netAmmount");
        }
        if (getIntent().hasExtra("vatAcronym")) {
            vatAcronym = getIntent().getStringExtra("vatAcronym");
        }

        if (getIntent().hasExtra("crd_secret")) {
            crdSecret = getIntent().getStringExtra("crd_secret");
        }

        if (getIntent().hasExtra("additional_amount")) {
            additionalAmount = getIntent().getDoubleExtra("additional_amount", 0.0);
        }

        if (getIntent().hasExtra("currency")) {
            currency = getIntent().getStringExtra("currency");
        }

        // The raw JSON string is kept as well as the parsed model, because the confirm button
        // forwards the string unchanged to the review screen.
        if (getIntent().hasExtra("price_details")) {
            priceDetails = getIntent().getStringExtra("price_details");
            //parse the price_details response into the model class
            calculatePriceModel = new CalculatePriceModel().response(priceDetails);
        }

        if (getIntent().hasExtra("AvailableCredit")) {
            availableCredit = getIntent().getStringExtra("AvailableCredit");
        }

        if (getIntent().hasExtra("TobePaid")) {
            tobeused = getIntent().getStringExtra("TobePaid");
        }

        if (getIntent().hasExtra("creditDisplayOrNot")) {
            creditDisplay = getIntent().getStringExtra("creditDisplayOrNot");
        }

        if (getIntent().hasExtra("freeOperation")) {
            freeOperation = getIntent().getStringExtra("freeOperation");
        }

        // This must run after all extras are read, since setData only reads the fields filled
        // above.
        setData();

        // The forwarded keys are not the same as the incoming ones: creditDisplayOrNot arrives and
        // creditDisplay leaves, price_details arrives and price_detail leaves. Renaming a key on
        // either side means updating the other activity too.
        btnConfirm.setOnClickListener(view -> {
            Intent i = new Intent(act, Activity_Review_Order.class);
            i.putExtra("crd_secret", crdSecret);
            i.putExtra("creditDisplay", creditDisplay);
            i.putExtra("price_detail",priceDetails);
            startActivityForResult(i, RC_CREATE_JOB);
        });

        // Both back controls finish without calling setResult, so the caller receives the default
        // RESULT_CANCELED.
        txtBacktodeliveryDetails.setOnClickListener(view -> finish());
        findViewById(R.id.back).setOnClickListener(view -> finish());


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // setResult has to run before onBackPressed finishes this activity, or the caller would
        // see a cancellation.
        if (resultCode == RESULT_OK && requestCode == RC_CREATE_JOB) {
            setResult(RESULT_OK);
            onBackPressed();

        }
    }

    /**
     * Fills the text views from the fields set in onCreate and decides which optional rows are
     * shown. Later visibility changes override earlier ones.
     */
    public void setData() {
        txtTotal.setText(total);
        txtVat.setText(vat);
        txtDistance.setText(distance);
        // For example, vatAcronym "VAT" and vatPer "20" give "VAT at 20%". The doubled %% prints a
        // literal percent sign.
        lblVat.setText(String.format("%s at %s%%", vatAcronym, vatPer));
        // The check ignores case, so "Yes" or "YES" also shows the credit rows. Any other value,
        // including the empty default, hides both rows.
        if (creditDisplay.equalsIgnoreCase("yes")) {
            relTobepaid.setVisibility(View.VISIBLE);
            relCreditPayment.setVisibility(View.VISIBLE);
            txtAvailableCredits.setText(availableCredit);
            txtToBePaid.setText(tobeused);
        } else {
            relTobepaid.setVisibility(View.GONE);
            relCreditPayment.setVisibility(View.GONE);
        }

        txtNetAmmount.setText(netAmmount);
        // The comparison is an exact match against 0.0. An amount of 5.5 with currency "EUR" shows
        // "EUR 5.50", though the default locale may print a comma instead, as in "5,50".
        if (additionalAmount != 0.0) {
            txtAddAmount.setText(currency + " " + String.format(Locale.getDefault(), "%.2f", additionalAmount));
            txtAddAmount.setVisibility(View.VISIBLE);
            findViewById(R.id.viewAdd).setVisibility(View.VISIBLE);
            findViewById(R.id.rlAddAmount).setVisibility(View.VISIBLE);
        }
        if (calculatePriceModel != null) {
            // The return-job row and its divider are revealed only for a non-zero return amount.
            // Otherwise they keep their layout visibility.
            if (calculatePriceModel.getResponse().getJobprice_info().getReturn_job_amount() != 0.0) {
                txtReturnAmount.setText(currency + " " + String.format(Locale.getDefault(), "%.2f", calculatePriceModel.getResponse().getJobprice_info().getReturn_job_amount()));
                txtReturnAmount.setVisibility(View.VISIBLE);
                findViewById(R.id.viewReturnJob).setVisibility(View.VISIBLE);
                findViewById(R.id.rlReturnAmount).setVisibility(View.VISIBLE);
            }
            // A blank surcharge name leaves the label text from the layout in place.
            if (!TextUtils.isEmpty(calculatePriceModel.getResponse().getJobprice_info().getSurcharge_name())) {
                lblSurcharge.setText(calculatePriceModel.getResponse().getJobprice_info().getSurcharge_name());
            }
            // The name above is applied even when the amount is zero. In that case the surcharge
            // row itself is not revealed here.
            if (calculatePriceModel.getResponse().getJobprice_info().getSurcharge_amount() != 0.0) {
                txtSurcharge.setText(currency + " " + String.format(Locale.getDefault(), "%.2f", calculatePriceModel.getResponse().getJobprice_info().getSurcharge_amount()));

                rlSurcharge.setVisibility(View.VISIBLE);
                viewSurcharge0.setVisibility(View.VISIBLE);
            }
        }

        // Runs last so it can override the visibility set above. Once the preference is stored,
        // its value "1" or a free operation hides every price row, and the distance is then shown
        // in the net amount field under a distance title.
        if (!TextUtils.isEmpty(CommonUtilities.getPreference(act, "key_hide_job_price"))) {
            // The preference is read a second time for the comparison. Putting the "1" literal
            // first means a null freeOperation, which happens when that extra was absent, just
            // fails the match.
            if (CommonUtilities.getPreference(act, "key_hide_job_price").equalsIgnoreCase("1") || "1".equalsIgnoreCase(freeOperation)) {
                relTotal.setVisibility(View.GONE);
                rlSurcharge.setVisibility(View.GONE);
                viewSurcharge0.setVisibility(View.GONE);
                relVat.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                linDistance.setVisibility(View.GONE);
                pageTitle.setText(getString(R.string.txt_distance));
                // This overwrites the net amount set earlier in this method, so the one field
                // shows the distance under the distance title.
                txtNetAmmount.setText(distance);
                pageImage.setVisibility(View.GONE);
                findViewById(R.id.viewAdd).setVisibility(View.GONE);
                findViewById(R.id.rlAddAmount).setVisibility(View.GONE);
                findViewById(R.id.viewReturnJob).setVisibility(View.GONE);
                findViewById(R.id.rlReturnAmount).setVisibility(View.GONE);
                relTobepaid.setVisibility(View.GONE);
                relCreditPayment.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The View parameter matches the signature required by an android:onClick attribute. Like the
     * other back controls, it finishes without setting a result.
     */
    public void onBack(View vw) {
        finish();
    }

    /**
     * This runs after every findViewById call in onCreate, since it passes those fields. Labels
     * and amounts get the Black weight, and only the back-to-details link gets Medium.
     */
    private void setFont() {
        CommonUtilities.setFontFamily(act, lblDistance, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, lblSurcharge, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, lblTotal, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, lblVat, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, lblCreditUsed, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, lblTobepaid, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, lblTitle, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtDistance, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtNetAmmount, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtSurcharge, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtVat, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtAvailableCredits, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtToBePaid, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtAddAmount, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtTotal, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, txtBacktodeliveryDetails, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, txtReturnAmount, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, lblReturnJob, "Roboto-Black.ttf");
    }

    @Override
    protected void onStart() {
        // The start is reported here and paired with the stop report in onStop, so the analytics
        // session covers the time the screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

}
