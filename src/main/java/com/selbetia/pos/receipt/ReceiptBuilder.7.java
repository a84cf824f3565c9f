package com.selbetia.pos.receipt;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import com.selbetia.pos.library.services.receipt.ReceiptElement;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.utils.CardUtils;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.DisplayUtils;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.utils.TextFormatUtils;
import com.selbetia.pos.library.webservices.enums.DeviceType;
import com.selbetia.pos.library.webservices.enums.GiftCardMetaDataType;
import com.selbetia.pos.library.webservices.enums.PaymentType;
import com.selbetia.pos.library.webservices.transferobjects.CustomTenderFieldDto;
import com.selbetia.pos.library.webservices.transferobjects.LoyaltyMetaDataDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionMetaDataDto;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Builds a receipt as an ordered list of ReceiptElement entries. Every add method appends to
 * lines, so the order of the calls is the order the receipt prints. Each method returns early or
 * adds nothing when its data is missing, rather than printing empty rows.
 */
public class ReceiptBuilder
{
	private static final String TAG = ReceiptBuilder.class.getName();

	private List<ReceiptElement>     lines;
	private String                   footerMessage;
	private String                   footerText;
	private int                      copyCount;
	private String                   cashierName;
	private String                   note;
	private Context                  context;

	/**
	 * Adds a title, amount and card number block for every gift card item in the cart. Returns
	 * true if at least one block was added.
	 */
	private boolean addGiftCardDetails(Cart cart)
	{
		boolean addedGiftCardItem = false;
		for (CartObject objCart : cart.getCartObjects()) {
			if (objCart.isItem() && objCart.getCartItem().isGiftCard()) {
				CartItem cartItem = objCart.getCartItem();
				String amount = CurrencyFormatter.format(false, cartItem.getAdjustedTotal());

				// When no last four digits are stored, the card number prints as "????".
				String cardNumber = "????";
				if (!TextUtils.isEmpty(cartItem.getAdditionalInfo().getLast4Digits())) {
					cardNumber = "*" + CardUtils.formatLastDigits(cartItem.getAdditionalInfo().getLast4Digits());
				}

				String gcTitle;
				String gcAmountTitle;

				// these are defaults
				gcTitle = "Gift Card";
				gcAmountTitle = "Amount";

				if (!TextUtils.isEmpty(cartItem.getAdditionalInfo().getGiftCardAction())) {
					// Integer.valueOf throws NumberFormatException if the stored action is not
					// numeric. Types other than Activate and Reload keep the default titles.
					switch (GiftCardMetaDataType.fromKey(Integer.valueOf(cartItem.getAdditionalInfo().getGiftCardAction()))) {
						case Activate:
							gcTitle = "Gift Card Activation";
							gcAmountTitle = "Activation Amount";
							break;
						case Reload:
							gcTitle = "Gift Card Reload";
							gcAmountTitle = "Reload Amount";
							break;
					}
				}

				ReceiptElement title = new ReceiptElement();
				{
					title.setType(ReceiptElement.ElementType.Text);
					title.setSpacing(ReceiptElement.CharacterWidth.Normal);
					title.setMagnification(ReceiptElement.TextMagnification.Normal);
					title.setEmphasis(ReceiptElement.TextEmphasis.Normal);
					title.setAlignment(ReceiptElement.TextAlignment.Left);
					title.setText(gcTitle);

					lines.add(title);
				}

				ReceiptElement amountLine = new ReceiptElement();
				{
					amountLine.setType(ReceiptElement.ElementType.Text);
					amountLine.setSpacing(ReceiptElement.CharacterWidth.Normal);
					amountLine.setMagnification(ReceiptElement.TextMagnification.Normal);
					amountLine.setEmphasis(ReceiptElement.TextEmphasis.Normal);
					amountLine.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					// The two leading spaces indent the detail rows under the gift card title.
					amountLine.setLabel("  " + gcAmountTitle);
					amountLine.setValue(amount);

					lines.add(amountLine);
				}

				ReceiptElement cardNumberLine = new ReceiptElement();
				{
					cardNumberLine.setType(ReceiptElement.ElementType.Text);
					cardNumberLine.setSpacing(ReceiptElement.CharacterWidth.Normal);
					cardNumberLine.setMagnification(ReceiptElement.TextMagnification.Normal);
					cardNumberLine.setEmphasis(ReceiptElement.TextEmphasis.Normal);
					cardNumberLine.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					cardNumberLine.setLabel("  Card Number");
					cardNumberLine.setValue(cardNumber);

					lines.add(cardNumberLine);
				}

				addedGiftCardItem = true;
			}
		}

		return addedGiftCardItem;
	}

	/**
	 * Prints every custom tender field flagged for the receipt, across all tenders. Each field
	 * prints as a bold name line and a value line, followed by a line feed.
	 */
	private void addCustomTenderFields(List<TxDbTender> txDbTenderList)
	{
		// A single divider goes before the first printed field of the whole list, not once per
		// tender. If no field is printed, no divider is added.
		boolean needToAddDivider = true;
		for (TxDbTender txDbTender : txDbTenderList) {
			if (txDbTender.getPaymentType() == PaymentType.CustomTender) {
				if (txDbTender.getCustomFields() != null && txDbTender.getCustomFields().getFields() != null && txDbTender.getCustomFields().getFields().size() > 0) {
					for (CustomTenderFieldDto field : txDbTender.getCustomFields().getFields()) {
						if (field.isPrintOnReceipt()) {

							if (needToAddDivider) {
								addDivider();
								needToAddDivider = false;
							}

							ReceiptElement fieldName = new ReceiptElement();
							{
								fieldName.setType(ReceiptElement.ElementType.Text);
								fieldName.setSpacing(ReceiptElement.CharacterWidth.Normal);
								fieldName.setMagnification(ReceiptElement.TextMagnification.Normal);
								fieldName.setEmphasis(ReceiptElement.TextEmphasis.Bold);
								fieldName.setAlignment(ReceiptElement.TextAlignment.Left);
								fieldName.setText(field.getFieldName());

								lines.add(fieldName);
							}

							ReceiptElement fieldValue = new ReceiptElement();
							{
								fieldValue.setType(ReceiptElement.ElementType.Text);
								fieldValue.setSpacing(ReceiptElement.CharacterWidth.Normal);
								fieldValue.setMagnification(ReceiptElement.TextMagnification.Normal);
								fieldValue.setEmphasis(ReceiptElement.TextEmphasis.Normal);
								fieldValue.setAlignment(ReceiptElement.TextAlignment.Left);
								// An empty or null value prints the placeholder string, so the
								// field name never stands alone.
								fieldValue.setText(!TextUtils.isEmpty(field.getFieldValue()) ? field.getFieldValue() : context.getString(R.string.common_empty_placeholder));

								lines.add(fieldValue);
							}

							addLineFeed();
						}
					}
				}
			}
		}
	}

	/**
	 * Prints footerText, centered, only when it is non-empty.
	 */
	private void addHeaderMessage()
	{
		if (!TextUtils.isEmpty(footerText)) {
			ReceiptElement headerMessage = new ReceiptElement();
			headerMessage.setType(ReceiptElement.ElementType.Text);
			headerMessage.setSpacing(ReceiptElement.CharacterWidth.Normal);
			headerMessage.setMagnification(ReceiptElement.TextMagnification.Normal);
			headerMessage.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			headerMessage.setAlignment(ReceiptElement.TextAlignment.Center);
			headerMessage.setText(footerText);

			lines.add(headerMessage);
		}
	}

	/**
	 * Both null and empty input add nothing and return false. The message text itself is never
	 * printed; only the fixed tax exempt label appears.
	 */
	private boolean addTaxExemptMessage(String exemptMessage)
	{
		boolean addedExemptItem = false;
		if (exemptMessage != null) {
			if (!TextUtils.isEmpty(exemptMessage)) {
				ReceiptElement headerMessage = new ReceiptElement();
				headerMessage.setType(ReceiptElement.ElementType.Text);
				headerMessage.setSpacing(ReceiptElement.CharacterWidth.Normal);
				headerMessage.setMagnification(ReceiptElement.TextMagnification.Normal);
				headerMessage.setEmphasis(ReceiptElement.TextEmphasis.Normal);
				headerMessage.setAlignment(ReceiptElement.TextAlignment.Center);
				headerMessage.setText(context.getString(R.string.printer_receipt_label_tax_exempt));

				lines.add(headerMessage);
				addedExemptItem = true;
			}
		}
		return addedExemptItem;
	}

	/**
	 * Returns true only when a promotion line was actually appended.
	 */
	private boolean addLoyaltyPromotionMessage(Cart cart)
	{
		boolean addedPromotion = false;

		if (cart != null) {

			switch (LoyaltyHelper.getProviderType(cart)) {

				case Loyalty:
					if (!TextUtils.isEmpty(LoyaltyHelper.getProgramName(cart)) && LoyaltyHelper.getPointValue(cart) != null && LoyaltyHelper.getRedemptionThreshold(cart) != -1) {

						// The reward value is point value times redemption threshold. For example,
						// a point value of 0.01 with a threshold of 500 gives 5.00, which is then
						// formatted as currency. A threshold of -1 means none is configured, and
						// the condition above skips the message.
						BigDecimal rewardValue = LoyaltyHelper.getPointValue(cart).multiply(new BigDecimal(String.valueOf(LoyaltyHelper.getRedemptionThreshold(cart))));
						String rewardValueAsCurrency = CurrencyFormatter.format(true, rewardValue);

						String promoMessage = String.format("Join %1$s and get %2$s off when you earn %3$s points!", LoyaltyHelper.getProgramName(cart), rewardValueAsCurrency, LoyaltyHelper.getRedemptionThreshold(cart));

						ReceiptElement headerMessage = new ReceiptElement();
						{
							headerMessage.setType(ReceiptElement.ElementType.Text);
							headerMessage.setSpacing(ReceiptElement.CharacterWidth.Normal);
							headerMessage.setMagnification(ReceiptElement.TextMagnification.Normal);
							headerMessage.setEmphasis(ReceiptElement.TextEmphasis.Normal);
							headerMessage.setAlignment(ReceiptElement.TextAlignment.Center);
							headerMessage.setText(promoMessage);

							lines.add(headerMessage);
						}

						// This writes the promo message back into the cart, creating the metadata
						// and loyalty DTOs if they are absent. Building a receipt therefore
						// changes the cart.
						TransactionMetaDataDto transactionMetaDataDto = cart.getTransactionMetaData();
						if (transactionMetaDataDto == null)
							transactionMetaDataDto = new TransactionMetaDataDto();

						LoyaltyMetaDataDto loyaltyMetaDataDto = transactionMetaDataDto.getLoyaltyMetaData();
						if (loyaltyMetaDataDto == null)
							loyaltyMetaDataDto = new LoyaltyMetaDataDto();

						loyaltyMetaDataDto.setPromoMessage(promoMessage);
						transactionMetaDataDto.setLoyaltyMetaData(loyaltyMetaDataDto);

						cart.setTransactionMetaData(transactionMetaDataDto);
						addedPromotion = true;
					}
					break;

				// This branch computes nothing. It only prints a promo message already stored on
				// the cart's loyalty metadata, and prints nothing if that message is missing or
				// empty.
				case LoyaltySwitch:
					if (cart.getTransactionMetaData() != null && cart.getTransactionMetaData().getLoyaltyMetaData() != null && !TextUtils.isEmpty(cart.getTransactionMetaData().getLoyaltyMetaData().getPromoMessage())) {
						ReceiptElement headerMessage = new ReceiptElement();
						{
							headerMessage.setType(ReceiptElement.ElementType.Text);
							headerMessage.setSpacing(ReceiptElement.CharacterWidth.Normal);
							headerMessage.setMagnification(ReceiptElement.TextMagnification.Normal);
							headerMessage.setEmphasis(ReceiptElement.TextEmphasis.Normal);
							headerMessage.setAlignment(ReceiptElement.TextAlignment.Center);
							headerMessage.setText(cart.getTransactionMetaData().getLoyaltyMetaData().getPromoMessage());

							lines.add(headerMessage);
						}

						addedPromotion = true;
					}
					break;

				// Any other provider type adds nothing and returns false. A null cart also returns
				// false.
				default:
					PosLogger.logConfigWithTag(TAG, "addLoyaltyPromotionMessage - Uh oh, unhandled Loyalty Provider Type - returning false immediately and running away (forever)");
					break;
			}
		}

		return addedPromotion;
	}

	/**
	 * Determine if sufficient information exists to show Loyalty Member Details section.  If so, add those!
	 */
	private boolean addLoyaltyMemberDetails(Cart cart)
	{
		boolean addedLoyaltyDetails = false;

		if (cart != null && cart.getTransactionMetaData() != null && cart.getTransactionMetaData().getLoyaltyMetaData() != null) {
			LoyaltyMetaDataDto loyaltyDto = cart.getTransactionMetaData().getLoyaltyMetaData();

			// Verify enough info exists to add member details (Is refund or not?)
			boolean validateInfo = cart.isRefundTransaction() ? (!TextUtils.isEmpty(loyaltyDto.getAdded()) || !TextUtils.isEmpty(loyaltyDto.getDeducted()))
					: (!TextUtils.isEmpty(loyaltyDto.getOpeningBalance()) || !TextUtils.isEmpty(loyaltyDto.getClosingBalance()) || !TextUtils.isEmpty(loyaltyDto.getEarned()) || !TextUtils.isEmpty(loyaltyDto.getRedeemed()));

			if (validateInfo) {
				// Add RP Summary
				ReceiptElement rpSummary = new ReceiptElement();
				{
					rpSummary.setType(ReceiptElement.ElementType.Text);
					rpSummary.setSpacing(ReceiptElement.CharacterWidth.Normal);
					rpSummary.setMagnification(ReceiptElement.TextMagnification.Normal);
					rpSummary.setEmphasis(ReceiptElement.TextEmphasis.Bold);
					rpSummary.setAlignment(ReceiptElement.TextAlignment.Left);
					rpSummary.setText("Reward Points Summary");

					lines.add(rpSummary);
				}

				// Add Details
				String openingBalance = TextUtils.isEmpty(loyaltyDto.getOpeningBalance()) ? "N/A" : loyaltyDto.getOpeningBalance();
				// "N/A" or any non-integer text such as "12.5" makes Integer.valueOf throw. The
				// exception is logged and the raw string is printed unformatted.
				try {
					openingBalance = TextFormatUtils.formatNumber(Integer.valueOf(openingBalance));
				} catch (Exception e) {
					PosLogger.logConfigWithTag(TAG, "addLoyaltyMemberDetails : " + e.toString());
				}

				// On a refund this row shows points added instead of points earned, and its label
				// changes to match.
				String earned = cart.isRefundTransaction() ? (TextUtils.isEmpty(loyaltyDto.getAdded()) ? "N/A" : loyaltyDto.getAdded()) : ((TextUtils.isEmpty(loyaltyDto.getEarned()) ? "N/A" : loyaltyDto.getEarned()));
				try {
					earned = TextFormatUtils.formatNumber(Integer.valueOf(earned));
				} catch (Exception e) {
					PosLogger.logConfigWithTag(TAG, "addLoyaltyMemberDetails : " + e.toString());
				}

				// On a refund this row shows points deducted instead of points redeemed.
				String redeemed = cart.isRefundTransaction() ? (TextUtils.isEmpty(loyaltyDto.getDeducted()) ? "N/A" : loyaltyDto.getDeducted()) : ((TextUtils.isEmpty(loyaltyDto.getRedeemed()) ? "N/A" : loyaltyDto.getRedeemed()));
				try {
					redeemed = TextFormatUtils.formatNumber(Integer.valueOf(redeemed));
				} catch (Exception e) {
					PosLogger.logConfigWithTag(TAG, "addLoyaltyMemberDetails : " + e.toString());
				}

				String closingBalance = TextUtils.isEmpty(loyaltyDto.getClosingBalance()) ? "N/A" : loyaltyDto.getClosingBalance();
				try {
					closingBalance = TextFormatUtils.formatNumber(Integer.valueOf(closingBalance));
				} catch (Exception e) {
					PosLogger.logConfigWithTag(TAG, "addLoyaltyMemberDetails : " + e.toString());
				}

				ReceiptElement detailsOpeningBalance = new ReceiptElement();
				{
					detailsOpeningBalance.setType(ReceiptElement.ElementType.Text);
					detailsOpeningBalance.setSpacing(ReceiptElement.CharacterWidth.Normal);
					detailsOpeningBalance.setMagnification(ReceiptElement.TextMagnification.Normal);
					detailsOpeningBalance.setEmphasis(ReceiptElement.TextEmphasis.Normal);
					detailsOpeningBalance.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					detailsOpeningBalance.setLabel("Opening Balance");
					detailsOpeningBalance.setValue(openingBalance);

					lines.add(detailsOpeningBalance);
				}

				ReceiptElement detailsOpeningEarned = new ReceiptElement();
				{
					detailsOpeningEarned.setType(ReceiptElement.ElementType.Text);
					detailsOpeningEarned.setSpacing(ReceiptElement.CharacterWidth.Normal);
					detailsOpeningEarned.setMagnification(ReceiptElement.TextMagnification.Normal);
					detailsOpeningEarned.setEmphasis(ReceiptElement.TextEmphasis.Normal);
					detailsOpeningEarned.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					detailsOpeningEarned.setLabel(cart.isRefundTransaction() ? "Points Added" : "Earned this Visit");
					detailsOpeningEarned.setValue(earned);

					lines.add(detailsOpeningEarned);
				}

				ReceiptElement detailsRedeemed = new ReceiptElement();
				{
					detailsRedeemed.setType(ReceiptElement.ElementType.Text);
					detailsRedeemed.setSpacing(ReceiptElement.CharacterWidth.Normal);
					detailsRedeemed.setMagnification(ReceiptElement.TextMagnification.Normal);
					detailsRedeemed.setEmphasis(ReceiptElement.TextEmphasis.Normal);
					detailsRedeemed.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					detailsRedeemed.setLabel(cart.isRefundTransaction() ? "Points Deducted" : "Redeemed this Visit");
					detailsRedeemed.setValue(redeemed);

					lines.add(detailsRedeemed);
				}

				ReceiptElement detailsClosingBalance = new ReceiptElement();
				{
					detailsClosingBalance.setType(ReceiptElement.ElementType.Text);
					detailsClosingBalance.setSpacing(ReceiptElement.CharacterWidth.Normal);
					detailsClosingBalance.setMagnification(ReceiptElement.TextMagnification.Normal);
					detailsClosingBalance.setEmphasis(ReceiptElement.TextEmphasis.Normal);
					detailsClosingBalance.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					detailsClosingBalance.setLabel("Closing Balance");
					detailsClosingBalance.setValue(closingBalance);

					lines.add(detailsClosingBalance);
				}

				addedLoyaltyDetails = true;
			}
		}

		return addedLoyaltyDetails;
	}

	/**
	 * Prints footerMessage, centered, only when it is non-empty.
	 */
	private void addFooterMessage()
	{
		if (!TextUtils.isEmpty(footerMessage)) {
			ReceiptElement headerMessage = new ReceiptElement();
			headerMessage.setType(ReceiptElement.ElementType.Text);
			headerMessage.setSpacing(ReceiptElement.CharacterWidth.Normal);
			headerMessage.setMagnification(ReceiptElement.TextMagnification.Normal);
			headerMessage.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			headerMessage.setAlignment(ReceiptElement.TextAlignment.Center);
			headerMessage.setText(footerMessage);

			lines.add(headerMessage);
		}
	}

	/**
	 * Empty or null data adds no barcode element. Any non-empty data is encoded as Code128.
	 */
	private void addBarcode(String barcodeData)
	{
		if (!TextUtils.isEmpty(barcodeData)) {
			ReceiptElement barcode = new ReceiptElement();
			barcode.setType(ReceiptElement.ElementType.Barcode);
			barcode.setBarcodeType(ReceiptElement.BarcodeType.Code128);
			barcode.setBarcodeData(barcodeData);

			lines.add(barcode);
		}
	}

	/**
	 * Adds one centered bitmap element per encoded string, in list order. A null list throws
	 * NullPointerException.
	 */
	private void addBitmaps(List<String> encodedBitmaps)
	{
		for (String encodedBitmap : encodedBitmaps) {
			Bitmap image = DisplayUtils.decodeBase64Bitmap(encodedBitmap);

			ReceiptElement receiptElement = new ReceiptElement();
			{
				receiptElement.setType(ReceiptElement.ElementType.Bitmap);
				receiptElement.setAlignment(ReceiptElement.TextAlignment.Center);
				receiptElement.setImage(image);

				lines.add(receiptElement);
			}
		}
	}

	/**
	 * Print order is store name, merchant description, date, register line, batch and information
	 * message. Each optional part is skipped when it is empty.
	 */
	private void addReceiptHeader(String merchantDescription, Date txDate, String batchNumber, String informationMessage)
	{
		addStoreName();

		if (!TextUtils.isEmpty(merchantDescription)) {
			ReceiptElement merchantDescriptionElement = new ReceiptElement();
			merchantDescriptionElement.setType(ReceiptElement.ElementType.Text);
			merchantDescriptionElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
			merchantDescriptionElement.setMagnification(ReceiptElement.TextMagnification.Normal);
			merchantDescriptionElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			merchantDescriptionElement.setAlignment(ReceiptElement.TextAlignment.Center);
			merchantDescriptionElement.setText(merchantDescription);

			lines.add(merchantDescriptionElement);
		}

		// The pattern prints the full month name, the day, the year, a literal "at", and a 12-hour
		// time with AM or PM.
		addDateLine(txDate, "MMMM d, yyyy 'at' h:mm a");

		// A copyCount of -1 means it is unset. The register line needs both a set count and a
		// non-empty cashier name.
		if (copyCount != -1 && !TextUtils.isEmpty(cashierName)) {
			ReceiptElement registerCopyCountElement = new ReceiptElement();
			registerCopyCountElement.setType(ReceiptElement.ElementType.Text);
			registerCopyCountElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
			registerCopyCountElement.setMagnification(ReceiptElement.TextMagnification.Normal);
			registerCopyCountElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			registerCopyCountElement.setAlignment(ReceiptElement.TextAlignment.Center);
			registerCopyCountElement.setText("Register: " + copyCount + " (" + cashierName + ")");

			lines.add(registerCopyCountElement);
		}

		if (!TextUtils.isEmpty(batchNumber)) {
			ReceiptElement batchNumberElement = new ReceiptElement();
			batchNumberElement.setType(ReceiptElement.ElementType.Text);
			batchNumberElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
			batchNumberElement.setMagnification(ReceiptElement.TextMagnification.Normal);
			batchNumberElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			batchNumberElement.setAlignment(ReceiptElement.TextAlignment.Center);
			batchNumberElement.setText("Batch: " + batchNumber);

			lines.add(batchNumberElement);
		}

		if (!TextUtils.isEmpty(informationMessage)) {
			ReceiptElement infoMessageElement = new ReceiptElement();
			infoMessageElement.setType(ReceiptElement.ElementType.Text);
			infoMessageElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
			infoMessageElement.setMagnification(ReceiptElement.TextMagnification.Normal);
			infoMessageElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			infoMessageElement.setAlignment(ReceiptElement.TextAlignment.Center);
			infoMessageElement.setText(informationMessage);

			lines.add(infoMessageElement);
		}
	}

	private void addKeyValueLines(String[] keys, String[] values, String title)
	{
		// If either array is null, nothing is added, not even the title.
		if (keys == null || values == null) return;

		ReceiptElement titleElement = new ReceiptElement();
		{
			titleElement.setType(ReceiptElement.ElementType.Text);
			titleElement.setSpacing(ReceiptElement.CharacterWidth.Normal);
			titleElement.setMagnification(ReceiptElement.TextMagnification.Normal);
			titleElement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			titleElement.setAlignment(ReceiptElement.TextAlignment.Center);
			titleElement.setText(title);
			lines.add(titleElement);
		}

		addLineFeed();

		for (int i = 0; i < keys.length; i++) {
			// Dividers are placed before index 6 and index 8. This check runs before the register
			// skip below, so the dividers still print even when row 5 is dropped.
			if (i == 6 || i == 8) {
				addDivider();
			}

			// Android registers skip the sixth line
			if (AppSettings.getDeviceType() == DeviceType.AndroidRegister && i == 5) {
				continue;
			}

			ReceiptElement keyValueLine = new ReceiptElement();
			{
				keyValueLine.setType(ReceiptElement.ElementType.Text);
				keyValueLine.setSpacing(ReceiptElement.CharacterWidth.Normal);
				keyValueLine.setMagnification(ReceiptElement.TextMagnification.Normal);
				keyValueLine.setEmphasis(ReceiptElement.TextEmphasis.Normal);
				keyValueLine.setAlignment(ReceiptElement.TextAlignment.FullSplit);
				keyValueLine.setLabel(keys[i]);
				keyValueLine.setValue(values[i]);

				lines.add(keyValueLine);
			}
		}
	}
}
