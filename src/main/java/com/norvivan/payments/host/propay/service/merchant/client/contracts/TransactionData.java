package com.norvivan.payments.host.propay.service.merchant.client.contracts;

import java.util.Date;

/**
 * One transaction as ProPay's merchant service lists it. Amounts are in cents; the type is
 * ProPay's transaction type text, such as "CC Refund".
 */
public class TransactionData {

    private long Number;
    private Date Date;
    private String Type;
    private TransactionStatus Status;
    private String Name;
    private String Email;
    private String AccountNumber;
    private String AuthorizationCode;
    private String AvsCode;
    private String InvoiceNumber;
    private long NetAmount;
    private long TipAmount;
    private long Fee;

    public long getNumber() {
        return Number;
    }

    public void setNumber(long number) {
        Number = number;
    }

    public Date getDate() {
        return Date;
    }

    public void setDate(Date date) {
        Date = date;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public TransactionStatus getStatus() {
        return Status;
    }

    public void setStatus(TransactionStatus status) {
        Status = status;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getAccountNumber() {
        return AccountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        AccountNumber = accountNumber;
    }

    public String getAuthorizationCode() {
        return AuthorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        AuthorizationCode = authorizationCode;
    }

    public String getAvsCode() {
        return AvsCode;
    }

    public void setAvsCode(String avsCode) {
        AvsCode = avsCode;
    }

    public String getInvoiceNumber() {
        return InvoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        InvoiceNumber = invoiceNumber;
    }

    public long getNetAmount() {
        return NetAmount;
    }

    public void setNetAmount(long netAmount) {
        NetAmount = netAmount;
    }

    public long getTipAmount() {
        return TipAmount;
    }

    public void setTipAmount(long tipAmount) {
        TipAmount = tipAmount;
    }

    public long getFee() {
        return Fee;
    }

    public void setFee(long fee) {
        Fee = fee;
    }
}
