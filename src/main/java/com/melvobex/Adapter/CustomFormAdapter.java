/*
 * Renders a list of form-field beans as a RecyclerView of input rows: free text, radio choice,
 * quantity stepper with a computed total, yes/no flat fee, and dropdown. getItemViewType turns
 * each bean's string type code into a view type, onCreateViewHolder inflates the matching holder,
 * and onBindViewHolder fills it and attaches listeners that write answers back into the same beans
 * in mList. Radio, switch, dropdown and quantity answers are written as the user acts, but
 * free-text answers stay in their EditTexts until setAnswers() copies them over, so callers must
 * call setAnswers() before reading getmList(). Quantities can also be typed in a dialog from
 * showDialog, and tapping an info icon toggles a pattern tooltip. mContext must be an Activity,
 * because the dialog, keyboard and tooltip code cast it to one.
 */
package com.melvobex.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.viewtooltip.ViewTooltip;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Models.CustomFormFieldsResponse;
import com.melvobex.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class CustomFormAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type ids that getItemViewType derives from the bean's string type code: TYPE_TEXT
     * covers codes "1" and "6", TYPE_QUANTITY covers "3" and "4", and every other id equals its
     * code.
     */
    public static final int TYPE_RADIO = 2;
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_QUANTITY = 3;
    private static final int TYPE_FLAT_FEES = 5;
    private static final int TYPE_DROPDOWN = 7;

    /**
     * When 1, price labels are hidden. Quantity rows always hide them. Flat-fee rows hide their
     * amount when the hide-price preference is set to something other than "1"; a value of "1"
     * hides it on its own.
     */
    private int isFreeOperation;

    private Context mContext;
    private RecyclerCustomClick mListener;
    /**
     * Shared form state: the listeners below write answers and pattern flags straight into these
     * beans, and getmList() returns this same list to the caller.
     */
    private List<CustomFormFieldsResponse.ResponseBean.GetFormBuilderFieldsInfoBean> mList;
    private EditText etTlName;
    private Button btnSave;
    /**
     * Shows totals with exactly two decimals, e.g. 3 units at 1.5 gives 4.5, shown as "4.50".
     */
    private final DecimalFormat formatter;
    private static final long REP_DELAY = 200;
    /**
     * When false, rows whose is_restricted is non-zero are hidden. The first visibility check on
     * text rows uses a stored preference instead.
     */
    private Boolean isForEdit;

    /**
     * Maps the adapter position of each type "1" text row to its EditText. A row bound again
     * replaces its own entry, so setAnswers() reads the latest view for each position.
     */
    private HashMap<Integer, EditText> mapEdittext = new HashMap<>();

    public CustomFormAdapter(Context mContext, RecyclerCustomClick mListener, List<CustomFormFieldsResponse.ResponseBean.GetFormBuilderFieldsInfoBean> mList,
                             int isFreeOperation, boolean isForEdit) {
        this.mContext = mContext;
        this.mListener = mListener;
        this.mList = mList;
        this.isForEdit = isForEdit;
        this.isFreeOperation = isFreeOperation;
        formatter = new DecimalFormat("0.00");
    }

    public List<CustomFormFieldsResponse.ResponseBean.GetFormBuilderFieldsInfoBean> getmList() {
        return mList;
    }

    /**
     * Copies the current text of every registered EditText into the bean at the same position.
     * This is the only way typed free-text answers reach mList.
     */
    public void setAnswers() {
        for (int key : mapEdittext.keySet()) {
            EditText editText = mapEdittext.get(key);
            if (editText != null)
                mList.get(key).setAnswer(editText.getText().toString());
        }
    }

    public interface RecyclerCustomClick {
        void onClick(View inflatedView, int position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == TYPE_TEXT || viewType == 6) {
            vh = new EdittextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_text, parent, false));
        } else if (viewType == TYPE_RADIO) {
            vh = new RadioHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_radio, parent, false));
        } else if (viewType == TYPE_QUANTITY) {
            vh = new QuantityHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_quantity, parent, false));
        } else if (viewType == TYPE_FLAT_FEES) {
            vh = new SwitchHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_swtich, parent, false));
        } else if (viewType == TYPE_DROPDOWN) {
            vh = new DropDownHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_dropdown, parent, false));
        } else {
            vh = new EdittextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_text, parent, false));
        }
        return vh;
    }

    /**
     * The tooltip most recently opened by handelTooltip. It is kept so a second tap on the icon,
     * or a tap on any row, can close it.
     */
    ViewTooltip.TooltipView tooltipView;


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder is not handed back from the recycle pool for another position. This matters
        // because the binding below adds listeners and radio buttons without removing earlier
        // ones.
        holder.setIsRecyclable(false);
        CustomFormFieldsResponse.ResponseBean.GetFormBuilderFieldsInfoBean bean = mList.get(position);
        // Tapping anywhere on a row closes an open pattern tooltip.
        holder.itemView.setOnClickListener(view -> {
            if (tooltipView != null)
                tooltipView.close();
        });


        if (holder instanceof EdittextHolder) {
            EdittextHolder textHolder = (EdittextHolder) holder;
            // The first visibility pass for text rows hides restricted fields unless the
            // "IsRestrcited" preference equals "1". The type check below can then change the title
            // and input visibility again.
            if (mList.get(position).getIs_restricted() != 0 && !"1".equals(CommonUtilities.getPreference(mContext, "IsRestrcited"))) {
                textHolder.edtCustom.setVisibility(View.GONE);
                textHolder.txtTitle.setVisibility(View.GONE);
                textHolder.imgInfo.setVisibility(View.GONE);
            } else {
                textHolder.edtCustom.setVisibility(View.VISIBLE);
                textHolder.txtTitle.setVisibility(View.VISIBLE);
                // The info icon is shown only when the field has a non-empty format pattern;
                // otherwise it keeps its layout visibility.
                if (mList.get(position).getFormatted_text_pattern() != null && !mList.get(position).getFormatted_text_pattern().isEmpty())
                    textHolder.imgInfo.setVisibility(View.VISIBLE);
            }

            textHolder.imgInfo.setOnClickListener(view -> {
                if (mList.get(position).getFormatted_text_pattern() != null) {
                    handelTooltip(mList.get(position).getFormatted_text_pattern(), textHolder.imgInfo);
                }

            });



            // Type "6" and unknown codes land here. They show no input, only the bean's value
            // rendered as HTML in the title view.
            if (!"1".equals(bean.getType())) {
                textHolder.edtCustom.setVisibility(View.GONE);
                if (mList.get(position).getIs_restricted() != 0 && !isForEdit) {
                    textHolder.txtTitle.setVisibility(View.GONE);
                } else {
                    textHolder.txtTitle.setVisibility(View.VISIBLE);
                }
                textHolder.txtTitle.setText(Html.fromHtml(bean.getValue()));
            } else {
                // bind sets the value, hint and title first, and the steps below may then
                // overwrite the text with the answer or the prefill value.
                textHolder.bind(bean);
                textHolder.edtCustom.getText();

                // Registered so setAnswers() can later copy this field's text into the bean at
                // this position.
                mapEdittext.put(position, textHolder.edtCustom);

                // The saved answer is restored before the watcher is attached, so restoring it
                // does not recompute the pattern flag. The cursor is moved to the end of the text.
                if (!TextUtils.isEmpty(bean.getAnswer())) {
                    textHolder.edtCustom.setText(bean.getAnswer());
                    textHolder.edtCustom.setSelection(textHolder.edtCustom.length());
                }

                textHolder.edtCustom.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The pattern flag changes only for fields that have a pattern. With no
                        // pattern the flag keeps whatever value it already had.
                        if (!TextUtils.isEmpty(mList.get(position).getFormatted_text_pattern())) {
                            String pattern = mList.get(position).getFormatted_text_pattern().toUpperCase();

                            Log.e("Tag", "check pattern :: " + pattern);

                            Pattern RegEx =
                                    CommonUtilities.createFormattedTextRegexPattern(pattern);

                            // matches() tests the whole input, so a correct prefix alone still
                            // sets the flag to 0.
                            if (RegEx.matcher(s.toString()).matches()) {
                                mList.get(position).setIsPatternMatched(1);
                            } else {
                                mList.get(position).setIsPatternMatched(0);

                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });


                // The prefill value is set after the watcher is attached, so setting it also runs
                // the pattern check and sets the flag.
                String DefaultValue = mList.get(position).getPrefill_value();

                if (DefaultValue != null)
                    textHolder.edtCustom.setText(DefaultValue);

                String hintValue = mList.get(position).getField_placeholder();
                if (hintValue != null)
                    textHolder.edtCustom.setHint(hintValue);


                textHolder.edtCustom.clearFocus();

                // Filters are installed after the text has been set, so the length limit and the
                // blocked characters apply only to later edits. A max limit of 20 stops input
                // after 20 characters.
                textHolder.edtCustom.setFilters(new InputFilter[]{new InputFilter.LengthFilter(bean.getFieldMaxLimit()),
                        filter});

                CommonUtilities.setFontFamily(mContext, textHolder.txtTitle, "Roboto-Medium.ttf");
                CommonUtilities.setFontFamily(mContext, textHolder.edtCustom, "Roboto-Medium.ttf");
            }
        } else if (holder instanceof RadioHolder) {
            RadioHolder radioHolder = (RadioHolder) holder;
            radioHolder.bind(bean);
            // Restricted radio rows are hidden unless the adapter is in edit mode.
            if (mList.get(position).getIs_restricted() != 0 && !isForEdit) {
                radioHolder.radioGroup.setVisibility(View.GONE);
                radioHolder.txtTitle.setVisibility(View.GONE);
            } else {
                radioHolder.radioGroup.setVisibility(View.VISIBLE);
                radioHolder.txtTitle.setVisibility(View.VISIBLE);
            }

            // The listener is set before clearCheck() and the preselect loop. clearCheck() fires
            // it with id -1, which the null check skips. Preselecting the button whose text equals
            // the answer, or getValue() before there is one, then writes that text as the answer.
            radioHolder.radioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
                if (radioGroup.findViewById(i) != null) {
                    RadioButton selectedRB = radioGroup.findViewById(i);
                    mList.get(position).setAnswer(selectedRB.getText().toString());
                }
            });
            radioHolder.radioGroup.clearCheck();
            CommonUtilities.setFontFamily(mContext, radioHolder.txtTitle, "Roboto-Medium.ttf");
            String chosen = TextUtils.isEmpty(bean.getAnswer()) ? bean.getValue() : bean.getAnswer();
            if (!TextUtils.isEmpty(chosen)) {
                int childCount = radioHolder.radioGroup.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    RadioButton btn = (RadioButton) radioHolder.radioGroup.getChildAt(i);
                    if (chosen.equals(btn.getText().toString())) {
                        radioHolder.radioGroup.check(btn.getId());
                        break;
                    }
                }
            }
        } else if (holder instanceof QuantityHolder) {
            // Stepper handlers re-read the bean's answer and price on each click, so they always
            // start from the latest stored quantity. A non-numeric answer or price makes parseInt
            // or parseFloat throw.
            QuantityHolder QuantityHolder = (QuantityHolder) holder;
            QuantityHolder.bind(bean);
            if (mList.get(position).getIs_restricted() != 0 && !isForEdit) {
                QuantityHolder.group.setVisibility(View.GONE);
            } else {
                QuantityHolder.group.setVisibility(View.VISIBLE);
            }
            // Example: answer "2" and price "1.5" become count 1 and total "1.50". For a
            // percentage row with price "10", the total becomes (int) 10 shown through
            // txt_percent.
            QuantityHolder.imgMinus.setOnClickListener(view -> {
                int count;
                int parseInt = 0;
                float parsePrice = 0;
                if (!TextUtils.isEmpty(bean.getAnswer())) {
                    parseInt = Integer.parseInt(bean.getAnswer());
                }
                if (!TextUtils.isEmpty(bean.getField_price())) {
                    parsePrice = Float.parseFloat(bean.getField_price());
                }
                // At zero the count stays 0 and only the button states change.
                if (0 < parseInt) {
                    count = parseInt - 1;
                    float price = count * parsePrice;

                    if (isTypePercentage(bean)) {
                        QuantityHolder.txtTotalAmount.setText(mContext.getString(R.string.txt_percent, String.valueOf((int) price)));
                    } else {
                        String totalAmount = formatter.format(price);
                        QuantityHolder.txtTotalAmount.setText(CommonUtilities.getHtmlText("<b>" + bean.getCurrency() + "</b> " + totalAmount));
                    }
                    QuantityHolder.txtQuantity.setText(String.valueOf(count));
                    mList.get(position).setAnswer(String.valueOf(count));
                } else {
                    count = parseInt;
                }
                // The minus button is disabled once the count reaches zero. Any decrement
                // re-enables plus because the count is then below the max again.
                if (0 == count) {
                    QuantityHolder.imgMinus.setEnabled(false);
                }
                QuantityHolder.imgPlus.setEnabled(true);
            });
            // Example: answer "2" with max limit 3 becomes count 3. That equals the max, so plus
            // is disabled and minus is enabled.
            QuantityHolder.imgPlus.setOnClickListener(view -> {
                int count;
                int parseInt = 0;
                float parsePrice = 0;
                if (!TextUtils.isEmpty(bean.getAnswer())) {
                    parseInt = Integer.parseInt(bean.getAnswer());
                }
                if (!TextUtils.isEmpty(bean.getField_price())) {
                    parsePrice = Float.parseFloat(bean.getField_price());
                }
                // At the max limit the count is left unchanged, so a quantity never passes
                // getFieldMaxLimit() through the stepper.
                if (parseInt < bean.getFieldMaxLimit()) {
                    count = parseInt + 1;
                    float price = count * parsePrice;

                    if (isTypePercentage(bean)) {
                        QuantityHolder.txtTotalAmount.setText(mContext.getString(R.string.txt_percent, String.valueOf((int) price)));
                    } else {
                        String totalAmount = formatter.format(price);
                        QuantityHolder.txtTotalAmount.setText(CommonUtilities.getHtmlText("<b>" + bean.getCurrency() + "</b> " + totalAmount));
                    }
                    QuantityHolder.txtQuantity.setText(String.valueOf(count));
                    mList.get(position).setAnswer(String.valueOf(count));
                } else {
                    count = parseInt;
                }
                if (count == bean.getFieldMaxLimit()) {
                    QuantityHolder.imgPlus.setEnabled(false);
                }

                QuantityHolder.imgMinus.setEnabled(true);
            });
            CommonUtilities.setFontFamily(mContext, QuantityHolder.txtTitle, "Roboto-Medium.ttf");


            // A hide-price preference of "1" hides the price and total. Any other non-empty value
            // hides them only for free operations. An empty preference leaves the visibility set
            // by the holder constructor.
            if (!TextUtils.isEmpty(CommonUtilities.getPreference(mContext, "key_hide_job_price"))) {
                if (CommonUtilities.getPreference(mContext, "key_hide_job_price").equalsIgnoreCase("1")) {
                    QuantityHolder.txtAmount.setVisibility(View.GONE);
                    QuantityHolder.txtTotalAmount.setVisibility(View.GONE);
                } else {
                    if (isFreeOperation == 1) {
                        QuantityHolder.txtAmount.setVisibility(View.GONE);
                        QuantityHolder.txtTotalAmount.setVisibility(View.GONE);
                    }
                }
            }
            // Redraws the total from a stored answer. Example: answer "4" and price "2.5" give
            // 10.0, shown with the currency as "10.00".
            if (!TextUtils.isEmpty(bean.getAnswer())) {
                int quantity = 0;
                float price = 0;
                if (!TextUtils.isEmpty(bean.getAnswer())) {
                    quantity = Integer.parseInt(bean.getAnswer());
                }
                if (!TextUtils.isEmpty(bean.getField_price())) {
                    price = Float.parseFloat(bean.getField_price());
                }
                float totalPrice = quantity * price;

                if (isTypePercentage(bean)) {
                    QuantityHolder.txtTotalAmount.setText(mContext.getString(R.string.txt_percent, String.valueOf((int) totalPrice)));
                } else {
                    String totalAmount = formatter.format(totalPrice);
                    QuantityHolder.txtTotalAmount.setText(CommonUtilities.getHtmlText("<b>" + bean.getCurrency() + "</b> " + totalAmount));
                }
                QuantityHolder.txtQuantity.setText(String.valueOf(quantity));
            } else {
                // With no answer yet, the answer is seeded from the bean's value, which bind shows
                // as the quantity. The steppers and the dialog then start from that number.
                mList.get(position).setAnswer(mList.get(position).getValue());

            }

            // Tapping the quantity opens a dialog where a number can be typed directly.
            QuantityHolder.txtQuantity.setOnClickListener(v -> showDialog(position));


            // The last row hides its divider view.
            if (mList.size() - 1 == position) {
                QuantityHolder.view6.setVisibility(View.GONE);
            }
        } else if (holder instanceof SwitchHolder) {
            SwitchHolder switchHolder = (SwitchHolder) holder;
            switchHolder.bind(bean);
            if (mList.get(position).getIs_restricted() != 0 && !isForEdit) {
                switchHolder.group.setVisibility(View.GONE);
            } else {
                switchHolder.group.setVisibility(View.VISIBLE);
            }
            // The listener is attached before the answer is applied below, so checking Yes or No
            // stores "1" or "0" through this same path.
            switchHolder.radioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
                if (radioGroup.getCheckedRadioButtonId() == R.id.radioYes) {
                    mList.get(position).setAnswer("1");
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioNo) {
                    mList.get(position).setAnswer("0");
                }
            });
            // An answer of "1" or "0" checks the matching button. Any other non-empty answer
            // leaves the buttons that bind set from the value.
            if (!TextUtils.isEmpty(bean.getAnswer())) {
                if ("1".equals(bean.getAnswer())) {
                    switchHolder.radioYes.setChecked(true);
                } else if ("0".equals(bean.getAnswer())) {
                    switchHolder.radioNo.setChecked(true);
                }
            } else {
                // With no answer, the value is copied in as the answer, and bind has already
                // checked the matching button from that value.
                mList.get(position).setAnswer(mList.get(position).getValue());
            }
        } else if (holder instanceof DropDownHolder) {
            DropDownHolder dropDownHolder = (DropDownHolder) holder;
            dropDownHolder.bind(bean);
            if (mList.get(position).getIs_restricted() != 0 && !isForEdit) {
                dropDownHolder.txtTitle.setVisibility(View.GONE);
                dropDownHolder.itemDropDown.setVisibility(View.GONE);
            } else {
                dropDownHolder.txtTitle.setVisibility(View.VISIBLE);
                dropDownHolder.itemDropDown.setVisibility(View.VISIBLE);
            }
            // Index 0 of items is the placeholder, so a value that matches no option leaves the
            // placeholder selected. If several options match, the last match wins. The answer,
            // once there is one, is selected rather than the default value.
            String value = TextUtils.isEmpty(mList.get(position).getAnswer()) ? mList.get(position).getValue() : mList.get(position).getAnswer();
            if (!TextUtils.isEmpty(value)) {
                if (value != null) {
                    int position1 = 0;
                    if (!items.isEmpty()) {
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).equals(value)) {
                                position1 = i;
                                dropDownHolder.itemDropDown.setSelection(i);
                            }
                        }
                    }
                    dropDownHolder.itemDropDown.setSelection(position1);
                }
            }
            // The placeholder at index 0 clears the answer and sets the pattern flag to 0. Any
            // real option stores its text and sets the flag to 1.
            dropDownHolder.itemDropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position1, long id) {
                    if (position1 == 0) {
                        mList.get(position).setAnswer("");
                        mList.get(position).setIsPatternMatched(0);
                    } else {
                        mList.get(position).setAnswer(adapterView.getItemAtPosition(position1).toString());
                        mList.get(position).setIsPatternMatched(1);

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }

    /**
     * The option list of the most recently bound dropdown, shared by all dropdown rows.
     * DropDownHolder.bind must refill it before the selection loop above reads it.
     */
    ArrayList<String> items = new ArrayList<>();

    /**
     * Type "4" rows hold percentage units instead of a priced quantity, so their totals are shown
     * as whole-number percentages.
     */
    private boolean isTypePercentage(CustomFormFieldsResponse.ResponseBean.GetFormBuilderFieldsInfoBean bean) {
        return "4".equals(bean.getType());
    }

    /**
     * Shows a non-cancelable dialog with a numeric field, prefilled with the row's answer and
     * capped at the row's max limit. A valid save stores the number as the answer and rebinds the
     * row.
     */
    private void showDialog(int position) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.DialogTheme);
        builder.setTitle(mContext.getString(R.string.app_name));
        builder.setIcon(R.mipmap.app_icon);
        builder.setCancelable(false);

        builder.setPositiveButton(mContext.getString(R.string.txt_save), (dialog, which) -> {
        });

        builder.setNegativeButton(mContext.getString(R.string.str_cancel), null);
        final AlertDialog dialog = builder.create();

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_save_template, null);
        etTlName = view.findViewById(R.id.edt_tl_name);
        // At most 10 digits can be typed, so the value always fits in the Long parsed below.
        etTlName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        if (isTypePercentage(mList.get(position))) {
            etTlName.setHint(mContext.getString(R.string.txt_enter_unit));
        } else {
            etTlName.setHint(mList.get(position).getTitle());
        }
        // Numeric input type, so the text parsed below holds digits only.
        etTlName.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The prefill happens before the watcher is attached, because btnSave is only assigned
        // after show() and the watcher uses it.
        etTlName.setText(mList.get(position).getAnswer());
        etTlName.setSelection(etTlName.length());
        etTlName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input disables Save. A value above the max shows a toast with the limit
                // appended.
                String text = etTlName.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    btnSave.setEnabled(false);
                } else {
                    // Example: with max 50, typing "5", "0", "1" gives 501 > 50, so the last digit
                    // is removed and "50" remains.
                    Long aLong = Long.valueOf(text);
                    if (aLong > mList.get(position).getFieldMaxLimit()) {
                        CommonUtilities.ShowCustomToast(mContext, (isTypePercentage(mList.get(position)) ? mContext.getString(R.string.err_cannot_enter_unit)
                                : mContext.getString(R.string.err_cannot_enter_quantity)) + mList.get(position).getFieldMaxLimit());
                        int length = etTlName.getText().length();
                        if (length > 0) {
                            // Deleting the character runs this watcher again on the shorter text,
                            // and that pass re-enables Save once the value is within the limit.
                            etTlName.getText().delete(length - 1, length);
                        }
                    } else {
                        btnSave.setEnabled(true);
                    }
                }
            }
        });
        CommonUtilities.setFontFamily(mContext, etTlName, "Roboto-Medium.ttf");
        dialog.setView(view);
        dialog.show();
        // Widens the dialog to full screen width after show(), when its window is set up.
        if (dialog.getWindow() != null)
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The dialog buttons exist only after show(), so they are fetched here to turn off
        // all-caps text.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setAllCaps(false);
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setAllCaps(false);
        etTlName.requestFocus();
        // This cast requires mContext to be an Activity.
        CommonUtilities.showoftKeyboard((Activity) mContext, etTlName);
        negativeButton.setOnClickListener(v -> {
            CommonUtilities.hideSoftKeyboard((Activity) mContext, etTlName);
            dialog.dismiss();
        });
        // The positive button's click listener is replaced after show(). A failed check then keeps
        // the dialog open, because the builder's listener would have dismissed it.
        btnSave = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnSave.setOnClickListener(v -> {
            String text = etTlName.getText().toString();
            // Whitespace-only input counts as empty and gets a prompt toast that depends on
            // whether the row is a percentage row.
            if (TextUtils.isEmpty(text.trim()))
                CommonUtilities.ShowCustomToast(mContext, isTypePercentage(mList.get(position)) ? mContext.getString(R.string.val_enter_unit) : mContext.getString(R.string.val_enter_quantity));
            else {
                Long aLong = Long.valueOf(text);
                // The limit is checked again at save time. Example: max 20 and input "15" stores
                // answer "15"; input "25" shows the limit toast.
                if (aLong > mList.get(position).getFieldMaxLimit()) {
                    CommonUtilities.ShowCustomToast(mContext, (isTypePercentage(mList.get(position)) ? mContext.getString(R.string.err_cannot_enter_unit)
                            : mContext.getString(R.string.err_cannot_enter_quantity)) + mList.get(position).getFieldMaxLimit());
                } else {
                    try {
                        CommonUtilities.hideSoftKeyboard((Activity) mContext, etTlName);
                        dialog.dismiss();
                        mList.get(position).setAnswer(String.valueOf(aLong));
                        // Only this row is rebound, so its quantity, total and button states are
                        // redrawn from the new answer while text typed in other rows stays.
                        notifyItemChanged(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The Java literal holds the four characters / \ < and >.
     */
    private String blockCharacterSet = "/\\<>";

    /**
     * An insertion is dropped only when the whole inserted text is a substring of
     * blockCharacterSet, as with a single typed "<". Returning null keeps the input unchanged.
     */
    private InputFilter filter = (source, start, end, dest, dstart, dend) -> {
        if (source != null && blockCharacterSet.contains(("" + source))) {
            return "";
        }
        return null;
    };


    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps type codes to view types. Example: "4" gives TYPE_QUANTITY and "9" gives 0, which
        // onCreateViewHolder handles with the text layout.
        int type;
        if ("1".equals(mList.get(position).getType()) || "6".equals(mList.get(position).getType())) {
            type = TYPE_TEXT;
        } else if ("2".equals(mList.get(position).getType())) {
            type = TYPE_RADIO;
        } else if ("3".equals(mList.get(position).getType()) || "4".equals(mList.get(position).getType())) {
            type = TYPE_QUANTITY;
        } else if ("5".equals(mList.get(position).getType())) {
            type = TYPE_FLAT_FEES;
        } else if ("7".equals(mList.get(position).getType())) {
            type = TYPE_DROPDOWN;
        } else {
            type = 0;
        }
        return type;
    }

    class EdittextHolder extends RecyclerView.ViewHolder {
        EditText edtCustom;
        TextView txtTitle;
        ImageView imgInfo;

        /**
         * Fonts are applied once when the holder is created. onBindViewHolder applies them again
         * for type "1" rows.
         */
        public EdittextHolder(@NonNull View itemView) {
            super(itemView);
            edtCustom = itemView.findViewById(R.id.edtCustom);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            imgInfo = itemView.findViewById(R.id.imgInfo);
            CommonUtilities.setFontFamily(mContext, edtCustom, "Roboto-Medium.ttf");
            CommonUtilities.setFontFamily(mContext, txtTitle, "Roboto-Medium.ttf");
        }


        /**
         * Shows the bean's value in the input and its title as both the hint and the label. The
         * hint may later be replaced by the field placeholder.
         */
        public void bind(CustomFormFieldsResponse.ResponseBean.GetFormBuilderFieldsInfoBean bean) {
            edtCustom.setText(bean.getValue());
            edtCustom.setHint(bean.getTitle());
            txtTitle.setText(bean.getTitle());
        }
    }

    class RadioHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        RadioGroup radioGroup;

        public RadioHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            radioGroup = itemView.findViewById(R.id.radioGroup);
            CommonUtilities.setFontFamily(mContext, txtTitle, "Roboto-Medium.ttf");
        }

        /**
         * Adds one RadioButton per option in option order. The title is rendered as HTML.
         */
        public void bind(CustomFormFieldsResponse.ResponseBean.GetFormBuilderFieldsInfoBean bean) {
            txtTitle.setText(Html.fromHtml(bean.getTitle()));

            for (String s : bean.getOptions()) {
                RadioButton radioButton = new RadioButton(mContext);
                CommonUtilities.setFontFamily(mContext, radioButton, "Roboto-Regular.ttf");
                // Generated ids are unique, so the group's listener can resolve the checked button
                // with findViewById.
                radioButton.setId(View.generateViewId());
                radioButton.setIncludeFontPadding(false);
                radioButton.setText(s);
                radioGroup.addView(radioButton);
            }
        }
    }

    class QuantityHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtAmount, txtTotalAmount, txtQuantity;
        ImageView imgMinus, imgPlus;
        View view6;
        Group group;

        public QuantityHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtAmount = itemView.findViewById(R.id.txtAmount);
            txtTotalAmount = itemView.findViewById(R.id.txtTotalAmount);
            txtQuantity = itemView.findViewById(R.id.txtQuantity);
            imgMinus = itemView.findViewById(R.id.imgMinus);
            imgPlus = itemView.findViewById(R.id.imgPlus);
            view6 = itemView.findViewById(R.id.view6);
            group = itemView.findViewById(R.id.group);

            CommonUtilities.setFontFamily(mContext, txtTitle, "Roboto-Medium.ttf");
            CommonUtilities.setFontFamily(mContext, txtAmount, "Roboto-Regular.ttf");
            CommonUtilities.setFontFamily(mContext, txtQuantity, "Roboto-Regular.ttf");
            CommonUtilities.setFontFamily(mContext, txtTotalAmount, "Roboto-Regular.ttf");


            // Free operations hide the unit price and total from the moment the holder is created.
            if (isFreeOperation == 1) {
                txtAmount.setVisibility(View.GONE);
                txtTotalAmount.setVisibility(View.GONE);
            }

        }

        /**
         * Type "3" shows the currency price per unit and a "0.00" total. Type "4" shows a percent
         * per unit and "0" percent. onBindViewHolder later replaces the total when an answer
         * exists.
         */
        public void bind(CustomFormFieldsResponse.ResponseBean.GetFormBuilderFieldsInfoBean bean) {
            txtTitle.setText(bean.getTitle());
            if ("3".equals(bean.getType())) {
                txtAmount.setText(CommonUtilities.getHtmlText(mContext.getString(R.string.txt_price_per_unit, "<b>" + bean.getCurrency() + "</b> " + bean.getField_price())));
                txtTotalAmount.setText(CommonUtilities.getHtmlText("<b>" + bean.getCurrency() + "</b> 0.00"));
            } else if ("4".equals(bean.getType())) {
                txtAmount.setText(CommonUtilities.getHtmlText(mContext.getString(R.string.txt_price_per_unit_percent, bean.getField_price())));
                txtTotalAmount.setText(mContext.getString(R.string.txt_percent, "0"));
            }
            // The bean's value is the starting quantity, which onBindViewHolder also copies into
            // an empty answer.
            txtQuantity.setText(bean.getValue());
        }
    }

    class SwitchHolder extends RecyclerView.ViewHolder {
        TextView txtAmount;
        RadioGroup radioGroup;
        TextView txtQuestion;
        RadioButton radioYes;
        RadioButton radioNo;
        Group group;

        public SwitchHolder(@NonNull View itemView) {
            super(itemView);
            txtAmount = itemView.findViewById(R.id.txtAmount);
            radioGroup = itemView.findViewById(R.id.radioGroup);
            txtQuestion = itemView.findViewById(R.id.txtQuestion);
            radioYes = itemView.findViewById(R.id.radioYes);
            radioNo = itemView.findViewById(R.id.radioNo);
            group = itemView.findViewById(R.id.group);

            CommonUtilities.setFontFamily(mContext, txtQuestion, "Roboto-Medium.ttf");

            CommonUtilities.setFontFamily(mContext, txtAmount, "Roboto-Regular.ttf");
            CommonUtilities.setFontFamily(mContext, radioYes, "Roboto-Regular.ttf");
            CommonUtilities.setFontFamily(mContext, radioNo, "Roboto-Regular.ttf");

        }

        /**
         * Fills the question and flat-fee amount, decides whether the amount is shown, and
         * pre-checks Yes or No from the bean's value.
         */
        public void bind(CustomFormFieldsResponse.ResponseBean.GetFormBuilderFieldsInfoBean bean) {
            txtQuestion.setText(bean.getTitle());
            txtAmount.setText(CommonUtilities.getHtmlText(mContext.getString(R.string.txt_flat_fee_amount, "<b>" + bean.getCurrency() + "</b> " + bean.getField_price())));

            // An empty or "0" price always hides the amount. A non-zero price is hidden by a
            // hide-price preference of "1", or by a free operation when the preference is set to
            // something else.
            if (!TextUtils.isEmpty(bean.getField_price()) && !"0".equals(bean.getField_price())) {
                if (!TextUtils.isEmpty(CommonUtilities.getPreference(mContext, "key_hide_job_price"))) {
                    if (CommonUtilities.getPreference(mContext, "key_hide_job_price").equalsIgnoreCase("1")) {
                        txtAmount.setVisibility(View.GONE);
                    } else {
                        if (isFreeOperation == 1) {
                            txtAmount.setVisibility(View.GONE);
                        } else {
                            txtAmount.setVisibility(View.VISIBLE);

                        }
                    }
                }
            } else {
                txtAmount.setVisibility(View.GONE);

            }
            // Runs before onBindViewHolder attaches the group listener, so this pre-check does not
            // write an answer.
            if ("1".equals(bean.getValue())) {
                radioYes.setChecked(true);
            } else if ("0".equals(bean.getValue())) {
                radioNo.setChecked(true);
            }

        }
    }

    class DropDownHolder extends RecyclerView.ViewHolder {
        Spinner itemDropDown;
        TextView txtTitle;

        public DropDownHolder(@NonNull View itemView) {
            super(itemView);
            itemDropDown = itemView.findViewById(R.id.itemDropDown);
            txtTitle = itemView.findViewById(R.id.txtTitle);
        }

        /**
         * Builds the option list with a localized placeholder inserted at index 0, installs it in
         * a new ArrayAdapter, and stores it in the shared items field.
         */
        public void bind(CustomFormFieldsResponse.ResponseBean.GetFormBuilderFieldsInfoBean bean) {
            txtTitle.setText(bean.getTitle());
            // A copy is made so that inserting the placeholder does not change the bean's own
            // option list.
            items = new ArrayList<>(bean.getOptions());
            items.add(0, mContext.getString(R.string.str_select_value));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext,
                    android.R.layout.simple_spinner_dropdown_item, items);
            itemDropDown.setAdapter(adapter);
            int position = adapter.getPosition("some value");
            itemDropDown.setSelection(position);
            CommonUtilities.setFontFamily(mContext, txtTitle, "Roboto-Medium.ttf");
        }
    }

    /**
     * Toggles the pattern tooltip. When one is showing, any tap closes it. Otherwise a new tooltip
     * is shown below the icon, closes itself after 5000 ms or on tap, and replaces tooltipView.
     */
    public void handelTooltip(String pattern, ImageView image) {
        if (tooltipView != null && tooltipView.isShown()) {
            tooltipView.close();
        } else {
            tooltipView = ViewTooltip.on(((Activity) mContext), image).autoHide(true, 5000).corner(20)
                    .align(ViewTooltip.ALIGN.CENTER)
                    .setTextGravity(Gravity.CENTER_HORIZONTAL)
                    .clickToHide(true)
                    .position(ViewTooltip.Position.BOTTOM).color(mContext.getResources().getColor(R.color.colorPrimary)).textColor(mContext.getResources().getColor(R.color.white)).
                            text(mContext.getString(R.string.str_info_pattern, pattern)).show();
        }
    }
}
