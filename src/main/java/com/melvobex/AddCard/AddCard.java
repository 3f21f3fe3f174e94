/*
 * Saves or replaces the user's payment card through Stripe and then registers it with the app's
 * backend. When the view is created, a setup secret is fetched from the server into creditSecret.
 * If the stored user info shows a card, its masked details are loaded and the inputs are locked. A
 * submit creates a Stripe payment method, confirms a setup intent with that secret, and receives
 * the outcome in onActivityResult. On success, the encrypted payment method id is posted, the
 * details are reloaded and a fresh secret is fetched.
 */
package com.melvobex.AddCard;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.SetupIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.ConfirmSetupIntentParams;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.SetupIntent;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.CardInputWidget;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.MCrypt;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.Models.AddCardModel;
import com.melvobex.Models.CardSecret;
import com.melvobex.Models.UserInfo;
import com.melvobex.Models.getCardDetailsModel;
import com.melvobex.R;
import com.melvobex.retrofit.ApiConfig;
import com.melvobex.retrofit.AppConfig;

import java.util.HashMap;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddCard extends Fragment {

    Button btnAddCard;
    EditText edtCardHolderName;
    CardInputWidget cardInput;
    /**
     * Kept between createPaymentMethod and onActivityResult, because the setup result handled
     * there does not hand this id back to the code.
     */
    String paymentMethodID;
    UserInfo userInfo;
    /**
     * 0 means no saved card, 1 means a saved card is shown read-only with an Edit button, and 2
     * means the fields are unlocked for a replacement; only 2 sends is_for_update as "1".
     */
    int isForEdit = 0;
    /**
     * Filled asynchronously by getNewCardSecret. It stays empty until the server answers with code
     * 200, and it is unchanged on any error.
     */
    String creditSecret = "";
    private Dialog dialog;
    private CardParams cardParam;
    /**
     * Created only in getStripeToken. While it is null, onActivityResult does not handle any setup
     * result.
     */
    private Stripe stripe = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_card, container, false);
        btnAddCard = view.findViewById(R.id.btnAddCard);
        edtCardHolderName = view.findViewById(R.id.edtCardHolderName);
        edtCardHolderName.requestFocus();
        cardInput = view.findViewById(R.id.cardInput);
        dialog = new com.melvobex.Config.Dialog(getActivity());
        userInfo = new UserInfo().response(CommonUtilities.getPreference(getActivity(), "U_Info"));
        // Must run before getStripeToken, which reads the publishable key back from
        // PaymentConfiguration.
        PaymentConfiguration.init(getContext(), CommonUtilities.getPreference(getContext(), "pref_PublishingKey"));
        Log.e("Tag", "check key :: " + CommonUtilities.getPreference(getContext(), "pref_PublishingKey"));

        // Requested on every view creation so a secret is usually ready before the user submits. A
        // submit sent earlier confirms with whatever creditSecret holds at that moment.
        getNewCardSecret();

        btnAddCard.setOnTouchListener(new TouchImageView());
        // The postal code field is hidden here and again wherever the card widget is reset.
        EditText postal_code_edit_text = cardInput.findViewById(R.id.postal_code_edit_text);
        postal_code_edit_text.setVisibility(View.GONE);

        // The spinner opened here is closed by getCardDetails when its request completes or fails.
        if (userInfo.response.user_info.is_card_added == 1) {
            dialog.show();
            getCardDetails(false);
            btnAddCard.setText(R.string.str_edit);
            isForEdit = 1;
        }
        btnAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In state 1 a tap makes no network call. It only clears the fields, restores
                // generic hints in place of the masked ones, unlocks the inputs and moves to state
                // 2.
                if (isForEdit == 1) {
                    edtCardHolderName.setText("");
                    cardInput.clear();
                    cardInput.setCardHint("1234 1234 1234 1234");
                    EditText editText = cardInput.findViewById(R.id.expiry_date_edit_text);
                    editText.setHint("MM/YY");
                    EditText cvcEditText = cardInput.findViewById(R.id.cvc_edit_text);
                    cvcEditText.setHint("CVC");
                    postal_code_edit_text.setVisibility(View.GONE);
                    cardInput.setEnabled(true);
                    edtCardHolderName.setEnabled(true);
                    btnAddCard.setText(R.string.str_update);
                    isForEdit = 2;
                } else {
                    if (validateCard()) {
                        // The card widget returns null when its input is incomplete or invalid; in
                        // that case the tap does nothing and shows no message.
                        if (cardInput.getCardParams() != null) {
                            cardParam = cardInput.getCardParams();
                            cardParam.setName(edtCardHolderName.getText().toString());
                            try {
                                getStripeToken();
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * Posts an empty parameter map to "generate_stripe_secret". Only a response code of 200
     * updates creditSecret, and errors are ignored.
     */
    private void getNewCardSecret() {
        HashMap<String, String> params = new HashMap<>();
        ServerAccess.getResponse(getActivity(), "generate_stripe_secret", params, false, new ServerAccess.VolleyCallback() {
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
     * Only the holder name is checked here; the card number, expiry and CVC are checked through
     * getCardParams in the click handler.
     */
    public boolean validateCard() {
        // the card holder name is required
        if (TextUtils.isEmpty(edtCardHolderName.getText())) {
            CommonUtilities.ShowCustomToast(getContext(), getResources().getString(R.string.enter_cardholdername));
            return false;
        }
        return true;
    }

    /**
     * Builds a card payment method from cardParam, which already carries the holder name, and
     * creates the Stripe client with the key set in onCreateView. The spinner stays visible on
     * success until onActivityResult or AddEditCard closes it, while an error closes it and shows
     * Stripe's message.
     */
    public void getStripeToken() throws Exception {
        dialog.show();
        PaymentMethodCreateParams paymentMethodCreateParams = PaymentMethodCreateParams.createCard(cardParam);
        stripe = new Stripe(getContext(), PaymentConfiguration.getInstance(getContext()).getPublishableKey());

        stripe.createPaymentMethod(paymentMethodCreateParams, new ApiResultCallback<PaymentMethod>() {
            @Override
            public void onSuccess(PaymentMethod result) {
                paymentMethodID = result.id;
                confirmSetUpIntent(result.id);
            }

            @Override
            public void onError(Exception e) {
                Log.e("TAG", "" + e.getMessage());
                dialog.dismiss();
                CommonUtilities.ShowCustomToast(getContext(), e.getMessage());

            }
        });
    }

    private void confirmSetUpIntent(String clientSecret) {
        // The new payment method id is passed as the first argument and the stored server secret
        // as the second. Passing the fragment as host makes the result arrive in onActivityResult.
        stripe.confirmSetupIntent(this, ConfirmSetupIntentParams.create(clientSecret, creditSecret));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (stripe != null) {
            stripe.onSetupResult(requestCode, data, new ApiResultCallback<SetupIntentResult>() {
                @Override
                public void onSuccess(SetupIntentResult result) {
                    SetupIntent setupIntent = result.getIntent();
                    StripeIntent.Status status = setupIntent.getStatus();
                    // On success the payment method id is encrypted with MCrypt's RSA helper
                    // before it is sent. If encryption throws, the exception is only printed.
                    if (status == StripeIntent.Status.Succeeded) {
                        try {
                            AddEditCard(MCrypt.encryptStringRSA(paymentMethodID));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (!setupIntent.requiresConfirmation()) {
                        dialog.dismiss();
                        status = StripeIntent.Status.RequiresPaymentMethod;
                    }
                }

                @Override
                public void onError(Exception e) {
                    dialog.dismiss();
                    CommonUtilities.ShowCustomToast(getContext(), getString(R.string.str_something_went_wrong));

                }
            });

        }
    }

    /**
     * Sends a multipart form with the encrypted token in str_tkn. On a non-null successful body,
     * it shows the server's message and reloads the card with isFromUpdate true. A failure only
     * closes the spinner.
     */
    void AddEditCard(String encodedData) {
        ApiConfig api = AppConfig.getRetrofit(getActivity()).create(ApiConfig.class);
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        multipartBuilder.addFormDataPart("str_tkn", encodedData);
        // For example, a replacement from state 2 sends "1", and a first card from state 0 sends
        // "0".
        multipartBuilder.addFormDataPart("is_for_update", isForEdit == 2 ? "1" : "0");

        Call<AddCardModel> call = api.AddEditCard(multipartBuilder.build());
        call.enqueue(new Callback<AddCardModel>() {
            @Override
            public void onResponse(Call<AddCardModel> call, Response<AddCardModel> response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response.isSuccessful()) {
                    AddCardModel responseModel = response.body();
                    if (responseModel != null) {
                        CommonUtilities.showVeryLongToast(getContext(), responseModel.response.card_data.getMessage());
                        getCardDetails(true);
                    }
                }
            }

            @Override
            public void onFailure(Call<AddCardModel> call, Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Fetches the saved card and shows it only as hints in the cleared widget: the card number as
     * the number hint, the CVV value as the CVC hint and "xx/xx" for expiry. Nothing is entered as
     * real input, and the name field and card widget are locked.
     */
    void getCardDetails(boolean isFromUpdate) {
        ApiConfig api = AppConfig.getRetrofit(getActivity()).create(ApiConfig.class);

        Call<getCardDetailsModel> call = api.getCardDetails();
        call.enqueue(new Callback<getCardDetailsModel>() {
            @Override
            public void onResponse(Call<getCardDetailsModel> call, Response<getCardDetailsModel> response) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (response.isSuccessful()) {
                    getCardDetailsModel responseModel = response.body();
                    if (responseModel != null) {
                        if (responseModel.response.card_details.getCardholder_name() != null) {
                            edtCardHolderName.setText(responseModel.response.card_details.getCardholder_name());
                        }
                        // Cleared first so leftover typed digits do not hide the masked number
                        // hint.
                        cardInput.clear();
                        cardInput.setCardHint(responseModel.response.card_details.getCard_number());
                        EditText editText = cardInput.findViewById(R.id.expiry_date_edit_text);
                        editText.setHint("xx/xx");
                        EditText cvcEditText = cardInput.findViewById(R.id.cvc_edit_text);
                        cvcEditText.setHint(responseModel.response.card_details.getCard_cvv());
                        EditText postal_code_edit_text = cardInput.findViewById(R.id.postal_code_edit_text);
                        postal_code_edit_text.setVisibility(View.GONE);
                        edtCardHolderName.setEnabled(false);
                        // Only the call from AddEditCard passes true. It returns the screen to
                        // state 1 and fetches a fresh secret, so the next replacement does not
                        // confirm with the secret just used.
                        if (isFromUpdate) {
                            btnAddCard.setText(R.string.str_edit);
                            isForEdit = 1;
                            getNewCardSecret();
                        }
                        // The widget is locked after every successful load, including the first
                        // one from onCreateView.
                        cardInput.setEnabled(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<getCardDetailsModel> call, Throwable t) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
