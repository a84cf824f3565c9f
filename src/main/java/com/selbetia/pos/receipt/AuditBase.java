/*
 * Builds the text fragments used in audit records: who is acting, from which IP, on which agency
 * and register, which build, and cart-derived details such as item count, paid total, tax-exempt
 * status, transaction number, tender list and custom fields. The user, IP, agency, register,
 * server-type and training-mode values are read from AppSettings, UserHelper, HttpClientUtils and
 * AuthSettings when each method is called, so the output reflects the current session. Methods
 * that take a name or id fall back to the logged-in username when it is null or empty.
 */
package com.selbetia.pos.receipt;

import android.text.TextUtils;

import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.HttpClientUtils;
import com.selbetia.pos.library.webservices.enums.TransactionType;
import com.selbetia.pos.library.webservices.transferobjects.TransactionCustomFieldDto;

import java.math.BigDecimal;
import java.util.List;

public class AuditBase {
    /**
     * Passes null so userLabel falls back to the current username from UserHelper.
     */
    protected static String activeUserInfo()
    {
        return userLabel(null);
    }

    protected static String userLabel(String userName)
    {
        // An empty string counts as missing, just as null does, so userLabel("") yields "User: "
        // plus the logged-in username.
        return (!TextUtils.isEmpty(userName)) ? "User: " + userName : "User: " + UserHelper.getUsername();
    }

    protected static String deviceInfo()
    {
        String localIpAddress = HttpClientUtils.getLocalIpAddress();
        // A null or empty local address prints as "from IP: N/A" rather than an empty value.
        return "from IP: " + (TextUtils.isEmpty(localIpAddress) ? "N/A" : localIpAddress);
    }

    protected static String sessionInfo()
    {
        return operatorHeader(null);
    }

    protected static String operatorHeader(String userName)
    {
        return (!TextUtils.isEmpty(userName)) ? userLabel(userName) + " " + deviceInfo() : activeUserInfo() + " " + deviceInfo();
    }

    protected static String accountInfo()
    {
        return "Agency: " + AppSettings.getAgencyId();
    }

    protected static String locationInfo()
    {
        return "Register: " + AppSettings.getRegisterName();
    }

    protected static String appVersionInfo()
    {
        // Returns a fixed build label and does not query the package at run time.
        return "Build: " + "6.23.9 (400) / ee39bddb5";
    }

    protected static String currentOrderInfo()
    {
        return serverInfo(null);
    }

    protected static String serverInfo(String cashierId)
    {
        // The prefix comes from AppSettings.getServerTypeName(), so cashierId "17" gives "<server
        // type>: 17", and a null or empty id uses the logged-in username instead.
        return (!TextUtils.isEmpty(cashierId)) ? AppSettings.getServerTypeName() + ": " + cashierId : AppSettings.getServerTypeName() + ": " + UserHelper.getUsername();
    }

    protected static BigDecimal itemCount(Cart context)
    {
        return context.getItemCountWithQty();
    }

    /**
     * Sums getTotalAmount() over the paid tenders; a null or empty tender list gives ZERO, and
     * tenders of 10.00 and 5.50 give 15.50.
     */
    protected static BigDecimal paidTotal(Cart context)
    {
        BigDecimal paidTotal = BigDecimal.ZERO;

        if(context.getPaidTenders() != null) {
            for (TxDbTender tender : context.getPaidTenders()) {
                paidTotal = paidTotal.add(tender.getTotalAmount());
            }
        }

        return paidTotal;
    }

    protected static String cartSummaryInfo(Cart context) {
        // Both branches share one two-line format, so an exempt number "TX9" prints "Tax Exempt:
        // Yes" and "Tax Exempt Number: TX9", while an empty number prints "No" and "N/A".
        return !TextUtils.isEmpty(context.getTransactionTaxExemptNumber())
                ? String.format("Tax Exempt: %1$s\nTax Exempt Number: %2$s", "Yes", context.getTransactionTaxExemptNumber())
                : String.format("Tax Exempt: %1$s\nTax Exempt Number: %2$s", "No", "N/A");
    }

    protected static long transactionNumber(Cart context) {
        // The auxiliary map is queried with the transaction number and a result of -1 is treated
        // as no mapping: 42 mapped to 1042 yields 1042, and 42 unmapped yields 42.
        final long TRANSACTION_NUMBER = context.getFromAuxiliaryNumberMap(context.getTransactionNumber())!= -1 ? context.getFromAuxiliaryNumberMap(context.getTransactionNumber()) : context.getTransactionNumber();

        return TRANSACTION_NUMBER;
    }

    protected static String tenderName(TxDbTender tender)
    {
        String tenderName;

        switch(tender.getPaymentType())
        {
            case CreditCard:
            case DebitCard:
            case Cash:
            case Check:
            case GiftCard:
            case GiftCertificate:
            case EbtCard:
                // The enum constant name is printed as is, for example "CreditCard".
                tenderName = tender.getPaymentType().name();
                break;
            // The break sits inside the if, so a custom tender with null custom fields or an empty
            // name falls through into default and becomes "N/A".
            case CustomTender:
                //The custom tender name may be missing, then fall back to N/A
                if(tender.getCustomFields() != null && !TextUtils.isEmpty(tender.getCustomFields().getCustomTenderName()))
                {
                    tenderName = tender.getCustomFields().getCustomTenderName();
                    break;
                }
            default:
                tenderName = "N/A";
                break;
        }

        return tenderName;
    }

    protected static String tenderSummaryInfo(Cart context)
    {
        List<TxDbTender> tenderList = null;
        String tenderListSection;

        //Refunds list all tenders, other transactions only the paid ones
        if(context.getTransactionType() == TransactionType.Refund || context.getTransactionType() == TransactionType.OpenRefund)
        {
            tenderList = context.getAllTenders();
        }
        else
        {
            tenderList = context.getPaidTenders();
        }

        // A null tender list prints "TENDER DETAILS not available", while an empty list prints
        // only the header.
        if(tenderList != null)
        {
            StringBuilder tenderSection = new StringBuilder();
            tenderSection.append("\nTENDER DETAILS");

            for(TxDbTender tender : tenderList)
            {
                tenderSection.append("\n\nTender Name: ").append(tenderName(tender));
                // Each tender gets a block, separated by a blank line, with its name,
                // currency-formatted amount and tender number.
                tenderSection.append("\nTender Value: ").append(CurrencyFormatter.format(true, tender.getTotalAmount()));
                tenderSection.append("\nApp Transaction Tender Number: ").append(String.valueOf(tender.getTenderNumber()));
            }

            tenderListSection = tenderSection.toString();
        }
        else
        {
            tenderListSection = "\nTENDER DETAILS not available";
        }

        return tenderListSection;
    }

    protected static String customerInfo(Cart context) {
        String transactionCustomFieldsSection = "";
        List<TransactionCustomFieldDto> transactionCustomFields = context.getTransactionCustomFields();

        // A null field list yields an empty string so the section is left out; an empty list
        // yields just the header.
        if(transactionCustomFields != null) {
            StringBuilder customFieldsSection = new StringBuilder();
            customFieldsSection.append("\nINFORMATION FIELDS\n\n");

            for(TransactionCustomFieldDto customFieldDto : transactionCustomFields) {
                String value = CustomFieldBuilder.formatFieldValue(customFieldDto);
                // Each field prints as "name: value", and an empty formatted value is shown as
                // "--".
                customFieldsSection.append(customFieldDto.getFieldName()).append(": ").append(TextUtils.isEmpty(value)? "--": value).append("\n");
            }
            transactionCustomFieldsSection = customFieldsSection.toString();
        }

        return transactionCustomFieldsSection;
    }

    protected static String titleSuffix(){
        // The suffix starts with a newline so it lands on its own line under the title it is
        // appended to.
        return AuthSettings.isTrainingMode()? "\n*** TRAINING MODE ***":"";
    }
}
