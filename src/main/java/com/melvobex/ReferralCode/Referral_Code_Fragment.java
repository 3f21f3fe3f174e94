/*
 * Fills the referral screen from two stored preference values, with the code shown as is and the
 * text rendered through getHtmlText, and shares both through the system chooser as one plain-text
 * message.
 */
package com.melvobex.ReferralCode;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.R;

/** The driver's referral code and its text, as Dashboard stored them, with a button to share them. */
public class Referral_Code_Fragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_referral_code, container, false);
        TextView txtReferralCode = view.findViewById(R.id.txtReferralCode);
        TextView txtReferralText = view.findViewById(R.id.txtReferralText);
        // Both keys are read with requireContext(), which throws if the fragment is not attached;
        // inside onCreateView it is.
        String code = CommonUtilities.getPreference(requireContext(), "get_referral_code");
        String text = CommonUtilities.getPreference(requireContext(), "get_referral_text");
        txtReferralCode.setText(code);
        txtReferralText.setText(CommonUtilities.getHtmlText(text));
        CommonUtilities.setFontFamily(getContext(), txtReferralCode, "Roboto-Black.ttf");
        CommonUtilities.setFontFamily(getContext(), txtReferralText, "Roboto-Regular.ttf");
        // The shared message is the text view's displayed text, so it carries getHtmlText's
        // rendering rather than the raw stored string, followed by a newline and the code as
        // stored, e.g. "Join with my code" then "AB12".
        view.findViewById(R.id.btnShare).setOnClickListener(v -> startActivity(Intent.createChooser(
                new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, txtReferralText.getText() + "\n" + code), getString(R.string.title_referralCode))));
        return view;
    }
}
