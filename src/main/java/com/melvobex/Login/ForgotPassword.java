/*
 * Screen that lets a user request a password reset by email. The email text is checked locally for
 * emptiness and format, encrypted with MCrypt's RSA helper, and posted to the "forgot_password"
 * endpoint through ServerAccess. The keyboard's done action and the send button both lead to the
 * same call_forgot_pwd path. A 200 reply shows the server's message and closes the screen, and any
 * other code shows the error text and keeps the screen open. Analytics start and stop are reported
 * alongside the activity lifecycle.
 */
package com.melvobex.Login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.MCrypt;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;

import java.util.HashMap;
import java.util.Map;

public class ForgotPassword extends AppCompatActivity {

    TextView textView,pageTitle;
    ImageView backImage;
    AppCompatTextView btnSend;
    EditText edEmail;

    Activity act;
    MCrypt aesCrypt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        act = this;
        textView = findViewById(R.id.textView);
        pageTitle = findViewById(R.id.pageTitle);
        backImage = findViewById(R.id.backImage);
        btnSend = findViewById(R.id.btnSend);
        edEmail = findViewById(R.id.edEmail);

        aesCrypt = new MCrypt(act);

        CommonUtilities.setFontFamily(act, edEmail, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, textView, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, pageTitle, "Roboto-Bold.ttf");

        // submit from the keyboard's done action
        edEmail.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                call_forgot_pwd();
                return true;
            }
            return false;
        });

        btnSend.setOnTouchListener(new TouchImageView());
        btnSend.setOnClickListener(view -> {
            // The keyboard is hidden only for button taps, not on the done-action path above.
            CommonUtilities.hideKeyboard(act);
            call_forgot_pwd();
        });

        backImage.setOnClickListener(view -> finish());
    }

    /**
     * Validates in order, empty first and then format, so a blank field gets the enter-email
     * message rather than the invalid-email one; each failure shows a toast and sends nothing.
     */
    void call_forgot_pwd() {

        String email = edEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.enter_email));
            return;
        }
        else if (!CommonUtilities.emailValidator(email)) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.val_email));
            return;
        }

        Map<String, String> map = new HashMap<>();
        // If encryption throws, the stack trace is printed and the request still goes out with no
        // email entry in the map.
        try {
            map.put("email", MCrypt.encryptStringRSA(email));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerAccess.getResponse(act, "forgot_password", map, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                UserInfo model = new UserInfo().response(response);
                // Only code 200 counts as success; on success the message is read from user_info,
                // otherwise from the top-level msg field.
                if (model.response.code == 200) {
                    CommonUtilities.ShowCustomToast(act, model.response.user_info.message);
                    finish();
                } else {
                    CommonUtilities.ShowCustomToast(act, model.response.msg);
                }
            }
            @Override
            public void onError(String result) {
            }
        });
    }

    @Override
    protected void onStart() {
        // Reported before super.onStart, and the stop call in onStop likewise comes before
        // super.onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}
