/*
 * Carries one message record from the web service. Each field is bound to its JSON key by
 * SerializedName, so Gson fills it by key rather than by field name. The two enum fields come from
 * keys ending in "Id". How those ids become constants depends on the Gson setup in use. The int
 * and boolean fields cannot be null: a missing key leaves 0 or false. The object fields, text,
 * date and enums, stay null when their key is absent.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;
import com.selbetia.pos.library.webservices.enums.MessageType;
import com.selbetia.pos.library.webservices.enums.ValidationType;

import java.util.Date;

public class MessageDto extends BaseDto
{
    /**
     * A missing or null "Id" leaves 0, so 0 cannot be told apart from an absent id.
     */
    @SerializedName("Id")
    private int mId;
        public int getId() { return mId; }
        public void setId(int id) { mId = id; }
    @SerializedName("RevisionDateTime")
    private Date mRevisionDateTime;
        public Date getRevisionDateTime() { return mRevisionDateTime; }
        public void setRevisionDateTime(Date revisionDateTime) { mRevisionDateTime = revisionDateTime; }
    @SerializedName("MessageTypeId")
    private MessageType mMessageType;
        public MessageType getMessageType() { return mMessageType; }
        public void setMessageType(MessageType messageType) { mMessageType = messageType; }
    @SerializedName("Text")
    private String mText;
        public String getText() { return mText; }
        public void setText(String text) { mText = text; }
    /**
     * Primitive boolean, so a response without "InputRequired" reads as false.
     */
    @SerializedName("InputRequired")
    private boolean mInputRequired;
        public boolean isInputRequired() { return mInputRequired; }
        public void setInputRequired(boolean inputRequired) { mInputRequired = inputRequired; }
    /**
     * Read from "ValidationTypeId" and paired with the free-text ValidationValue below. Either can
     * be null on its own.
     */
    @SerializedName("ValidationTypeId")
    private ValidationType mValidationType;
        public ValidationType getValidationType() { return mValidationType; }
        public void setValidationType(ValidationType validationType) { mValidationType = validationType; }
    @SerializedName("ValidationValue")
    private String mValidationValue;
        public String getValidationValue() { return mValidationValue; }
        public void setValidationValue(String validationValue) { mValidationValue = validationValue; }
    @SerializedName("ReceiptAlertText")
    private String mReceiptAlertText;
        public String getReceiptAlertText() { return mReceiptAlertText; }
        public void setReceiptAlertText(String receiptAlertText) { mReceiptAlertText = receiptAlertText; }
    /**
     * Like InputRequired, an absent "EnableOnReceipt" key reads as false, not null.
     */
    @SerializedName("EnableOnReceipt")
    private boolean mEnableOnReceipt;
        public boolean isEnableOnReceipt() { return mEnableOnReceipt; }
        public void setEnableOnReceipt(boolean enableOnReceipt) { mEnableOnReceipt = enableOnReceipt; }
    @SerializedName("InputValue")
    private String mInputValue;
        public String getInputValue() { return mInputValue; }
        public void setInputValue(String inputValue) { mInputValue = inputValue; }
    
    /**
     * The explicit no-arg constructor lets Gson create instances through it, so BaseDto's
     * constructor also runs for parsed messages.
     */
    public MessageDto() { super(); }
}
