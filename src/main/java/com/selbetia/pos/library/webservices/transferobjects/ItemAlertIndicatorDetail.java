/*
 * Carries an alert indicator and the transaction item numbers it applies to, mapped to JSON keys
 * by Gson. The copy constructor gives each copy its own list.
 */
package com.selbetia.pos.library.webservices.transferobjects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ItemAlertIndicatorDetail extends BaseDto
{
    @SerializedName("MessageId")
    private int mMessageId;
    @SerializedName("Indicator")
    private String mIndicator;
    /**
     * Starts as an empty list, so getTransactionItemNumbers returns null only once null is stored
     * in it.
     */
    @SerializedName("TransactionItemNumbers")
    private List<Long> mTransactionItemNumbers = new ArrayList<>();

    public ItemAlertIndicatorDetail()
    {
    }

    /**
     * A null source leaves message id 0, a null indicator and the empty list. For a source with
     * items [3, 7], the copy gets a new list [3, 7], so adding to the copy leaves the source at
     * two items.
     */
    public ItemAlertIndicatorDetail(ItemAlertIndicatorDetail itemAlertIndicatorDetail)
    {
        if (itemAlertIndicatorDetail != null)
        {
            mMessageId = itemAlertIndicatorDetail.getMessageId();
            mIndicator = itemAlertIndicatorDetail.getIndicator();
            if ((itemAlertIndicatorDetail.getTransactionItemNumbers() != null))
            {
                mTransactionItemNumbers = new ArrayList<>(itemAlertIndicatorDetail.getTransactionItemNumbers().size());
                mTransactionItemNumbers.addAll(itemAlertIndicatorDetail.getTransactionItemNumbers());
            }
        }
    }

    public int getMessageId()
    {
        return mMessageId;
    }

    public void setMessageId(int messageId)
    {
        mMessageId = messageId;
    }

    public String getIndicator()
    {
        return mIndicator;
    }

    public void setIndicator(String indicator)
    {
        mIndicator = indicator;
    }

    public List<Long> getTransactionItemNumbers()
    {
        return mTransactionItemNumbers;
    }

    /**
     * Keeps the caller's list itself, not a copy.
     */
    public void setTransactionItemNumbers(List<Long> transactionItemNumbers)
    {
        mTransactionItemNumbers = transactionItemNumbers;
    }
}
