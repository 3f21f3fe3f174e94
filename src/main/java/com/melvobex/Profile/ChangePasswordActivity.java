/*
 * Lets the driver set a new password. It shows the stored name and picture, checks the two
 * password fields in a fixed order, and sends the new password RSA-encrypted to the
 * change_password endpoint. On a 200 response it deletes the stored user info, user id and company
 * id, then restarts at the login screen in a fresh task.
 */
package com.melvobex.Profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.squareup.picasso.Picasso;
import com.melvobex.Config.AsteriskPasswordTransformationMethod;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.MCrypt;
import com.melvobex.Config.RoundImageview;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.Login.LoginActivity;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends AppCompatActivity {

    Activity act;
    RoundImageview profile_pic;
    MCrypt aesCrypt;
    AppCompatTextView btnChangePassword;
    TextView profile_name, lblPassword, lblConfirmPassword;
    EditText editConfirmPassword, editPassword;
    ImageView backImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        act = this;
        profile_pic = findViewById(R.id.profile_pic);
        backImage = findViewById(R.id.backImage);
        btnChangePassword = findViewById(R.id.btnChangePassword);
        lblConfirmPassword = findViewById(R.id.lblConfirmPassword);
        lblPassword = findViewById(R.id.lblPassword);
        editConfirmPassword = findViewById(R.id.editConfirmPassword);
        editPassword = findViewById(R.id.editPassword);
        profile_name = findViewById(R.id.profile_name);

        editPassword.requestFocus();

        // Stored user info under key "U_Info" supplies the name and picture URL shown at the top.
        UserInfo userInfo = new UserInfo().response(CommonUtilities.getPreference(act, "U_Info"));

        profile_name.setText(userInfo.response.user_info.d_name);
        // The picture is loaded only for a non-empty URL; the driver placeholder shows while
        // loading.
        if (!userInfo.response.user_info.d_pic.equals("")) {
            Picasso.get().load(userInfo.response.user_info.d_pic).placeholder(R.mipmap.driver).into(profile_pic);
        }

        aesCrypt = new MCrypt(act);

        setFont();

        // Both fields mask typed characters with asterisks.
        editPassword.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        editConfirmPassword.setTransformationMethod(new AsteriskPasswordTransformationMethod());

        btnChangePassword.setOnTouchListener(new TouchImageView());
        btnChangePassword.setOnClickListener(v -> {
            call_change_pwd();
        });

        btnChangePassword.setOnTouchListener(new TouchImageView());

        backImage.setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * The checks run in order: empty new password, empty confirmation, mismatch, then the strength
     * rule. Only the first failure is shown. For example, "abc" and "abd" give the mismatch toast,
     * and passwordValidator is never called.
     */
    void call_change_pwd() {

        String new_pass_str = editPassword.getText().toString();
        String conf_pass_str = editConfirmPassword.getText().toString();
        if (TextUtils.isEmpty(new_pass_str)) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.enter_new_pwd));
        } else if (TextUtils.isEmpty(conf_pass_str)) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.enter_repeat_pwd));
        } else if (!new_pass_str.equals(conf_pass_str)) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.val_confirm_pwd));
        } else if (!CommonUtilities.passwordValidator(new_pass_str)) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.val_pwd));
        } else {
            Map<String, String> map = new HashMap<>();
            try {
                // Only the encrypted form of the password goes into the request map under "new_p".
                map.put("new_p", MCrypt.encryptStringRSA(new_pass_str));
            } catch (Exception e) {
                e.printStackTrace();
            }

            ServerAccess.getResponse(act, "change_password", map, true, new ServerAccess.VolleyCallback() {
                @Override
                public void onSuccess(String result) {

                    UserInfo userInfo = new UserInfo().response(result);

                    // A 200 response ends the session. Removing these three preference keys clears
                    // the stored user info, user id and company id. The server's message is shown,
                    // and login opens in a new, cleared task so back cannot return here.
                    if (userInfo.response.code == 200) {

                        CommonUtilities.RemovePreferenceKey(act, "U_Info");
                        CommonUtilities.RemovePreferenceKey(act, "U_I");
                        CommonUtilities.RemovePreferenceKey(act, "C_I");
                        CommonUtilities.ShowCustomToast(act, userInfo.response.user_info.message);

                        Intent intent = new Intent(act, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();

                    } else {
                        // Any other code leaves the fields as typed and shows the server's
                        // message.
                        CommonUtilities.ShowCustomToast(act, userInfo.response.msg);
                    }
                }

                @Override
                public void onError(String result) {
                }
            });
        }
    }

    /**
     * Applies fonts by asset file name to the name, the labels and both inputs.
     */
    public void setFont() {
        CommonUtilities.setFontFamily(act, profile_name, "Roboto-Bold.ttf");
        CommonUtilities.setFontFamily(act, lblPassword, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, lblConfirmPassword, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(act, editPassword, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(act, editConfirmPassword, "Roboto-Medium.ttf");
    }

    @Override
    protected void onStart() {
        // Analytics start and stop reports are paired with this activity's onStart and onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}
