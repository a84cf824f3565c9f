/*
 * Request sent to a TransactionSession through submitRequest. The TerminalAction is fixed at
 * construction, and everything else is optional and set afterwards. Equality, hashing and toString
 * all cover the same eight fields, so two requests are equal only when every amount, type, tag
 * list and configuration matches.
 */
package com.norvivan.payments.library.terminal.messages;

import com.norvivan.payments.library.enums.CardType;
import com.norvivan.payments.library.enums.TransactionType2;
import com.norvivan.payments.library.domain.TerminalConfiguration;
import com.norvivan.payments.library.terminal.types.TerminalAction;
import com.norvivan.payments.library.tlv.EmvTag;

import java.util.List;
import java.util.Objects;

public class TerminalRequest {

    private final TerminalAction terminalAction;

    // Optional data points
    private long totalAmount;
    /**
     * tipAmount and cashBackAmount are boxed, so null means not given, whereas totalAmount is a
     * primitive long that reads 0 until set.
     */
    private Long tipAmount;
    private Long cashBackAmount;
    private CardType tenderType;
    private TransactionType2 transactionType;
    /**
     * Compared with List.equals, so the same tags in another order make two requests unequal.
     */
    private List<EmvTag> requiredEmvTags;
    private TerminalConfiguration terminalConfiguration;

    /**
     * A null action is accepted and kept; equals then matches it only against another null action.
     */
    public TerminalRequest(TerminalAction terminalAction) {
        this.terminalAction = terminalAction;
    }

    public TerminalAction getTerminalAction() {
        return terminalAction;
    }

    public long getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(long totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setTipAmount(Long tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setCashBackAmount(Long cashBackAmount) {
        this.cashBackAmount = cashBackAmount;
    }

    public void setTenderType(CardType tenderType) {
        this.tenderType = tenderType;
    }

    public TransactionType2 getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(TransactionType2 transactionType) {
        this.transactionType = transactionType;
    }

    public TerminalConfiguration getTerminalConfiguration() {
        return terminalConfiguration;
    }

    public void setTerminalConfiguration(TerminalConfiguration terminalConfiguration) {
        this.terminalConfiguration = terminalConfiguration;
    }

    @Override
    public boolean equals(Object other) {
        boolean retval = true;

        if (this == other) {
            retval = true;
        } else if (!(other instanceof TerminalRequest)) {
            retval = false;
        } else {
            TerminalRequest otherRequest = (TerminalRequest)other;
            // totalAmount is compared with == as a primitive, and the enums with != as singletons;
            // boxed and object fields go through null-safe Objects.equals. For example, two
            // TENDER_GOODS requests with totalAmount 1000 differ if one has tipAmount null and the
            // other 0L, because Objects.equals(null, 0L) is false.
            if (this.totalAmount != otherRequest.totalAmount ||
                this.terminalAction != otherRequest.terminalAction ||
                !Objects.equals(this.tipAmount, otherRequest.tipAmount) ||
                !Objects.equals(this.cashBackAmount, otherRequest.cashBackAmount) ||
                this.tenderType != otherRequest.tenderType ||
                this.transactionType != otherRequest.transactionType ||
                !Objects.equals(this.requiredEmvTags, otherRequest.requiredEmvTags) ||
                !Objects.equals(this.terminalConfiguration, otherRequest.terminalConfiguration)) {
                retval = false;
            }
        }
        return retval;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes totalAmount to a Long; it hashes exactly the fields that equals
        // compares, so equal requests hash alike.
        return Objects.hash(terminalAction, totalAmount, tipAmount, cashBackAmount, tenderType, transactionType, requiredEmvTags, terminalConfiguration);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("TerminalRequest{");
        builder.append("mTerminalAction=").append(terminalAction);
        // Prints all eight fields; requiredEmvTags and terminalConfiguration appear through their
        // own toString, and null fields print as null.
        builder.append(", mTotalAmount=").append(totalAmount);
        builder.append(", mTipAmount=").append(tipAmount);
        builder.append(", mCashBackAmount=").append(cashBackAmount);
        builder.append(", mTenderType=").append(tenderType);
        builder.append(", mTransactionType=").append(transactionType);
        builder.append(", mRequiredEmvTags=").append(requiredEmvTags);
        builder.append(", mTerminalConfiguration=").append(terminalConfiguration);
        builder.append('}');

        return builder.toString();
    }

}
