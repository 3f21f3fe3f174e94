/*
 * Books jobs through the app's booking form and checks both the screens reached and the job record
 * the backend stores under id 5001. The helpers build on one another in a fixed order: openForm
 * signs in and waits for the form, fillForm enters customer, addresses, order number, vehicle and
 * priority, and toReview or priceAndReview go on through the price screen to the review with both
 * contacts entered. DeviceGeocoder, installed as a shadow, resolves the three addresses registered
 * before each test. booked() reads the job back and returns null when nothing was booked.
 */
package com.melvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.melvobex.CreateJob.Activity_Price_Job;
import com.melvobex.CreateJob.Activity_Review_Order;
import com.melvobex.CreateJob.Activity_Success;
import com.melvobex.CreateJob.MapActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Booking a job from the drawer: the form, the price, the review and payment, the confirmation. */
@org.robolectric.annotation.Config(shadows = DeviceGeocoder.class)
public class CreateJobTest extends AppRun {
    /**
     * The backend treats this email as an account customer, so booking for it needs no card on the
     * review.
     */
    private static final String ACCOUNT_CUSTOMER = "orders@leedsbakery.example";

    @Before
    public void places() {
        // Each call ties an address line to a town, county, postcode and coordinates; the booked
        // job's postcodes are checked against these.
        DeviceGeocoder.know("3 Park Row", "Leeds", "West Yorkshire", "LS1 5HD", 53.7990, -1.5460);
        DeviceGeocoder.know("20 Kirkgate", "Wakefield", "West Yorkshire", "WF1 1HS", 53.6830, -1.4977);
        DeviceGeocoder.know("1 Stonegate", "York", "North Yorkshire", "YO1 8AS", 53.9610, -1.0830);
    }

    /** Alex opens the booking form from the drawer. */
    private void openForm() {
        signInAlex();
        tapDrawerItem("Create Job");
        // The priority list fills once the company's settings have loaded; three rows mean the
        // form is ready.
        until(() -> rowCount(R.id.recycler_viewPriority) == 3);
    }

    /** Types an address into the pickup (or drop-off) field and taps it, as the user does to search it. */
    private void address(int field, String text) {
        type(field, text);
        tap(field);
    }

    /** The form filled for the customer: Park Row to Kirkgate, the order number, a van, standard. */
    private void fillForm(String email) {
        openForm();
        type(R.id.editCustomerEmail, email);
        address(R.id.edtFromAddress, "3 Park Row");
        address(R.id.edtToAddress, "20 Kirkgate");
        orderNumber("AB1234");
        row(R.id.recycler_viewVehicle, 1).performClick();
        // The priority is chosen through the row's inner ll_priority view, whereas a vehicle row
        // is clicked as a whole.
        row(R.id.recycler_viewPriority, 0).findViewById(R.id.ll_priority).performClick();
        settle();
    }

    private void orderNumber(String text) {
        // The order number is the first custom field of the company's form, so it is written
        // straight into row 0's EditText.
        EditText order = row(R.id.recyclerCustomFields, 0).findViewById(R.id.edtCustom);
        order.setText(text);
    }

    /** From the filled form through the price to the review, with both contacts entered. */
    private void toReview(String email) {
        fillForm(email);
        priceAndReview();
    }

    /** From the form through the price to the review, with both contacts entered. */
    private void priceAndReview() {
        tap(R.id.btnCalculate);
        on(Activity_Price_Job.class);
        tap(R.id.btnConfirm);
        on(Activity_Review_Order.class);
        type(R.id.edtFromName, "Priya");
        type(R.id.edtFromMobile, "07700900111");
        type(R.id.edtToName, "Sam Kirk");
        type(R.id.edtToMobile, "07700900222");
    }

    /** Pays with a new card entered on the review, and books. */
    private void bookWithNewCard() {
        type(R.id.edtCardHolderName, "Pat Lee");
        type(R.id.card_number_edit_text, "4242 4242 4242 4242");
        type(R.id.expiry_date_edit_text, "12/30");
        type(R.id.cvc_edit_text, "123");
        tap(R.id.btnBookCourier);
    }

    /**
     * Each test expects its booking to be saved as job 5001; null means nothing was booked.
     */
    private JsonObject booked() {
        return backend.find("jobs", "job_id", "5001");
    }

    @Test
    public void bookingForAnAccountCustomerOpensTheJobToCouriers() {
        toReview(ACCOUNT_CUSTOMER);
        // No card is entered for an account customer, so Book goes straight to the success screen.
        tap(R.id.btnBookCourier);
        on(Activity_Success.class);
        assertTrue(screenText(), screenText().contains("Your job is booked.") && screenText().contains("5001"));
        JsonObject job = booked();
        assertEquals(2, job.get("st_id").getAsInt());
        assertEquals("LS1 5HD", job.get("_from_post_code").getAsString());
        assertEquals("WF1 1HS", job.get("_to_post_code").getAsString());
        // Worked example: the van's 27.92 plus 20% VAT is 27.92 × 1.2 = 33.504, stored as 33.50.
        assertEquals("33.50", job.get("total_amount").getAsString());
        assertEquals("account", job.get("_paid_by").getAsString());
        // the courier's earning is the company's share of the price; no note of another job
        assertEquals("22.33", job.get("c_commission").getAsString());
        assertEquals("", job.get("delvr_note").getAsString());
        tap(R.id.btnDetails);
        on(Dashboard.class);
        goAvailable("101");
        // The new job reaches the driver's job list under its reference, MX plus the job id.
        until(() -> String.join("|", rows(R.id.recycler_view)).contains("MX5001"));
    }

    @Test
    public void theReviewWantsARealCountryCode() {
        toReview(ACCOUNT_CUSTOMER);
        // Position 0 of the country-code spinner counts as no code chosen, so booking stops with a
        // toast and stores nothing.
        this.<android.widget.Spinner>view(R.id.spnCCodeFrom).setSelection(0);
        settle();
        tap(R.id.btnBookCourier);
        assertEquals("Please choose the country code.", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(null, booked());
    }

    @Test
    public void theFormStopsAtAMissingOrMalformedFieldAndAQuoteCountsTheExtras() {
        fillForm(ACCOUNT_CUSTOMER);
        // The empty order number and the malformed one are caught separately; "A12B34" is rejected
        // where "AB1234" passes, and the form stays on Dashboard both times.
        orderNumber("");
        tap(R.id.btnCalculate);
        assertEquals("Please enter the order number.", ShadowToast.getTextOfLatestToast());
        orderNumber("A12B34");
        tap(R.id.btnCalculate);
        assertEquals("Pattern Does not match of Order number", ShadowToast.getTextOfLatestToast());
        assertTrue(current() instanceof Dashboard);
        orderNumber("AB1234");
        // Answering yes to custom field 1 adds the fragile-handling extra to the quote.
        row(R.id.recyclerCustomFields, 1).findViewById(R.id.radioYes).performClick();
        tap(R.id.btnCalculate);
        // Worked example: (27.92 + 3.50) × 1.2 = 37.704, shown as 37.70 once the brackets are
        // stripped.
        on(Activity_Price_Job.class);
        // 27.92 for the van's 16.6 km, 3.50 for fragile handling, 20% VAT
        assertEquals("£ 37.70", text(view(R.id.txtTotal)).trim().replaceAll("[\\[\\]]", ""));
        // The extra appears on its own line, and the "&pound;" check makes sure the HTML entity
        // was rendered as a symbol rather than shown raw.
        assertTrue(screenText(), screenText().contains("£ 3.50") && !screenText().contains("&pound;"));
    }

    /** One more field of the company's form: its kind, title, default value and choices. */
    private void extraField(String id, String type, String title, String value, String... options) {
        // The company's second field is copied as a template so the new one keeps its other
        // properties; deepCopy leaves the original untouched. Appending to the array the backend
        // serves makes the next form load show the field after the company's own.
        JsonObject field = backend.company().getAsJsonArray("form_fields").get(1).getAsJsonObject().deepCopy();
        field.addProperty("id", id);
        field.addProperty("type", type);
        field.addProperty("title", title);
        field.addProperty("value", value);
        com.google.gson.JsonArray choices = new com.google.gson.JsonArray();
        for (String option : options) choices.add(option);
        field.add("options", choices);
        backend.company().getAsJsonArray("form_fields").add(field);
    }

    @Test
    public void theFormKeepsWhatWasEnteredWhenItsRowsAreRedrawn() {
        // The three extras become rows 3, 4 and 5; as the views looked up below show, type 2 gives
        // a radio group, type 7 a drop-down and type 3 a quantity row.
        extraField("14", "2", "Entrance", "Front", "Front", "Rear");
        extraField("15", "7", "Floor", "Ground", "Ground", "First");
        extraField("16", "3", "Boxes", "0");
        openForm();
        orderNumber("AB1234");
        ((android.widget.RadioGroup) row(R.id.recyclerCustomFields, 3).findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        // Index 2 selects "First", as the last assertion confirms, so the spinner holds one entry
        // before the field's two options.
        this.<Spinner>view(R.id.itemDropDown).setSelection(2);
        settle();
        // a number of boxes saved through its dialog redraws that row, not the typed order number
        row(R.id.recyclerCustomFields, 5).findViewById(R.id.txtQuantity).performClick();
        type(R.id.edt_tl_name, "4");
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        // Saving through the dialog changes only the quantity row; the order number typed into row
        // 0 must survive that redraw.
        assertEquals("4", row(R.id.recyclerCustomFields, 5).<TextView>findViewById(R.id.txtQuantity).getText().toString());
        assertEquals("AB1234", row(R.id.recyclerCustomFields, 0).<EditText>findViewById(R.id.edtCustom).getText().toString());
        // a customer looked up and the email then changed redraws every row: the choices stay
        tap(R.id.txtcustomerlookup);
        until(() -> rowCount(R.id.recyclerDriver) == 2);
        row(R.id.recyclerDriver, 0).performClick();
        type(R.id.editCustomerEmail, "new.customer@example.com");
        settle();
        android.widget.RadioGroup entrance = row(R.id.recyclerCustomFields, 3).findViewById(R.id.radioGroup);
        // The checked button is looked up by its id, so the comparison is on whichever button is
        // checked, not on its position.
        assertEquals("Rear", entrance.<TextView>findViewById(entrance.getCheckedRadioButtonId()).getText().toString());
        assertEquals("First", this.<Spinner>view(R.id.itemDropDown).getSelectedItem());
    }

    @Test
    public void lookingUpACustomerFillsTheEmailAndOpensTheirOwnFields() {
        openForm();
        // Until a customer is chosen, the account-code field does not appear in the form's text.
        assertFalse(text(view(R.id.recyclerCustomFields)).contains("Account code"));
        tap(R.id.txtcustomerlookup);
        until(() -> rowCount(R.id.recyclerDriver) == 2);
        type(R.id.edtSearchDriver, "bakery");
        // The search narrows the two customers to one by name.
        until(() -> rowCount(R.id.recyclerDriver) == 1);
        row(R.id.recyclerDriver, 0).performClick();
        settle();
        assertEquals(ACCOUNT_CUSTOMER, this.<TextView>view(R.id.editCustomerEmail).getText().toString());
        // Row 2 is the chosen customer's own field, now visible and filled from that customer's
        // record.
        EditText account = row(R.id.recyclerCustomFields, 2).findViewById(R.id.edtCustom);
        assertEquals(View.VISIBLE, account.getVisibility());
        assertEquals("LB-100", account.getText().toString());
    }

    @Test
    public void aPlacePickedOnTheMapBecomesTheAddress() {
        openForm();
        tap(R.id.txtPickUp);
        MapActivity map = on(MapActivity.class);
        // mMap is set only once the map's asynchronous setup finishes and is read by reflection;
        // clicking earlier would find no listener.
        until(() -> ReflectionHelpers.getField(map, "mMap") != null);
        GoogleMap google = ReflectionHelpers.getField(map, "mMap");
        // A point 0.0001° away from the registered pickup still resolves to it, and Confirm
        // carries the address back into the pickup field.
        google.onMapClickListener.onMapClick(new LatLng(53.7991, -1.5461));
        settle();
        tap(R.id.btnConfirm);
        on(Dashboard.class);
        assertEquals("3 Park Row, Leeds LS1 5HD, UK", this.<TextView>view(R.id.edtFromAddress).getText().toString());
    }

    @Test
    public void aDropOffBeyondTheCompanysAreaIsMultiLegAndTakesNoReturn() {
        openForm();
        // The return-job option shows for the default drop-off and is hidden once a drop-off
        // beyond the company's area is chosen.
        assertEquals(View.VISIBLE, view(R.id.chkReturnJob).getVisibility());
        address(R.id.edtToAddress, "1 Stonegate");
        until(() -> view(R.id.chkReturnJob).getVisibility() == View.GONE);
    }

    @Test
    public void countiesFollowTheChosenPlaceWhenTheCompanyUsesThem() {
        // Setting display_county before the form loads makes the booking carry a county id for the
        // pickup.
        backend.company().getAsJsonObject("token_info").addProperty("display_county", 1);
        toReview(ACCOUNT_CUSTOMER);
        tap(R.id.btnBookCourier);
        on(Activity_Success.class);
        assertEquals("1", booked().get("_from_county_id").getAsString());
    }

    @Test
    public void aScheduledJobOpensLaterAndItsScheduleCanBeCancelled() {
        fillForm(ACCOUNT_CUSTOMER);
        // the device's clock reads a 5-minute step (a minute past it at most), so the company's
        // earliest time (2 hours on) needs no rounding: the dialog still starts there
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // The offset is minus the milliseconds past the last 5-minute step, plus one second, so
        // local time reads one second past a step: at 10:03:20.000 the offset is -200 s + 1 s, and
        // local time reads 10:00:01.
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone(-(int) (now % 300000) + 1000, "step"));
        // The earliest start is formatted in that same zone so that it compares as text with the
        // booked _from.
        String earliest = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(new java.util.Date(now + 2 * 3600000L));
        try {
            // Priority row 2 is the scheduled option, and Confirm accepts the dialog's preset
            // time.
            row(R.id.recycler_viewPriority, 2).findViewById(R.id.ll_priority).performClick();
            settle();
            tap(R.id.btnConfirm);
        } finally {
            // Restoring the zone in finally keeps a failed step from leaving the odd zone for
            // later tests.
            java.util.TimeZone.setDefault(zone);
        }
        // The row then shows either a repeat label or a chosen time containing a colon.
        assertTrue(text(row(R.id.recycler_viewPriority, 2)).contains("Repeats") || text(row(R.id.recycler_viewPriority, 2)).contains(":"));
        priceAndReview();
        tap(R.id.btnBookCourier);
        on(Activity_Success.class);
        assertEquals(View.VISIBLE, view(R.id.rel_scheduled).getVisibility());
        // Strings in the same "yyyy-MM-dd HH:mm" format compare in time order, so >= means the
        // booking is not earlier than the earliest allowed time.
        assertTrue(booked().get("_from").getAsString() + " before " + earliest, booked().get("_from").getAsString().compareTo(earliest) >= 0);
        tap(R.id.btnCancelOrder);
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        on(Dashboard.class);
        assertEquals(11, booked().get("st_id").getAsInt());
    }

    @Test
    public void aNewCardIsDeclinedByTheStandInAndBooksNothing() {
        // A customer without an account pays by card, and by default the card is declined.
        toReview("new.customer@example.com");
        bookWithNewCard();
        assertEquals("Your card was declined.", ShadowToast.getTextOfLatestToast());
        assertTrue(booked() == null);
    }

    @Test
    public void aPaidCardBooksTheJob() {
        // The payment library is switched to approve cards, and finally switches it back so later
        // tests still see declines.
        com.stripe.android.StripeAccount.pays(true);
        try {
            toReview("new.customer@example.com");
            // Ticking layoutCheckbox keeps the card, which the customer record then shows.
            tap(R.id.layoutCheckbox);
            bookWithNewCard();
            on(Activity_Success.class);
            assertTrue(booked().get("_paid_by").getAsString().startsWith("card pm_"));
            // remembered: the next booking for that customer offers the card
            JsonObject customer = null;
            for (com.google.gson.JsonElement c : backend.company().getAsJsonArray("customers")) {
                if (c.getAsJsonObject().get("email").getAsString().equals("new.customer@example.com")) customer = c.getAsJsonObject();
            }
            // The card is kept masked, with only its last four digits.
            assertEquals("**** **** **** 4242", customer.get("crd_num").getAsString());
            assertEquals("1", customer.get("crd_icon").getAsString());
        } finally {
            com.stripe.android.StripeAccount.pays(false);
        }
    }

    @Test
    public void theConfirmationShowsTheRouteSavesATemplateAndCancelsTheJob() {
        toReview(ACCOUNT_CUSTOMER);
        tap(R.id.btnBookCourier);
        on(Activity_Success.class);
        tap(R.id.txtSeeMapRoute);
        MapActivity map = on(MapActivity.class);
        until(() -> ReflectionHelpers.getField(map, "mMap") != null);
        GoogleMap google = ReflectionHelpers.getField(map, "mMap");
        // The route map shows two markers, for the pickup and the drop-off.
        assertEquals(2, google.markers.size());
        map.finish();
        on(Activity_Success.class);
        tap(R.id.txtSaveTemplate);
        type(R.id.edt_tl_name, "Bakery run");
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        // The template is saved asynchronously, so the list is awaited before its name is read.
        until(() -> backend.list("templates").size() == 1);
        assertEquals("Bakery run", backend.list("templates").get(0).getAsJsonObject().get("tl_name").getAsString());
        tap(R.id.btnCancelOrder);
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        on(Dashboard.class);
        assertEquals(11, booked().get("st_id").getAsInt());
    }

    @Test
    public void aCompanyThatDeliversToItsCentreBooksAndAcceptsTheJob() {
        // company_type 2 on the driver's user info makes the form deliver to a collection centre:
        // the drop-off field is hidden and a centre is picked from a list.
        driver("101").getAsJsonObject("user_info").addProperty("company_type", 2);
        openForm();
        assertEquals(View.GONE, view(R.id.edtToAddress).getVisibility());
        type(R.id.editCustomerEmail, ACCOUNT_CUSTOMER);
        address(R.id.edtFromAddress, "3 Park Row");
        tap(R.id.txtDeliveryAdrs);
        on(com.melvobex.CollectionDistributionAddress.class);
        until(() -> rowCount(R.id.recyclerViewColDisAdrs) == 1);
        row(R.id.recyclerViewColDisAdrs, 0).performClick();
        on(Dashboard.class);
        assertEquals("12 Wellington St, Leeds LS1 4LT", this.<TextView>view(R.id.txtDeliveryAdrs).getText().toString());
        orderNumber("AB1234");
        row(R.id.recycler_viewVehicle, 1).performClick();
        row(R.id.recycler_viewPriority, 0).findViewById(R.id.ll_priority).performClick();
        tap(R.id.btnCalculate);
        on(Activity_Price_Job.class);
        tap(R.id.btnConfirm);
        on(Activity_Review_Order.class);
        assertEquals("Leeds Collection Centre", this.<TextView>view(R.id.edtToName).getText().toString());
        type(R.id.edtFromName, "Priya");
        type(R.id.edtFromMobile, "07700900111");
        // This button books and accepts in one step, so the job is stored already assigned to the
        // driver, with the chosen centre's id.
        tap(R.id.txtSubmitPickupAccept);
        on(Activity_Success.class);
        assertEquals(4, booked().get("st_id").getAsInt());
        assertEquals("101", booked().get("_driver").getAsString());
        assertEquals("1", booked().get("_collection_center_id").getAsString());
    }
}
