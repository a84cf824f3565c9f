/*
 * Converts the register's in-memory sale model (a Cart with its items, modifiers, discounts,
 * taxes, fees, notes and tenders, plus a TxDbBatch) into transfer objects for web service calls,
 * and builds gateway requests for card and gift card operations. buildTransactionDto copies the
 * cart header, lets populateTransactionLists fill the item, discount, tax and note lists, then
 * adds one TenderDto per finalized or action-required tender through buildTenderDto and one fee
 * DTO per cart fee. buildTransactionGroup wraps already built transactions with batch and register
 * data. Links between objects are resolved by matching number fields held in index-aligned
 * parallel lists. All methods are static and share no fields.
 */
package com.selbetia.pos.receipt;

import android.content.Context;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.devices.PaymentTerminalHelper;
import com.selbetia.pos.library.cache.store.CategoryDao;
import com.selbetia.pos.library.constants.enums.TenderAction;
import com.selbetia.pos.library.constants.enums.TenderRecordStatus;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartDiscount;
import com.selbetia.pos.library.domainobjects.CartFee;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartItemMetaData;
import com.selbetia.pos.library.domainobjects.CartItemModifier;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.CartTax;
import com.selbetia.pos.library.domainobjects.TenderAuth;
import com.selbetia.pos.library.domainobjects.TxDbBatch;
import com.selbetia.pos.library.domainobjects.TxDbNote;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CardUtils;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.enums.DiscountMode;
import com.selbetia.pos.library.webservices.enums.LoyaltyProviderType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.enums.TenderCreditStatusType;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.enums.TenderStatusType;
import com.selbetia.pos.library.webservices.enums.TipMethod;
import com.selbetia.pos.library.webservices.gson.GsonHelper;
import com.selbetia.pos.library.webservices.transferobjects.CategoryResponseDto;
import com.selbetia.pos.library.webservices.transferobjects.GatewayDto;
import com.selbetia.pos.library.webservices.transferobjects.GiftSwipedRequestDto;
import com.selbetia.pos.library.webservices.transferobjects.NoteDto;
import com.selbetia.pos.library.webservices.transferobjects.TenderDto;
import com.selbetia.pos.library.webservices.transferobjects.TenderFeeDto;
import com.selbetia.pos.library.webservices.transferobjects.TenderKeyedCardDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionDiscountDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionFeeDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionGroupDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionItemDiscountDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionItemDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionItemModifierDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionItemTaxDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionTaxDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionTenderDiscountDto;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static builders with no fields; each call reads its arguments (and a few
 * application-wide settings or caches) and returns a new object or string, except
 * populateTransactionLists, which fills the DTO passed to it.
 */
public class TxRequestHelper {

    /**
     * Builds a short label for a tender in two steps: the payment type picks a localized name (or
     * the custom tender's own name), then one of two format resources wraps it, the authorized
     * variant also inserting the last four characters taken from the redacted card info.
     */
    public static String getTenderDisplayName(TxDbTender tender) {

        String method;
        // String resources are resolved through the application-wide instance rather than a
        // context supplied by the caller.
        Context context = MainApplication.getInstance();
        PaymentType paymentType = tender.getPaymentType();
        // Switching on an enum reference throws a NullPointerException when it is null, so the
        // tender must carry a payment type.
        switch (paymentType) {

            case CreditCard:
                method = context.getString(R.string.payment_method_credit_short);
                break;
            case DebitCard:
                method = context.getString(R.string.payment_method_debit_short);
                break;
            case Check:
                method = context.getString(R.string.payment_method_check);
                break;
            case GiftCertificate:
                method = context.getString(R.string.payment_method_gift_certificate_short);
                break;
            case GiftCard:
                method = context.getString(R.string.payment_method_gift_card_short);
                break;
            case EbtCard:
                method = context.getString(R.string.payment_method_ebt_card_short);
                break;
            case CustomTender:
                // Only custom tenders read their name from custom fields, so this branch depends
                // on getCustomFields returning an object for them.
                method = tender.getCustomFields().getCustomTenderName();
                break;
            default:
                // Any payment type not listed above gets this literal placeholder, which is still
                // passed through the format step below.
                method = "N/A";
                break;
        }

        // The authorization check decides which format is used; for a non-authorized tender the
        // redacted info is not read at all.
        if (TenderUtils.isAuthorized2(tender)) {
            method = context.getString(R.string.tender_cash_refund_auth, method, CardUtils.getLastFour(tender.getRedactedInfo()));
        } else {
            method = context.getString(R.string.tender_cash_refund_non_auth, method);
        }

        return method;
    }

    /**
     * Copies batch identifiers, creation time, opening user, starting cash and metadata into a
     * group and attaches the given transaction list as is; the metadata string is parsed into a
     * map by GsonHelper.fromJsonMap.
     */
    public static TransactionGroupDto buildTransactionGroup(TxDbBatch batch, List<TransactionDto> transactionDtos) {
        TransactionGroupDto group = new TransactionGroupDto();
        group.setBatchNumber(batch.getBatchNumber());
        group.setBatchLocalNumber(batch.getLocalBatchNumber());
        group.setBatchCreationDateTime(batch.getCreationDateTime());
        group.setUserId(batch.getOpenUserId());
        // Register and location come from the current AppSettings, not from the batch, while each
        // transaction inside carries the register id stored on its own cart.
        group.setRegisterId(AppSettings.getRegisterId());
        group.setAccountLocationId(AppSettings.getAccountLocationId());
        group.setBatchStartingCash(batch.getStartingCash());
        group.setBatchMetaData(GsonHelper.fromJsonMap(batch.getMetaData()));
        group.setTransactions(transactionDtos);
        return group;
    }

    /**
     * Copies the cart's header and totals into a new TransactionDto, then fills its child lists,
     * tenders and fees; totals are taken from the cart's getters as they are, nothing is
     * recomputed here.
     */
    public static TransactionDto buildTransactionDto(Cart cart) {
        TransactionDto dto = new TransactionDto();
        dto.setTransactionNumber(cart.getTransactionNumber());

        // A parent number of zero or less means the transaction has no parent, so the DTO field is
        // left at its default instead of receiving 0.
        if (cart.getParentTransactionNumber() > 0) {
            dto.setParentTransactionNumber(cart.getParentTransactionNumber());
        }

        dto.setReceiptIdentifier(cart.getReceiptIdentifier());
        dto.setBatchNumber(cart.getBatchNumber());
        dto.setBatchOrderNumber(cart.getBatchOrderNumber());
        dto.setRegisterId(cart.getTransactionRegisterId());
        dto.setRegisterName(cart.getTransactionRegisterName());
        dto.setTransactionOnServer(cart.isTransactionOnServer());
        // Same rule as the parent number: a server id is sent only once it is positive, so a cart
        // not yet known to the server leaves the field unset.
        if (cart.getServerTransactionId() > 0) {
            dto.setServerTransactionId(cart.getServerTransactionId());
        }
        dto.setCreationDateTime(cart.getTransactionCreationDateTime());
        dto.setCreationUserId(cart.getTransactionCreationUserId());
        dto.setRevisionDateTime(cart.getTransactionRevisionDateTime());
        dto.setRevisionUserId(cart.getTransactionRevisionUserId());
        dto.setCompletionDateTime(cart.getTransactionCompletionDateTime());
        dto.setClaimDateTime(cart.getTransactionClaimDateTime());
        dto.setAcknowledgmentDateTime(cart.getTransactionAcknowledgmentDateTime());
        dto.setReadyDateTime(cart.getTransactionReadyDateTime());
        dto.setPickupDateTime(cart.getTransactionPickupDateTime());
        dto.setTransactionType(cart.getTransactionType());
        dto.setTransactionStatusType(cart.getTransactionStatusType());
        dto.setTransactionSourceType(cart.getTransactionSourceType());
        dto.setOrderType(cart.getTransactionOrderType());
        dto.setOrderName(cart.getTransactionOrderName());
        dto.setIdentifierName(cart.getTransactionIdentifierName());
        dto.setOrderAhead(cart.isTransactionOrderAhead());
        dto.setPrePaid(cart.isTransactionPrePaid());
        dto.setItemsNotPrinted(cart.getTransactionItemsNotPrinted());
        dto.setUserId(cart.getTransactionUserId());
        dto.setUserName(cart.getTransactionUsername());
        dto.setCustomerId(cart.getTransactionCustomerId());
        dto.setTaxExempt(cart.isTaxExempt());
        dto.setTaxExemptNumber(cart.getTransactionTaxExemptNumber());
        // Discount, subtotal, tax and total values below are all read straight from the cart, so
        // the DTO reflects whatever the cart holds at call time.
        dto.setDiscountAmount(cart.getDiscountTotal());
        dto.setDiscountableSubtotal(cart.getDiscountableSubtotal());
        dto.setSubtotal(cart.getSubtotal());
        dto.setSalesTaxAmount(cart.getTaxAmount());
        dto.setTotalDue(cart.getTotalDue());
        dto.setTotalPaid(cart.getTotalPaid());
        dto.setTotalTips(cart.getTotalTips());
        dto.setTotalFees(cart.getTotalFees());
        dto.setTotalChange(cart.getTotalChange());
        dto.setGrandTotal(cart.getGrandTotal());
        dto.setReceiptEmail(cart.getTransactionReceiptEmail());
        dto.setSendReceiptEmail(cart.isTransactionSendReceiptEmail());
        dto.setReceiptEmailSentDateTime(cart.getTransactionReceiptEmailSentDateTime());
        dto.setComments(cart.getTransactionComments());
        dto.setNotificationType(cart.getTransactionNotificationType());
        dto.setMetaData(cart.getTransactionMetaData());
        dto.setTransactionCustomFields(cart.getTransactionCustomFields());

        // The loyalty id source depends on the provider type: for the provider checked here it
        // comes from the nested loyalty customer in the metadata, otherwise from the cart's own
        // loyalty id field.
        if(LoyaltyHelper.getProviderType(cart) == LoyaltyProviderType.SpotOn) {
            // Each link of the metadata chain is checked, so if any part is missing neither the
            // loyalty id nor the loyalty flag is set.
            if (cart.getTransactionMetaData() != null &&
                    cart.getTransactionMetaData().getLoyaltyStateMetaData() != null &&
                    cart.getTransactionMetaData().getLoyaltyStateMetaData().getLoyaltyCustomer() != null) {
                dto.setCustomerLoyaltyId(cart.getTransactionMetaData().getLoyaltyStateMetaData().getLoyaltyCustomer().getId());
                dto.setLoyaltyCustomer(true);
            }
        } else {
            // Under this flavor only the id is copied and the loyalty customer flag keeps the DTO
            // default.
            if (FlavorUtils.isBookFairFlavor()) {
               dto.setCustomerLoyaltyId(cart.getTransactionCustomerLoyaltyId());
            } else {
                dto.setCustomerLoyaltyId(cart.getTransactionCustomerLoyaltyId());
                // The flag follows the id: a non-null loyalty id marks the customer as a loyalty
                // customer, a null id clears it.
                dto.setLoyaltyCustomer(cart.getTransactionCustomerLoyaltyId() == null ? false : true);
            }
        }

        // populateTransactionLists reads the transaction number from dto for each item, so the
        // number set at the top of this method must already be in place.
        populateTransactionLists(cart, dto);

        List<TenderDto> tenderDtos = new ArrayList<>();
        List<TxDbTender> tenders = cart.getAllTenders();
        if (tenders != null) {
            for (TxDbTender tender : tenders) {
                // Tenders in any other record status are left out; a null tender list produces an
                // empty list on the DTO, not null.
                if (tender.getTenderRecordStatus() == TenderRecordStatus.Finalized || tender.getTenderRecordStatus() == TenderRecordStatus.ActionRequired) {
                    TenderDto tenderDto = buildTenderDto(cart, tender);
                    tenderDtos.add(tenderDto);
                }
            }
        }
        dto.setTenders(tenderDtos);

        // Every cart fee is sent whatever its status; a null fee list again yields an empty list.
        List<TransactionFeeDto> fees = new ArrayList<>();
        List<CartFee> cartFees = cart.getFees();
        if (cartFees != null) {
            for (CartFee fee : cartFees) {
                fees.add(buildFeeDto(fee));
            }
        }
        dto.setFees(fees);

        return dto;
    }

    /**
     * Copies the tender's own fields, then gateway data from its additional info, decides the
     * tip-adjust flag, writes an audit entry for completed credit tenders, and finally resolves
     * the tender's linked discounts and fees by looking their numbers up in the cart.
     */
    public static TenderDto buildTenderDto(Cart cart, TxDbTender tender) {
        TenderDto dto = new TenderDto();
        dto.setTenderNumber(tender.getTenderNumber());
        // Zero or a negative value means no parent tender, so the field is only set for a positive
        // number.
        if (tender.getParentTenderNumber() > 0L) {
            dto.setParentTenderNumber(tender.getParentTenderNumber());
        }
        dto.setTransactionNumber(tender.getTransactionNumber());
        dto.setBatchNumber(tender.getBatchNumber());
        dto.setCreationDateTime(tender.getCreationDateTime());
        dto.setCreationUserId(tender.getCreationUserId());
        dto.setRevisionDateTime(tender.getRevisionDateTime());
        dto.setRevisionUserId(tender.getRevisionUserId());
        dto.setCompletionDateTime(tender.getCompletionDateTime());
        dto.setPaymentType(tender.getPaymentType());
        dto.setPaymentCardType(tender.getPaymentCardType());
        dto.setTenderType(tender.getTenderType());
        dto.setTenderStatusType(tender.getTenderStatusType());
        dto.setTenderCreditStatusType(tender.getTenderCreditStatusType());
        dto.setTenderMethod(tender.getTenderMethod());
        dto.setTenderName(tender.getTenderName());
        dto.setCreatedOffline(tender.isCreatedOffline());
        dto.setCardNotPresent(tender.isCardNotPresent());
        dto.setForceAuth(tender.isForceAuth());
        dto.setTerminalCapture(tender.isTerminalCapture());
        dto.setFullyIntegrated(tender.isFullyIntegrated());
        dto.setSignatureRequired(tender.isSignatureRequired());
        dto.setTipMethod(tender.getTipMethod());
        dto.setSignatureMethod(tender.getSignatureMethod());
        dto.setOrderAmount(tender.getOrderAmount());
        dto.setChangeAmount(tender.getChangeAmount());
        // A missing tip is sent as zero, while the other amounts are passed through unchanged,
        // including null.
        dto.setTipAmount(getTipAmountOrZero(tender));
        dto.setTotalFees(tender.getTotalFees());
        dto.setTotalAmount(tender.getTotalAmount());
        dto.setAmountReceived(tender.getAmountReceived());
        dto.setRefundedAmount(tender.getRefundedAmount());
        dto.setRefundFromFailure(tender.isRefundFromFailure());
        dto.setTipRefunded(tender.isTipRefunded());
        dto.setDescription(tender.getDescription());
        
        // A group id of -1 marks a tender with no group, and such a tender leaves the field unset.
        if (tender.getGroupId() != -1) {
                dto.setGroupId(tender.getGroupId());
        }

        dto.setRedactedInfo(tender.getRedactedInfo());
        dto.setGatewayAuthCode(tender.getAuthCode());
        dto.setSignature(tender.getSignature());

        // Additional info is serialized to JSON and its card data source type copied only when the
        // object is present.
        if (tender.getAdditionalInfo() != null) {
            dto.setAdditionalInfo(tender.getAdditionalInfo().toJson());
            dto.setCardDataSourceType(tender.getAdditionalInfo().getCardDataSourceType());
        }

        dto.setReceiptMetaData(tender.getReceiptMetaData());

        if (tender.getCustomFields() != null) {
            dto.setCustomFields(tender.getCustomFields().toJson());
        }
        dto.setCvmResult(tender.getCvmResult());

        // Tip adjust is only ever turned on under the Restaurant or Retail tip methods; a
        // terminal-captured tender also needs the terminal to report support, while any other
        // tender qualifies directly. Example: Retail, terminal capture, no terminal support leaves
        // the flag at its default.
        if (AppSettings.getTipMethod() == TipMethod.Restaurant || AppSettings.getTipMethod() == TipMethod.Retail) {
            if (tender.isTerminalCapture()) {
                if (PaymentTerminalHelper.isTipAdjustSupported()) {
                    dto.setTipAdjust(true);
                }
            } else {
                dto.setTipAdjust(true);
            }
        }

        // The fields below carry the gateway side of the payment (swiper type, terminal
        // store-and-forward id, gateway identifiers, auth response, EMV issuer data, card token
        // and auth time), all read from additional info.
        dto.setSwiperType(tender.getAdditionalInfo().getSwiperType());
        dto.setSAFAuthCode(tender.getAdditionalInfo().getTerminalTenderSafId());

        dto.setGatewayIdentifier(tender.getAdditionalInfo().getGatewayIdentifier());
        dto.setGatewayGroupIdentifier(tender.getAdditionalInfo().getGatewayGroupIdentifier());
        dto.setGatewayAuthCode(tender.getAuthCode());
        dto.setGatewayAuthResponse(tender.getAdditionalInfo().getGatewayAuthResponse());

        dto.setGatewayEMVIssuerIdentifier(tender.getAdditionalInfo().getGatewayEMVIssuerIdentifier());
        dto.setGatewayEMVIssuerAuthenticationData(tender.getAdditionalInfo().getGatewayEMVIssuerAuthenticationData());
        dto.setGatewayEMVIssuerScripts(tender.getAdditionalInfo().getGatewayEMVIssuerScripts());

        dto.setGatewayCardToken(tender.getAdditionalInfo().getGatewayCardToken());
        dto.setGatewayAuthDateTime(tender.getAdditionalInfo().getGatewayAuthDateTime());

        // The audit entry is written only for completed tenders that also have a credit status; it
        // records the tender number, the amount received formatted as currency, the redacted info
        // and the card token, all read back from the DTO just filled.
        if (tender.getTenderStatusType() == TenderStatusType.Completed && tender.getTenderCreditStatusType() != null) {
            AuditMessages.logCardTokenState("TxRequestHelper -> getTenderDto", dto.getTenderNumber(), CurrencyFormatter.format(true, dto.getAmountReceived()), dto.getRedactedInfo(), dto.getGatewayCardToken());
        }

        dto.setGiftCardGatewayRequestId(tender.getAdditionalInfo().getGiftCardGatewayRequestId());

        // Tender discounts pair two parallel lists on the tender: the discount number at position
        // index and the amount at the same position. For each, the cart discount is found by
        // discount number and this tender's slot in the discount's own associated tender list
        // gives the tender-discount number and its parent.
        if (tender.getAssociatedDiscountNumber() != null) {
            List<TransactionTenderDiscountDto> transactionTenderDiscountDtos = new ArrayList<>();

            for (int index = 0; index < tender.getAssociatedDiscountNumber().size(); index++) {
                // The lookup here is by discount number, unlike the item discount loop further
                // down, which looks discounts up by cart object number.
                CartObject discountCartObject = cart.getDiscountByDiscountNumber(tender.getAssociatedDiscountNumber().get(index));

                CartDiscount cartDiscount = null;
                // -1 stays in both numbers when the tender is not found among the discount's
                // associated tenders; unlike item discounts, the parent number is sent even when
                // it is still -1.
                long tenderDiscountNumber = -1L;
                long discountNumber = -1L;

                BigDecimal amount = BigDecimal.ZERO;

                TransactionTenderDiscountDto transactionTenderDiscountDto = new TransactionTenderDiscountDto();

                if (discountCartObject != null) {
                    cartDiscount = discountCartObject.getCartDiscount();

                    amount = tender.getAssociatedDiscountAmount().get(index);

                    // Example: tender 7, discount associated tenders [5, 7], tender discount
                    // numbers [30, 31], parents [0, 12]; position 1 matches, giving discount
                    // number 31 and parent 12.
                    if (cartDiscount.getAssociatedTenderNumbers() != null) {
                        for (int i = 0; i < cartDiscount.getAssociatedTenderNumbers().size(); i++) {
                            if (tender.getTenderNumber() == (cartDiscount.getAssociatedTenderNumbers().get(i))) {
                                discountNumber = cartDiscount.getAssociatedTenderDiscountNumbers().get(i);

                                // The parent list is optional, but when present it is read at the
                                // same position as the associated tender numbers, so both lists
                                // must be index-aligned.
                                if (cartDiscount.getParentTenderDiscountNumbers() != null && cartDiscount.getParentTenderDiscountNumbers().size() > 0) {
                                    tenderDiscountNumber = cartDiscount.getParentTenderDiscountNumbers().get(i);
                                }

                                break;
                            }
                        }
                    }
                }

                // A discount number with no matching cart discount produces no DTO, so the list
                // can be shorter than the tender's number list, and even empty; a tender with a
                // null number list leaves discounts unset.
                if(cartDiscount != null) {
                    transactionTenderDiscountDto.setTenderDiscountNumber(discountNumber);
                    transactionTenderDiscountDto.setParentTenderDiscountNumber(tenderDiscountNumber);

                    transactionTenderDiscountDto.setTenderNumber(tender.getTenderNumber());
                    transactionTenderDiscountDto.setDiscountNumber(cartDiscount.getDiscountNumber());
                    transactionTenderDiscountDto.setAmount(amount);
                    transactionTenderDiscountDto.setSetAmount(cartDiscount.getSetAmount());
                    transactionTenderDiscountDto.setSetPercentage(cartDiscount.getSetPercentage());

                    transactionTenderDiscountDto.setDiscountName(cartDiscount.getName());
                    transactionTenderDiscountDto.setDiscountDescription(cartDiscount.getDescription());
                    transactionTenderDiscountDto.setDiscountType(cartDiscount.getType());
                    transactionTenderDiscountDto.setDiscountLevelType(cartDiscount.getLevelType());
                    transactionTenderDiscountDto.setDiscountMode(cartDiscount.getMode());

                    transactionTenderDiscountDtos.add(transactionTenderDiscountDto);
                }
            }

            dto.setDiscounts(transactionTenderDiscountDtos);
        }

        // Fees are attached only when the tender lists at least one fee number; for each number
        // the whole cart fee list is scanned and each fee with an equal number is copied, so a
        // duplicated fee number in the cart yields duplicate entries.
        if(tender.getAssociatedFeeNumbers() != null && tender.getAssociatedFeeNumbers().size() > 0) {
            List<TenderFeeDto> tenderFeeDtos = new ArrayList<>();

            for (int i = 0; i < tender.getAssociatedFeeNumbers().size(); i++) {

                long associatedFeeNumber = tender.getAssociatedFeeNumbers().get(i);

                List<CartFee> fees = cart.getFees();
                for (CartFee fee : fees) {
                    if (fee.getFeeNumber() == associatedFeeNumber) {
                        // These are the same fields buildFeeDto copies, written into the
                        // tender-level fee type instead of the transaction-level one.
                        TenderFeeDto tenderFeeDto = new TenderFeeDto();
                        tenderFeeDto.setFeeNumber(fee.getFeeNumber());
                        tenderFeeDto.setParentFeeNumber(fee.getParentFeeNumber());
                        tenderFeeDto.setTransactionNumber(fee.getTransactionNumber());
                        tenderFeeDto.setAmount(fee.getAmount());
                        tenderFeeDto.setName(fee.getName());
                        tenderFeeDto.setType(fee.getType());
                        tenderFeeDto.setValueType(fee.getValueType());
                        tenderFeeDto.setSetAmount(fee.getSetAmount());
                        tenderFeeDto.setSetPercentage(fee.getSetPercentage());
                        tenderFeeDto.setFeeStatus(fee.getFeeStatus());
                        tenderFeeDtos.add(tenderFeeDto);
                    }
                }
            }

            dto.setFees(tenderFeeDtos);
        }

        return dto;
    }

    /**
     * Field-for-field copy of one cart fee, used for the transaction-level fee list.
     */
    private static TransactionFeeDto buildFeeDto(CartFee fee) {
        TransactionFeeDto dto = new TransactionFeeDto();
        dto.setFeeNumber(fee.getFeeNumber());
        dto.setParentFeeNumber(fee.getParentFeeNumber());
        dto.setTransactionNumber(fee.getTransactionNumber());
        dto.setAmount(fee.getAmount());
        dto.setName(fee.getName());
        dto.setType(fee.getType());
        dto.setValueType(fee.getValueType());
        dto.setSetAmount(fee.getSetAmount());
        dto.setSetPercentage(fee.getSetPercentage());
        dto.setFeeStatus(fee.getFeeStatus());
        return dto;
    }

    /**
     * Builds a request without keyed card data. A Manual tender with an Auth or Sale action reads
     * from the auth argument, so it must use buildAuthGatewayDto with a non-null auth.
     */
    public static GatewayDto buildGatewayDto(TxDbTender tender, TenderAction action) {
        return buildAuthGatewayDto(tender, null, action);
    }

    /**
     * Fills the fields common to every request (numbers, amounts, redacted info, gateway ids, auth
     * code, card token, invoice number), then adds action-specific data: Auth and Sale add method,
     * payment type, force-auth and keyed card data; Void and Refund add type and gift card data
     * and fixed statuses; Capture adds gift card data only for gift cards; any other action gets
     * just the common fields.
     */
    public static GatewayDto buildAuthGatewayDto(TxDbTender tender, TenderAuth auth, TenderAction action) {
        GatewayDto gatewayDto = new GatewayDto();
        gatewayDto.setTransactionNumber(tender.getTransactionNumber());
        gatewayDto.setTenderNumber(tender.getTenderNumber());
        gatewayDto.setBatchNumber(tender.getBatchNumber());
        gatewayDto.setOrderAmount(tender.getOrderAmount());
        // A null tip is sent as zero so the gateway always receives a tip amount alongside the
        // order and total amounts.
        if (tender.getTipAmount() != null) {
            gatewayDto.setTipAmount(tender.getTipAmount());
        } else {
            gatewayDto.setTipAmount(BigDecimal.ZERO);
        }
        gatewayDto.setTotalAmount(tender.getTotalAmount());
        gatewayDto.setRedactedInfo(tender.getRedactedInfo());

        gatewayDto.setGatewayIdentifier(tender.getAdditionalInfo().getGatewayIdentifier());
        gatewayDto.setGatewayGroupIdentifier(tender.getAdditionalInfo().getGatewayGroupIdentifier());
        gatewayDto.setGatewayAuthCode(tender.getAuthCode());
        gatewayDto.setGatewayCardToken(tender.getAdditionalInfo().getGatewayCardToken());
        gatewayDto.setInvoiceNumber(tender.getAdditionalInfo().getInvoiceNumber());

        if (tender.getAdditionalInfo() != null) {
            gatewayDto.setCardDataSourceType(tender.getAdditionalInfo().getCardDataSourceType());
        }

        if (action == TenderAction.Auth || action == TenderAction.Sale) {
            gatewayDto.setTenderMethod(tender.getTenderMethod());
            gatewayDto.setPaymentType(tender.getPaymentType());
            // For a forced authorization the stored code moves to authCode and gatewayAuthCode,
            // set a few lines up, is cleared; this must come after that earlier setter or the code
            // would be sent in both fields.
            if (tender.isForceAuth()) {
                gatewayDto.setForceAuth(true);
                gatewayDto.setAuthCode(tender.getAuthCode());
                gatewayDto.setGatewayAuthCode(null);
            }
            gatewayDto.setCardNotPresent(tender.isCardNotPresent());

            // Keyed card values, including the encrypted key and IV, come only from auth; none of
            // them are read from the tender.
            if (tender.getTenderMethod() == TenderMethod.Manual) {
                TenderKeyedCardDto keyedCardDto = new TenderKeyedCardDto();
                keyedCardDto.setEncryptedKey(auth.getEncryptedKey());
                keyedCardDto.setEncryptedIv(auth.getEncryptedIv());
                keyedCardDto.setCardNumber(auth.getKeyedCardNumber());
                keyedCardDto.setExpirationMonth(auth.getKeyedExpirationMonth());
                keyedCardDto.setExpirationYear(auth.getKeyedExpirationYear());
                keyedCardDto.setCvv(auth.getKeyedCvv());
                keyedCardDto.setPostalCode(auth.getKeyedPostalCode());
                keyedCardDto.setAddress(auth.getKeyedAddress());
                gatewayDto.setKeyedCard(keyedCardDto);
            }
        } else if (action == TenderAction.Void || action == TenderAction.Refund) {
            gatewayDto.setPaymentType(tender.getPaymentType());
            gatewayDto.setTenderType(tender.getTenderType());
            gatewayDto.setForceAuth(tender.isForceAuth());
            gatewayDto.setCardNumber(tender.getAdditionalInfo().getGiftCardNumber());
            gatewayDto.setGiftCardGatewayRequestId(tender.getAdditionalInfo().getGiftCardGatewayRequestId());
            // Both statuses are set to Completed and terminal capture to false regardless of what
            // the tender itself records.
            gatewayDto.setTenderStatusType(TenderStatusType.Completed);
            gatewayDto.setTenderCreditStatusType(TenderCreditStatusType.Completed);
            gatewayDto.setTerminalCapture(false);

        } else if (action == TenderAction.Capture && tender.getPaymentType() == PaymentType.GiftCard) {
            gatewayDto.setCardNumber(tender.getAdditionalInfo().getGiftCardNumber());
            gatewayDto.setGiftCardGatewayRequestId(tender.getAdditionalInfo().getGiftCardGatewayRequestId());
            gatewayDto.setPaymentType(tender.getPaymentType());
        }

        return gatewayDto;
    }

    /**
     * Builds a gift card request from the metadata of a cart item rather than from a tender: card
     * number, requested amount, security code, approval code and gateway request id; no
     * transaction or tender numbers are set.
     */
    public static GatewayDto buildGiftCardGatewayDto(CartObject cartObject) {
        CartItemMetaData cartItemMetaData = cartObject.getCartItem().getMetaData();

        GatewayDto gatewayDto = new GatewayDto();
        gatewayDto.setCardNumber(cartItemMetaData.getGiftCardNumber());
        gatewayDto.setGiftCardRequestedAmount(cartItemMetaData.getGiftCardAmount());
        gatewayDto.setGiftCardSecurityCode(cartItemMetaData.getGiftCardSecurityCode());
        gatewayDto.setApprovalCode(cartItemMetaData.getGiftCardApprovalCode());
        gatewayDto.setGiftCardGatewayRequestId(cartItemMetaData.getGiftCardGatewayRequestId());
        return gatewayDto;
    }

    /**
     * Copies the encrypted key and IV, the track data fields and swipe metadata from auth; any
     * exception is logged and the DTO is still returned, holding the fields set before the
     * failure, and a null auth yields an empty DTO.
     */
    public static GiftSwipedRequestDto buildGiftSwipedRequestDto(TenderAuth auth) {
        GiftSwipedRequestDto giftSwipedRequestDto = new GiftSwipedRequestDto();

        try {
            giftSwipedRequestDto.setEncryptedIv(auth.getEncryptedIv());
            giftSwipedRequestDto.setEncryptedKey(auth.getEncryptedKey());
            giftSwipedRequestDto.setTrack1Data(auth.getSwipedTrack1Data());
            giftSwipedRequestDto.setTrack2Data(auth.getSwipedTrack2Data());
            giftSwipedRequestDto.setTrack3Data(auth.getSwipedTrack3Data());
            giftSwipedRequestDto.setTrackData(auth.getSwipedTrackData());
            giftSwipedRequestDto.setMetaData(auth.getSwipedMetaData());
        }
        catch (Exception ex) {
            PosLogger.logConfig((CharSequence) ex.toString());
        }

        return giftSwipedRequestDto;
    }


    /**
     * Walks the cart objects once to build item DTOs with their modifiers, discounts, taxes and
     * category names, then builds transaction discounts, taxes and notes, and finally sets all
     * four lists on the DTO, empty rather than null when the cart has nothing of that kind.
     */
    private static void populateTransactionLists(Cart cart, TransactionDto transactionDto) {
        List<TransactionItemDto> items = new ArrayList<>();
        List<TransactionDiscountDto> discounts = new ArrayList<>();
        List<TransactionTaxDto> taxes = new ArrayList<>();
        List<NoteDto> notes = new ArrayList<>();
        // Keyed by tax number, filled while items are processed and read when transaction taxes
        // are built, so the item loop must run before the tax loop.
        Map<Long, BigDecimal> taxSubtotals = new HashMap<>();

        for (CartObject item : cart.getCartObjects()) {
            // Only item objects are handled here; discounts reach the DTO through
            // cart.getDiscounts further down.
            if (item.isItem()) {

                CartItem cartItem = item.getCartItem();
                TransactionItemDto transactionItemDto = new TransactionItemDto();

                transactionItemDto.setItemNumber(cartItem.getItemNumber());
                if (cartItem.getParentItemNumber() > 0) {
                    transactionItemDto.setParentItemNumber(cartItem.getParentItemNumber());
                }

                // Items take the transaction number already on the DTO, not one read from the
                // cart.
                transactionItemDto.setTransactionNumber(transactionDto.getTransactionNumber());
                transactionItemDto.setProductId(cartItem.getInventoryId());
                transactionItemDto.setProductCode(cartItem.getProductCode());
                transactionItemDto.setPartNumber(cartItem.getPartNumber());
                transactionItemDto.setDescription(cartItem.getTitle());

                transactionItemDto.setOrderQuantity(cartItem.getQuantity());
                transactionItemDto.setAllowPartial(cartItem.isAllowPartial());
                transactionItemDto.setRefundedQuantity(cartItem.getRefundedQuantity());
                // The unit price is passed through CurrencyFormatter.normalize rather than copied
                // raw.
                transactionItemDto.setUnitPrice(CurrencyFormatter.normalize(cartItem.getUnitPrice()));

                transactionItemDto.setModifierAmount(cartItem.getModifiersTotal());
                transactionItemDto.setDiscountAmount(cartItem.getDiscountTotal());
                transactionItemDto.setSalesTaxAmount(cartItem.getTaxTotal());

                // Amount includes modifiers and discounts, while the original amount set below is
                // the adjusted total without them.
                transactionItemDto.setAmount(cartItem.getAdjustedTotalWithModifiersAndDiscounts());
                transactionItemDto.setPrintDateTime(cartItem.getPrintDateTime());

                // A station id of zero or less means no print station and leaves the field unset.
                if (cartItem.getPrintStationId() > 0) {
                    transactionItemDto.setStationId(cartItem.getPrintStationId());
                }

                transactionItemDto.setDiscountable(cartItem.isDiscountable());
                transactionItemDto.setGiftCard(cartItem.isGiftCard());
                transactionItemDto.setComments(cartItem.getComments());

                transactionItemDto.setOriginalAmount(cartItem.getAdjustedTotal());
                // Item metadata and additional info are sent as JSON strings.
                transactionItemDto.setMetaData(cartItem.getMetaData().toJson());

                transactionItemDto.setTrackable(cartItem.isTrackable());
                transactionItemDto.setCost(cartItem.getCost());
                transactionItemDto.setAllowPartial(cartItem.isAllowPartial());
                transactionItemDto.setAdditionalInfo(cartItem.getAdditionalInfo().toJson());

                // Modifiers are attached only when the item has at least one; otherwise the field
                // keeps its default.
                if (cartItem.getModifiers() != null && cartItem.getModifiers().size() > 0) {
                    List<TransactionItemModifierDto> modifiers = new ArrayList<>();

                    for (CartItemModifier modifier : cartItem.getModifiers()) {
                        TransactionItemModifierDto transactionItemModifierDto = new TransactionItemModifierDto();
                        transactionItemModifierDto.setModifierNumber(modifier.getModifierNumber());

                        if (modifier.getParentModifierNumber() > 0) {
                            transactionItemModifierDto.setParentModifierNumber(modifier.getParentModifierNumber());
                        }

                        transactionItemModifierDto.setItemNumber(cartItem.getItemNumber());

                        // The inventory id goes to exactly one field: productId when the modifier
                        // is itself a product, modifierId otherwise.
                        if (modifier.isProduct()) {
                            transactionItemModifierDto.setProductId(modifier.getInventoryId());
                        } else {
                            transactionItemModifierDto.setModifierId(modifier.getInventoryId());
                        }

                        transactionItemModifierDto.setModifierName(modifier.getTitle());
                        transactionItemModifierDto.setUnitPrice(modifier.getUnitPrice());
                        transactionItemModifierDto.setModifierPrintType(modifier.getModifierPrintType());

                        modifiers.add(transactionItemModifierDto);
                    }

                    transactionItemDto.setModifiers(modifiers);
                }

                // Item discounts need both the discount numbers and the amounts to be non-empty;
                // the amount list is read at the same index as the number list.
                if (cartItem.getAssociatedDiscountNumbers() != null && cartItem.getAssociatedDiscountNumbers().size() > 0
                        && (cartItem.getAssociatedDiscountAmounts() != null && cartItem.getAssociatedDiscountAmounts().size() > 0)) {
                    List<TransactionItemDiscountDto> itemDiscounts = new ArrayList<>();

                    // Counts only discounts that resolve, giving a 1-based sort value. Example:
                    // numbers [4, 9, 11] where 9 has no cart discount gives sort values 1 and 2.
                    int discountIndex = 0;
                    for (int i=0; i < cartItem.getAssociatedDiscountNumbers().size(); i++) {
                        // Here the item's numbers are looked up as cart object numbers, not as
                        // discount numbers.
                        CartObject discountCartObject = cart.getDiscountByCartObjectNumber(cartItem.getAssociatedDiscountNumbers().get(i));

                        CartDiscount cartDiscount = null;
                        long itemDiscountNumber = -1L;
                        long parentItemDiscountNumber = -1L;

                        BigDecimal amount = BigDecimal.ZERO;

                        if (discountCartObject != null) {
                            cartDiscount = discountCartObject.getCartDiscount();
                            amount = cartItem.getAssociatedDiscountAmounts().get(i);

                            // The item's position in the discount's associated item numbers
                            // selects, at that same position, the item-discount number and its
                            // parent. Example: items [3, 8], item discount numbers [20, 21], item
                            // 8 gives 21.
                            for (int j=0; j < cartDiscount.getAssociatedItemNumbers().size(); j++) {
                                if (cartItem.getItemNumber() == cartDiscount.getAssociatedItemNumbers().get(j)) {
                                    itemDiscountNumber = cartDiscount.getAssociatedItemDiscountNumbers().get(j);

                                    if (cartDiscount.getParentItemDiscountNumbers() != null && cartDiscount.getParentItemDiscountNumbers().size() > 0) {
                                        parentItemDiscountNumber = cartDiscount.getParentItemDiscountNumbers().get(j);
                                    }

                                    break;
                                }
                            }
                        }

                        if (cartDiscount != null) {
                            discountIndex++;
                            TransactionItemDiscountDto transactionItemDiscountDto = new TransactionItemDiscountDto();
                            transactionItemDiscountDto.setItemDiscountNumber(itemDiscountNumber);

                            // A parent of zero or less (including the -1 default) is left unset;
                            // itemDiscountNumber, by contrast, is sent as -1 when the item was not
                            // found in the discount.
                            if (parentItemDiscountNumber > 0) {
                                transactionItemDiscountDto.setParentItemDiscountNumber(parentItemDiscountNumber);
                            }

                            transactionItemDiscountDto.setItemNumber(cartItem.getItemNumber());
                            transactionItemDiscountDto.setDiscountNumber(cartDiscount.getDiscountNumber());
                            transactionItemDiscountDto.setAmount(amount);
                            transactionItemDiscountDto.setDiscountCode(cartDiscount.getCode());
                            transactionItemDiscountDto.setDiscountName(cartDiscount.getName());
                            transactionItemDiscountDto.setDiscountDescription(cartDiscount.getDescription());
                            transactionItemDiscountDto.setSetAmount(cartDiscount.getSetAmount());
                            transactionItemDiscountDto.setSetPercentage(cartDiscount.getSetPercentage());
                            transactionItemDiscountDto.setSortValue(discountIndex);
                            transactionItemDiscountDto.setSku(cartDiscount.getSku());

                            // Promotions send their inventory id as a promotion id; other
                            // non-manual discounts send it as a discount id only when positive;
                            // manual discounts send neither.
                            if (cartDiscount.getMode() == DiscountMode.Promotion) {
                                transactionItemDiscountDto.setPromotionId(cartDiscount.getInventoryId());
                            } else if (cartDiscount.getMode() != DiscountMode.Manual && cartDiscount.getInventoryId() > 0) {
                                transactionItemDiscountDto.setDiscountId(cartDiscount.getInventoryId());
                            }

                            transactionItemDiscountDto.setMinimumItems(cartDiscount.getMinItems());
                            transactionItemDiscountDto.setMaximumItems(cartDiscount.getMaxItems());
                            transactionItemDiscountDto.setDiscountType(cartDiscount.getType());
                            transactionItemDiscountDto.setDiscountLevelType(cartDiscount.getLevelType());
                            transactionItemDiscountDto.setDiscountMethodType(cartDiscount.getMethodType());
                            transactionItemDiscountDto.setLoyaltyReward(cartDiscount.isLoyaltyReward());
                            transactionItemDiscountDto.setDiscountMode(cartDiscount.getMode());
                            itemDiscounts.add(transactionItemDiscountDto);
                        }
                    }

                    transactionItemDto.setDiscounts(itemDiscounts);
                }

                // Same gating as item discounts: both the tax numbers and the tax amounts must be
                // non-empty, and both are read at the same index.
                if (cartItem.getAssociatedItemTaxNumbers() != null && cartItem.getAssociatedItemTaxNumbers().size() > 0
                        && (cartItem.getAssociatedItemTaxAmounts() != null && cartItem.getAssociatedItemTaxAmounts().size() > 0)) {
                    List<TransactionItemTaxDto> itemTaxes = new ArrayList<>();

                    for (int i=0; i < cartItem.getAssociatedItemTaxNumbers().size(); i++) {
                        CartTax cartTax = null;
                        long taxNumber = -1L;
                        long itemTaxNumber = -1L;
                        long parentItemTaxNumber = -1L;
                        BigDecimal amount = BigDecimal.ZERO;

                        // Searches every cart tax for one whose associated item tax numbers
                        // contain this item's i-th tax number; the first match wins, the inner
                        // break ends the number scan and the cartTax check ends the tax scan.
                        for (CartTax tax : cart.getTaxes()) {
                            for (Long taxItemNumber : tax.getAssociatedItemTaxNumbers()) {
                                if (taxItemNumber.longValue() == cartItem.getAssociatedItemTaxNumbers().get(i)) {
                                    // The parent item tax number comes from the item's own
                                    // parallel list at the same index i, not from the tax.
                                    if (cartItem.getParentItemTaxNumbers() != null && cartItem.getParentItemTaxNumbers().size() > 0) {
                                        parentItemTaxNumber = cartItem.getParentItemTaxNumbers().get(i);
                                    }

                                    cartTax = tax;
                                    itemTaxNumber = taxItemNumber;
                                    taxNumber = tax.getTaxNumber();
                                    amount = cartItem.getAssociatedItemTaxAmounts().get(i);
                                    break;
                                }
                            }

                            if (cartTax != null) {
                                break;
                            }
                        }

                        // An item tax number that no cart tax claims is skipped and adds nothing
                        // to the taxable subtotals.
                        if (cartTax != null) {
                            TransactionItemTaxDto transactionItemTaxDto = new TransactionItemTaxDto();
                            transactionItemTaxDto.setItemTaxNumber(itemTaxNumber);

                            if (parentItemTaxNumber > 0) {
                                transactionItemTaxDto.setParentItemTaxNumber(parentItemTaxNumber);
                            }

                            transactionItemTaxDto.setTaxNumber(taxNumber);
                            transactionItemTaxDto.setItemNumber(cartItem.getItemNumber());
                            transactionItemTaxDto.setTaxId(cartTax.getInventoryId());
                            transactionItemTaxDto.setName(cartTax.getName());
                            transactionItemTaxDto.setRate(cartTax.getRate());
                            transactionItemTaxDto.setAmount(amount);
                            itemTaxes.add(transactionItemTaxDto);

                            //Item Tax DTO's don't store a Taxable Subtotal
                            //But the total price of taxed items is need in the TransactionTaxDto when composing the Transaction Receipt
                            //So I track the subtotal of items taxed by which taxes with a Map hashed by tax number
                            BigDecimal amt = taxSubtotals.get(cartTax.getTaxNumber());
                            // The first item for a tax stores its amount, later items add to it.
                            // Example: items of 10.00 and 5.50 under tax 3 give a taxable subtotal
                            // of 15.50, each amount already including modifiers and discounts.
                            if (amt == null) {
                                taxSubtotals.put(cartTax.getTaxNumber(), cartItem.getAdjustedTotalWithModifiersAndDiscounts());
                            } else {
                                taxSubtotals.put(cartTax.getTaxNumber(), amt.add(cartItem.getAdjustedTotalWithModifiersAndDiscounts()));
                            }
                        }
                    }

                    transactionItemDto.setTaxes(itemTaxes);
                }

                // A category id of -1 means the item has no category, and the flavor-specific
                // register category is applied instead.
                int categoryId = cartItem.getAdditionalInfo().getCategoryId();
                if (categoryId != -1) {
                    // A new DAO is created per categorized item and each name below costs a
                    // separate lookup by id.
                    CategoryDao dao = new CategoryDao(MainApplication.getInstance());
                    CategoryResponseDto categoryResponseDto = dao.findById(categoryId);
                    CategoryResponseDto parentCategoryResponseDto = null;
                    if (categoryResponseDto != null) {

                        // walks up to two parents: the top level becomes the category,
                        // the levels below it the sub-category and the group
                        int subCategoryId;
                        int groupCategoryId = categoryId;

                        // Example with chain group G, parent S, top T: this step moves to S, the
                        // next to T, giving category T, sub-category S, group G. For an item
                        // directly in a top category T, both sub and group end at -1 and only the
                        // category name is set.
                        if (categoryResponseDto.getParentCategoryId() != 0) {
                            subCategoryId = categoryResponseDto.getParentCategoryId();
                            categoryResponseDto = dao.findById(subCategoryId);
                        } else {
                            subCategoryId = groupCategoryId;
                            groupCategoryId = -1;
                        }

                        // When the first parent is itself top level, the item's own category
                        // becomes the sub-category and no group is sent: S under T gives category
                        // T, sub S, no group.
                        if (categoryResponseDto != null && categoryResponseDto.getParentCategoryId() != 0) {
                            categoryResponseDto = dao.findById(categoryResponseDto.getParentCategoryId());
                        } else if (categoryResponseDto != null) {
                            subCategoryId = groupCategoryId;
                            groupCategoryId = -1;
                        }

                        // If a parent lookup returned nothing, the category name falls back to
                        // this literal while the sub-category and group ids already chosen are
                        // still used.
                        transactionItemDto.setCategoryName(categoryResponseDto != null ? categoryResponseDto.getCategoryName() : "Undefined");

                        // The sub-category name needs its own lookup because categoryResponseDto
                        // may by now point to a higher level.
                        if (subCategoryId != -1) {
                            parentCategoryResponseDto = dao.findById(subCategoryId);

                            if (parentCategoryResponseDto != null)
                                transactionItemDto.setSubCategoryName(parentCategoryResponseDto.getCategoryName());
                            else
                                transactionItemDto.setSubCategoryName("Undefined");
                        }

                        if (groupCategoryId != -1) {
                            parentCategoryResponseDto = dao.findById(groupCategoryId);

                            if (parentCategoryResponseDto != null)
                                transactionItemDto.setGroupName(parentCategoryResponseDto.getCategoryName());
                            else
                                transactionItemDto.setGroupName("Undefined");
                        }
                    } else {
                        // An id that the DAO does not find sets only the category name, leaving
                        // sub-category and group unset.
                        transactionItemDto.setCategoryName("Undefined");
                    }
                } else {
                    FlavorUtils.applyRegisterCategory(transactionItemDto);
                }

                items.add(transactionItemDto);
            }

        }

        if (cart.getDiscounts() != null) {

            // Gives each transaction discount a 1-based sort value in cart order; unlike the item
            // loop, every entry is counted since none is skipped.
            int discountIndex = 0;

            // add discounts
            for (CartObject item : cart.getDiscounts()) {
                CartDiscount cartDiscount = item.getCartDiscount();
                discountIndex++;

                TransactionDiscountDto transactionDiscountDto = new TransactionDiscountDto();
                transactionDiscountDto.setDiscountNumber(cartDiscount.getDiscountNumber());

                // Zero or a negative value means no parent discount, so the field is left unset.
                if (cartDiscount.getParentDiscountNumber() > 0) {
                    transactionDiscountDto.setParentDiscountNumber(cartDiscount.getParentDiscountNumber());
                }

                transactionDiscountDto.setTransactionNumber(cart.getTransactionNumber());
                transactionDiscountDto.setDiscountName(cartDiscount.getName());
                transactionDiscountDto.setAmount(cartDiscount.getAmount());

                transactionDiscountDto.setDiscountCode(cartDiscount.getCode());
                transactionDiscountDto.setSku(cartDiscount.getSku());
                transactionDiscountDto.setDiscountDescription(cartDiscount.getDescription());
                transactionDiscountDto.setSetAmount(cartDiscount.getSetAmount());
                transactionDiscountDto.setSetPercentage(cartDiscount.getSetPercentage());
                transactionDiscountDto.setLoyaltyReward(cartDiscount.isLoyaltyReward());
                transactionDiscountDto.setSortValue(discountIndex);

                // Same id rule as for item discounts: promotion id for promotions, discount id for
                // non-manual discounts with a positive inventory id, none for manual ones.
                if (cartDiscount.getMode() == DiscountMode.Promotion) {
                    transactionDiscountDto.setPromotionId(cartDiscount.getInventoryId());
                } else if (cartDiscount.getMode() != DiscountMode.Manual && cartDiscount.getInventoryId() > 0) {
                    transactionDiscountDto.setDiscountId(cartDiscount.getInventoryId());
                }

                transactionDiscountDto.setDiscountLevelType(cartDiscount.getLevelType());
                transactionDiscountDto.setDiscountMethodType(cartDiscount.getMethodType());
                transactionDiscountDto.setDiscountType(cartDiscount.getType());
                transactionDiscountDto.setDiscountMode(cartDiscount.getMode());
                transactionDiscountDto.setAdditionalInfo(cartDiscount.getAdditionalInfo().toJson());
                discounts.add(transactionDiscountDto);
            }
        }

        // add taxes
        if (cart.getTaxes() != null) {
            for (CartTax cartTax : cart.getTaxes()) {

                TransactionTaxDto transactionTaxDto = new TransactionTaxDto();
                transactionTaxDto.setTaxNumber(cartTax.getTaxNumber());

                if (cartTax.getParentTaxNumber() > 0) {
                    transactionTaxDto.setParentTaxNumber(cartTax.getParentTaxNumber());
                }

                transactionTaxDto.setTransactionNumber(cart.getTransactionNumber());
                transactionTaxDto.setTaxId(cartTax.getInventoryId());
                transactionTaxDto.setName(cartTax.getName());
                transactionTaxDto.setRate(cartTax.getRate());
                // Map.get returns null for a tax no item referenced, so such a tax is sent with a
                // null taxable subtotal.
                transactionTaxDto.setTaxableSubtotal(taxSubtotals.get(cartTax.getTaxNumber()));
                transactionTaxDto.setAmount(cartTax.getAmount());
                taxes.add(transactionTaxDto);
            }
        }

        // add notes
        if (cart.getTransactionNotes() != null) {

            for (TxDbNote item : cart.getTransactionNotes()) {
                NoteDto noteDto = new NoteDto();
                noteDto.setNoteNumber(item.getNoteNumber());

                // Parent, batch and transaction numbers are each sent only when positive.
                if (item.getParentNoteNumber() > 0) {
                    noteDto.setParentNoteNumber(item.getParentNoteNumber());
                }

                if (item.getBatchNumber() > 0) {
                    noteDto.setBatchNumber(item.getBatchNumber());
                }

                if (item.getTransactionNumber() > 0) {
                    noteDto.setTransactionNumber(item.getTransactionNumber());
                }

                noteDto.setCreationDateTime(item.getCreationDateTime());
                noteDto.setCreationUserId(item.getCreationUserId());
                noteDto.setRevisionDateTime(item.getRevisionDateTime());
                noteDto.setRevisionUserId(item.getRevisionUserId());
                noteDto.setNote(item.getNote());
                noteDto.setNoteType(item.getNoteType());
                noteDto.setMetaData(item.getMetaData());
                notes.add(noteDto);
            }
        }

        // All four lists are set together here, after both loops have run.
        transactionDto.setItems(items);
        transactionDto.setDiscounts(discounts);
        transactionDto.setTaxes(taxes);
        transactionDto.setNotes(notes);
    }

    /**
     * Replaces a null tip with zero so the tender DTO never carries a null tip.
     */
    private static BigDecimal getTipAmountOrZero(TxDbTender tender) {
        return tender.getTipAmount() == null ? BigDecimal.ZERO : tender.getTipAmount();
    }
}
