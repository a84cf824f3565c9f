/*
 * Builds the checkout screen's input rows from a list of CustomFieldDto definitions, and converts
 * entered values to and from TransactionCustomFieldDto records. setContainer, setFields and
 * setValidator must all be called before buildFields. buildFields sorts the definitions by ordinal
 * and inflates one row per field into the container. It then sets each row's input type, text
 * watcher and validation rules from the field's data type. DateTime rows open a shared date
 * picker, and the chosen Date is kept in the edit text's tag. The static helpers map typed values
 * to display strings, parse stored JSON and read the configured fields from AppSettings.
 */
package com.selbetia.pos.receipt;

import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.selbetia.pos.library.utils.CurrencyTextWatcher;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.utils.UniqueNumberGenerator;
import com.selbetia.pos.library.webservices.enums.CustomFieldDataType;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.CustomFieldDto;
import com.selbetia.pos.library.webservices.transferobjects.CustomTransactionFieldsDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionCustomFieldDto;
import com.selbetia.pos.ui.validation.FormLengthValidator;
import com.selbetia.pos.ui.validation.NameFormatRule;
import com.selbetia.pos.ui.validation.RangeValidator;
import com.selbetia.pos.ui.dialog.DatePickerFragment;
import com.selbetia.toolkit.ui.form.FormRule;
import com.selbetia.toolkit.ui.form.FormValidator;
import com.selbetia.toolkit.ui.form.iM3FormEditText;
import com.tmobile.pospro.R;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CustomFieldBuilder {

    private final String logTag = getClass().getName();
    /**
     * Upper bound for Integer fields whose configured maximum is absent or larger than this; in
     * that case it also caps what the number watcher accepts.
     */
    private final BigDecimal maxValue = new BigDecimal("99999999");
    private ViewGroup container;
    private List<CustomFieldDto> fields;
    private FormValidator validator;

    /**
     * Each setter returns this, so the three required inputs can be chained before buildFields.
     */
    public CustomFieldBuilder setContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public CustomFieldBuilder setFields(List<CustomFieldDto> fields) {
        this.fields = fields;
        return this;
    }

    public CustomFieldBuilder setValidator(FormValidator validator) {
        this.validator = validator;
        return this;
    }


    /*============ Date Picker=============*/

    private DatePickerFragment datePicker;

    /**
     * Throws IllegalStateException unless the container, validator and fields are all set.
     */
    public void buildFields(final FragmentActivity activity) {
        if (container == null ||
                validator == null ||
                fields == null) {
            throw new IllegalStateException("Cannot build Custom Fields");
        }

        final List<CustomFieldDto> fields = this.fields;
        // Collections.sort works in place, so the list passed to setFields is reordered for the
        // caller as well.
        Collections.sort(fields, new OrdinalComparator());

        // Clears rows from any earlier call so that rebuilding does not duplicate them.
        container.removeAllViews();
        final LayoutInflater layoutInflater = LayoutInflater.from(activity);

        for (int i = 0; i < fields.size(); i++) {
            CustomFieldDto field = fields.get(i);

            // Inflated with attachToRoot false, so the row can be fully configured before it is
            // added at the end of the loop.
            View checkoutView = layoutInflater.inflate(R.layout.checkout_custom_tender_dyanmic_field, container, false);
            TextView label = (TextView) checkoutView.findViewById(R.id.field_label);
            final iM3FormEditText value = (iM3FormEditText) checkoutView.findViewById(R.id.field_value);
            final String title;

            // title is used only as the date picker's heading. An unnamed field falls back to the
            // localized date string, while the label still shows the raw name.
            if(!TextUtils.isEmpty(field.getCustomFieldName())) {
                title = field.getCustomFieldName();
            } else {
                title = activity.getString(R.string.date);
            }

            label.setText(field.getCustomFieldName());

            // Every row except the last moves keyboard focus to the next row, and the last one
            // shows Done. Example with three fields: indexes 0 and 1 get NEXT, and index 2 gets
            // DONE.
            if ((i + 1) < fields.size()) {
                ViewHelper.setImeAction(value, EditorInfo.IME_ACTION_NEXT);
            } else {
                ViewHelper.setImeAction(value, EditorInfo.IME_ACTION_DONE);
            }
            // Read back after it is set, so the watchers below receive the action actually applied
            // to the view.
            final int imeAction = value.getImeActionId();


            switch (field.getCustomFieldDataType()) {
                case Text:
                    // A Text field with no input type falls back to unrestricted text. AlphaOnly
                    // and AlphaNumeric also install input filters; Numeric only changes the
                    // keyboard class.
                    if (field.getCustomFieldInputType() != null) {
                        switch (field.getCustomFieldInputType()) {
                            case Numeric:
                                value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                                break;
                            case Any:
                                value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                                break;
                            case AlphaOnly:
                                value.setFilters(ViewHelper.alphaOnlyFilters());
                                value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                                break;
                            case AlphaNumeric:
                                value.setFilters(ViewHelper.alphanumericFilters());
                                value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                                break;
                            default:
                                value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                                break;
                        }
                    } else {
                        PosLogger.logConfigWithTag(logTag, "build: getInputType for FieldType TEXT is Unknown - Default to ALL Characters allowed");
                        value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    }

                    value.setSingleLine(true);
                    // The length rule is added only when both bounds are positive; otherwise the
                    // field accepts any length.
                    if(hasLengthRange(field)) {
                        validator.addRules(value, new FormRule[]{new FormLengthValidator(field.getMinLength().intValue(), field.getMaxLength().intValue(), field.isRequired())});
                    } else {
                        PosLogger.logConfigWithTag(logTag, "build: getMin/MaxLengths for FieldType TEXT is Unknown - No Length Validator Added");
                    }
                    break;
                case Integer:
                    value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    // For numeric types the min and max length values serve as value bounds. A
                    // missing maximum, or one above 99999999 such as 100000000, gets a watcher
                    // capped at maxValue and no range rule.
                    if(field.getMaxLength() == null || field.getMaxLength().compareTo(maxValue) > 0) {
                        CurrencyTextWatcher numberWatcher = new CurrencyTextWatcher(value, 3, maxValue, true, false, imeAction);
                        numberWatcher.setAutoFormat(true);
                        value.addTextChangedListener(numberWatcher);
                        value.setSelection(value.getText().length()); // Set cursor to end
                    } else if(hasLengthRange(field)) {
                        // setScale(0) throws ArithmeticException if a bound has a nonzero
                        // fraction, so Integer bounds must be whole numbers. Example: min 1 and
                        // max 500 give a watcher capped at 500 and a rule requiring 1 to 500.
                        final BigDecimal min = field.getMinLength().setScale(0);
                        final BigDecimal max = field.getMaxLength().setScale(0);
                        CurrencyTextWatcher numberWatcher = new CurrencyTextWatcher(value, 3, max, true, false, imeAction);
                        numberWatcher.setAutoFormat(true);
                        value.addTextChangedListener(numberWatcher);
                        value.setSelection(value.getText().length()); // Set cursor to end
                        validator.addRules(value, new FormRule[]{new RangeValidator(min, max, field.isRequired())});
                    } else {
                        // Reached when the maximum is within maxValue but a bound is zero or
                        // absent, so the row gets neither a watcher nor a range rule.
                        PosLogger.logConfigWithTag(logTag, "setupFields: getMin/MaxValues for FieldType Number is Integer - No Value Validator Added");
                    }
                    break;
                // Amount and Decimal rows are set up the same way: a decimal keyboard, plus a
                // watcher capped at max and a range rule on the unscaled bounds, but only when
                // both bounds are positive.
                case Amount:
                    value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    if (hasLengthRange(field)) {
                        final BigDecimal min = field.getMinLength();
                        final BigDecimal max = field.getMaxLength();
                        CurrencyTextWatcher amountWatcher = new CurrencyTextWatcher(value, 1, max, false, false, imeAction);
                        amountWatcher.setAutoFormat(true);
                        value.addTextChangedListener(amountWatcher);
                        value.setSelection(value.getText().length()); // Set cursor to end
                        validator.addRules(value, new FormRule[]{new RangeValidator(min, max, field.isRequired())});
                    } else {
                        PosLogger.logConfigWithTag(logTag, "setupFields: getMin/MaxValues for FieldType Amount is Unknown - No Value Validator Added");
                    }
                    break;
                case Decimal:
                    value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    if (hasLengthRange(field)) {
                        final BigDecimal min = field.getMinLength();
                        final BigDecimal max = field.getMaxLength();
                        CurrencyTextWatcher amountWatcher = new CurrencyTextWatcher(value, 1, max, false, false, imeAction);
                        amountWatcher.setAutoFormat(true);
                        value.addTextChangedListener(amountWatcher);
                        value.setSelection(value.getText().length()); // Set cursor to end
                        validator.addRules(value, new FormRule[]{new RangeValidator(min, max, field.isRequired())});
                    } else {
                        PosLogger.logConfigWithTag(logTag, "setupFields: getMin/MaxValues for FieldType Amount is Unknown - No Value Validator Added");
                    }
                    break;
                // Boolean rows keep the layout's default input setup.
                case Boolean:
                    break;
                case DateTime:
                    //Disable editing
                    value.setCursorVisible(false);
                    // Not focusable, so no keyboard appears and no typing is possible; the value
                    // can only be set through the picker opened by the click listener.
                    value.setFocusable(false);
                    value.setFocusableInTouchMode(false);
                    value.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showDatePicker(activity, title, value);
                        }
                    });
                    break;
                default:
                    PosLogger.logConfigWithTag(logTag, "setupFields: getFieldsType is Unknown");
                    break;
            }

            // Required fields get a NameFormatRule on top of any type rule above, including
            // Boolean and DateTime rows that otherwise have none.
            if(field.isRequired()) {
                validator.addRules(value, new FormRule[]{new NameFormatRule()});
            }

            // The definition is stored on the row view, so the CustomFieldDto can be recovered
            // from the view.
            checkoutView.setTag(field);
            container.addView(checkoutView);
        }
    }

    /**
     * True only when both bounds are present and strictly positive. For example, min 0 with max 10
     * returns false and turns off range setup for that field.
     */
    private boolean hasLengthRange(CustomFieldDto field) {
        return field.getMinLength() != null
                && field.getMinLength().compareTo(BigDecimal.ZERO) > 0
                && field.getMaxLength() != null
                && field.getMaxLength().compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * Opens a picker only when none is currently added and visible, so a second tap while one is
     * showing does nothing. The edit text's tag holds the last chosen Date and seeds the picker;
     * without a tag, the current time is used.
     */
    private void showDatePicker(final FragmentActivity activity, final String title, final iM3FormEditText field) {
        if (datePicker == null || !datePicker.isAdded() || !datePicker.isVisible()) {
            final DatePickerFragment picker = DatePickerFragment.newInstance();
            datePicker = picker;

            Date date = new Date();
            if (field.getTag() != null) {
                date = (Date) field.getTag();
            }
            datePicker.setDate(date);
            datePicker.setTitle(title);
            datePicker.setDateSelectListener(new DatePickerFragment.DateSelectListener() {

                @Override
                public void onDateSelected(Date date) {
                    // The listener detaches itself and clears datePicker only if it still points
                    // to this picker, so a newer picker's reference is not dropped.
                    picker.setDateSelectListener((DatePickerFragment.DateSelectListener) null);
                    if (datePicker == picker) {
                        datePicker = null;
                    }
                    // The Date is kept in the tag so the picker can reopen on it. The text gets
                    // the short MM/dd/yyyy form, which toTransactionField parses back.
                    field.setTag(date);
                    field.setText(com.selbetia.pos.receipt.DateUtils.formatDate(DateUtils.FORMAT_DATE_SHORT, date));
                }
            });
            datePicker.show(activity.getSupportFragmentManager(), DatePickerFragment.TAG);
        }
    }

    /**
     * Copies the definition's metadata and a fresh number from UniqueNumberGenerator. A null or
     * empty value leaves the raw value and all typed slots unset. Otherwise the string is stored
     * raw and also parsed into the slot that matches the data type. Malformed Integer, Amount or
     * Decimal text throws NumberFormatException, while an unparsable date stores null after being
     * logged.
     */
    public static TransactionCustomFieldDto toTransactionField(CustomFieldDto field, final String fieldValue) {
        TransactionCustomFieldDto transactionField = new TransactionCustomFieldDto();
        transactionField.setTransactionCustomFieldNumber(UniqueNumberGenerator.next());
        transactionField.setCustomFieldId(field.getCustomFieldId());
        transactionField.setFieldName(field.getCustomFieldName());
        transactionField.setFieldDataType(field.getCustomFieldDataType());
        transactionField.setOrdinal(field.getOrdinal());
        transactionField.setPrintOnReceipt(field.isEnablePrinting());
        if(!TextUtils.isEmpty(fieldValue)) {
            transactionField.setFieldValue(fieldValue);
            switch (field.getCustomFieldDataType()) {
                case Text:
                    transactionField.setDataString(fieldValue);
                    break;
                case Integer:
                    transactionField.setDataInt(Integer.parseInt(fieldValue));
                    break;
                case Amount:
                    transactionField.setDataMoney(new BigDecimal(fieldValue));
                    break;
                case Decimal:
                    transactionField.setDataDecimal(new BigDecimal(fieldValue));
                    break;
                // Any text other than "true", in any letter case, becomes false.
                case Boolean:
                    transactionField.setDataBit(Boolean.parseBoolean(fieldValue));
                    break;
                case DateTime:
                    transactionField.setDataDateTime(com.selbetia.pos.receipt.DateUtils.parseDate(DateUtils.FORMAT_DATE_SHORT, fieldValue));
                    break;
            }
        }
        return transactionField;
    }

    /**
     * Deserializes a JSON array into TransactionCustomFieldDto objects; the TypeToken supplies the
     * element type that Gson needs for the generic list.
     */
    public static List<TransactionCustomFieldDto> parseTransactionFields(final String json) {
        final Type listTransactionFields = new TypeToken<List<TransactionCustomFieldDto>>() {}.getType();
        return GsonHelper.createGson().fromJson(json, listTransactionFields);
    }

    /**
     * Returns null rather than an empty list when the settings hold no fields, so callers must
     * check for null.
     */
    public static List<CustomFieldDto> getCustomFields() {
        CustomTransactionFieldsDto customTransactionFieldsDto = AppSettings.getCustomTransactionFields();
        return (customTransactionFieldsDto != null
                && customTransactionFieldsDto.getCustomTransactionFields() != null
                && customTransactionFieldsDto.getCustomTransactionFields().size() > 0) ? customTransactionFieldsDto.getCustomTransactionFields() : null;
    }


    /**
     * Reverses toTransactionField's typed storage: returns the string form of the slot that
     * matches the data type. Returns null when the type or that slot is null; a DateTime with no
     * date falls out of the switch to the final return null.
     */
    public static String formatFieldValue(final TransactionCustomFieldDto customField) {
        CustomFieldDataType fieldType = customField.getFieldDataType();
        if (fieldType != null) {
            switch (fieldType) {
                case Text:
                    return customField.getDataString();
                case Integer:
                    return (customField.getDataInt() != null)
                            ? customField.getDataInt().toString() : null;
                case Amount:
                    return (customField.getDataMoney() != null)
                            ? customField.getDataMoney().toString() : null;
                case Decimal:
                    return (customField.getDataDecimal() != null)
                            ? customField.getDataDecimal().toString() : null;
                case Boolean:
                    return (customField.getDataBit() != null)
                            ? customField.getDataBit().toString() : null;
                case DateTime:
                    if (customField.getDataDateTime() != null) {
                        return DateUtils.formatDate(DateUtils.FORMAT_DATE_SHORT, customField.getDataDateTime());
                    }
            }
        }
        return null;
    }

    /**
     * Raw Comparator that casts both arguments to CustomFieldDto, so elements of any other type
     * throw ClassCastException.
     */
    private class OrdinalComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            return compareOrdinal((CustomFieldDto) object1, (CustomFieldDto) object2);
        }

        public int compareOrdinal(CustomFieldDto field1, CustomFieldDto field2) {
            // A field with no ordinal compares equal to every other field, so its place relative
            // to the others is left to the sort. Otherwise the difference sorts ascending:
            // ordinals 3 and 1 give 2, which puts ordinal 1 first.
            if (field1.getOrdinal() == null || field2.getOrdinal() == null) {
                return 0;
            } else {
                return (field1.getOrdinal().intValue() - field2.getOrdinal().intValue());
            }
        }
    }
}
