package com.selbetia.pos.receipt;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartItemAdditionalInfo;
import com.selbetia.pos.library.domainobjects.CartItemModifier;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.TxDbTender;
import com.selbetia.pos.library.services.receipt.ReceiptElement;
import com.selbetia.pos.library.utils.CurrencyFormatter;
import com.selbetia.pos.library.utils.TextFormatUtils;
import com.selbetia.pos.library.webservices.enums.ModifierPrintType;
import com.selbetia.pos.library.webservices.enums.PaymentCardType;
import com.selbetia.pos.library.webservices.enums.TenderMethod;
import com.selbetia.pos.library.webservices.enums.TipMethod;
import com.selbetia.pos.library.webservices.transferobjects.ItemAlertIndicatorDetail;
import com.selbetia.pos.library.webservices.transferobjects.ReceiptMetaDataDto;
import com.selbetia.pos.library.webservices.transferobjects.TransactionMetaDataDto;

import java.math.BigDecimal;
import java.util.List;

/**
 * Appends receipt elements to the lines list in call order, so the order of add* calls is the
 * printed order. Each add* method builds one element with normal width and magnification and
 * differs only in emphasis, alignment and text.
 */
public class ReceiptBuilder {

	private static final String TAG = ReceiptBuilder.class.getName();

	private Context context;

	private List<ReceiptElement> lines;
	private String headerText;
	private String deviceName;

	/**
	 * Built lazily on the first cart item that asks for an alert message, then reused for the rest
	 * of this builder, keyed by message id.
	 */
	private SparseArray<ItemAlertIndicatorDetail> alertIndicators;

	/**
	 * A null tender method adds no line.
	 */
	private void addEntryMethodLine(TenderMethod tenderMethod) {
		if (tenderMethod != null) {

			ReceiptElement element = new ReceiptElement();
			element.setElementType(ReceiptElement.ElementType.Text);
			element.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
			element.setMagnification(ReceiptElement.TextMagnification.Normal);
			element.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			element.setAlignment(ReceiptElement.TextAlignment.Left);
			element.setText(String.format("Entry: %1$s", tenderMethod.name()));
			lines.add(element);

		}
	}

	/**
	 * Both a method and a non-empty auth code are required; either one missing adds no line. The
	 * left column uses the same "Entry:" text as addEntryMethodLine, so a caller using both prints
	 * the entry method twice.
	 */
	private void addAuthorizationLine(TenderMethod tenderMethod, String authCode) {
		if (tenderMethod != null && !TextUtils.isEmpty(authCode)) {

			ReceiptElement element = new ReceiptElement();
			element.setElementType(ReceiptElement.ElementType.Text);
			element.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
			element.setMagnification(ReceiptElement.TextMagnification.Normal);
			element.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			element.setAlignment(ReceiptElement.TextAlignment.FullSplit);
			element.setLeftText(String.format("Entry: %1$s", tenderMethod.name()));
			element.setRightText(String.format("Auth: %1$s", authCode));
			lines.add(element);

		}
	}

	private void addBanner(String message) {
		ReceiptElement banner = new ReceiptElement();
		banner.setElementType(ReceiptElement.ElementType.Text);
		banner.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
		banner.setMagnification(ReceiptElement.TextMagnification.Normal);
		banner.setEmphasis(ReceiptElement.TextEmphasis.Inverse);
		banner.setAlignment(ReceiptElement.TextAlignment.Center);
		// Two spaces pad each side so the inverse-emphasis block extends past the message text.
		banner.setText(String.format("  %1$s  ", message));
		lines.add(banner);
	}

	/**
	 * Prints card and chip fields only when the entry method is null or EMV; any other entry
	 * method prints nothing here. Null metadata also prints nothing. In condensed mode each field
	 * is a label/value split line; otherwise it is a single left-aligned line indented by two
	 * spaces.
	 */
	private void addCardDetails(ReceiptMetaDataDto metaData, PaymentCardType cardType, TenderMethod entryMethod, boolean condensedMode, boolean creditCardEntry) {

		if (null == metaData) { return; }

		if (null == entryMethod || TenderMethod.EMV.equals(entryMethod)) {

			if(null != cardType && creditCardEntry) { // Display Card Brand

				ReceiptElement cardName = new ReceiptElement();
				cardName.setElementType(ReceiptElement.ElementType.Text);
				cardName.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
				cardName.setMagnification(ReceiptElement.TextMagnification.Normal);
				cardName.setEmphasis(ReceiptElement.TextEmphasis.Normal);
				cardName.setAlignment(ReceiptElement.TextAlignment.Left);
				cardName.setText(cardType.displayName);
				lines.add(cardName);

			}

			if (!TextUtils.isEmpty(metaData.getAid())) {
				ReceiptElement aid = new ReceiptElement();
				aid.setElementType(ReceiptElement.ElementType.Text);
				aid.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
				aid.setMagnification(ReceiptElement.TextMagnification.Normal);
				aid.setEmphasis(ReceiptElement.TextEmphasis.Normal);
				if (condensedMode) {
					aid.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					aid.setLeftText("AID:");
					aid.setRightText(metaData.getAid());
				} else {
					aid.setAlignment(ReceiptElement.TextAlignment.Left);
					aid.setText("  AID: " + metaData.getAid());
				}
				lines.add(aid);
			}

			// && binds tighter than ||, so this reads as: card type is null, or (card type is
			// American Express and this is not a credit card entry), and in both cases the chip
			// indicator is non-empty.
			if ((null == cardType || PaymentCardType.AmericanExpress.equals(cardType) && !creditCardEntry) && !TextUtils.isEmpty(metaData.getEmvChipIndicator())) {

				ReceiptElement emvChip = new ReceiptElement();
				emvChip.setElementType(ReceiptElement.ElementType.Text);
				emvChip.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
				emvChip.setMagnification(ReceiptElement.TextMagnification.Normal);
				emvChip.setEmphasis(ReceiptElement.TextEmphasis.Normal);

				if (condensedMode) {
					emvChip.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					emvChip.setLeftText("EMV Chip:");
					emvChip.setRightText(metaData.getEmvChipIndicator());
				} else {
					emvChip.setAlignment(ReceiptElement.TextAlignment.Left);
					emvChip.setText("  EMV Chip: " + metaData.getEmvChipIndicator());
				}
				lines.add(emvChip);
			}

			// the application label is printed only when no preferred name was
			boolean isAppPrefName  =  false;
			if (!TextUtils.isEmpty(metaData.getApplicationPrefName())) {
				ReceiptElement appPrefName = new ReceiptElement();
				appPrefName.setElementType(ReceiptElement.ElementType.Text);
				appPrefName.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
				appPrefName.setMagnification(ReceiptElement.TextMagnification.Normal);
				appPrefName.setEmphasis(ReceiptElement.TextEmphasis.Normal);
				if (condensedMode) {
					appPrefName.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					appPrefName.setLeftText("Appl Pref Name:");
					appPrefName.setRightText(metaData.getApplicationPrefName());
				} else {
					appPrefName.setAlignment(ReceiptElement.TextAlignment.Left);
					appPrefName.setText("  Appl Pref Name: " + metaData.getApplicationPrefName());
				}
				lines.add(appPrefName);
				isAppPrefName = true;
			}

			// Skipped whenever the preferred name line was printed above, so at most one of the
			// two name lines appears.
			if(!TextUtils.isEmpty(metaData.getApplicationLabel()) && !isAppPrefName) {

				ReceiptElement appLabel = new ReceiptElement();
				appLabel.setElementType(ReceiptElement.ElementType.Text);
				appLabel.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
				appLabel.setMagnification(ReceiptElement.TextMagnification.Normal);
				appLabel.setEmphasis(ReceiptElement.TextEmphasis.Normal);

				if(condensedMode) {
					appLabel.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					appLabel.setLeftText("Appl Label:");
					appLabel.setRightText(metaData.getApplicationLabel());
				}else {
					appLabel.setAlignment(ReceiptElement.TextAlignment.Left);
					appLabel.setText("  Appl Label: " + metaData.getApplicationLabel());
				}

				lines.add(appLabel);

			}

			// A null card type prints the PIN statement too, as do American Express and Discover.
			if ((null == cardType || PaymentCardType.AmericanExpress.equals(cardType) || PaymentCardType.Discover.equals(cardType)) && !TextUtils.isEmpty(metaData.getPinStatement())) {

				ReceiptElement pinStatement = new ReceiptElement();
				pinStatement.setElementType(ReceiptElement.ElementType.Text);
				pinStatement.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
				pinStatement.setMagnification(ReceiptElement.TextMagnification.Normal);
				pinStatement.setEmphasis(ReceiptElement.TextEmphasis.Normal);
				if (condensedMode) {
					pinStatement.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					pinStatement.setLeftText("PIN Statement:");
					pinStatement.setRightText(metaData.getPinStatement());
				} else {
					pinStatement.setAlignment(ReceiptElement.TextAlignment.Left);
					pinStatement.setText("  PIN Statement: " + metaData.getPinStatement());
				}

				lines.add(pinStatement);

			}

			// Printed for every card type except Visa, including a null type.
			if ((null == cardType || !PaymentCardType.Visa.equals(cardType)) && !TextUtils.isEmpty(metaData.getCryptogram())) {

				ReceiptElement cryptogram = new ReceiptElement();
				cryptogram.setElementType(ReceiptElement.ElementType.Text);
				cryptogram.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
				cryptogram.setMagnification(ReceiptElement.TextMagnification.Normal);
				cryptogram.setEmphasis(ReceiptElement.TextEmphasis.Normal);
				if (condensedMode) {
					cryptogram.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					cryptogram.setLeftText("Cryptogram:");
					cryptogram.setRightText(metaData.getCryptogram());
				} else {
					cryptogram.setAlignment(ReceiptElement.TextAlignment.Left);
					cryptogram.setText("  Cryptogram: " + metaData.getCryptogram());
				}

				lines.add(cryptogram);

			}

			if (!TextUtils.isEmpty(metaData.getTerminalVerificationResults())) {

				ReceiptElement terminalVerificationResults = new ReceiptElement();
				terminalVerificationResults.setElementType(ReceiptElement.ElementType.Text);
				terminalVerificationResults.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
				terminalVerificationResults.setMagnification(ReceiptElement.TextMagnification.Normal);
				terminalVerificationResults.setEmphasis(ReceiptElement.TextEmphasis.Normal);
				if (condensedMode) {
					terminalVerificationResults.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					terminalVerificationResults.setLeftText("TVR:");
					terminalVerificationResults.setRightText(metaData.getTerminalVerificationResults());
				} else {
					terminalVerificationResults.setAlignment(ReceiptElement.TextAlignment.Left);
					terminalVerificationResults.setText("  TVR: " + metaData.getTerminalVerificationResults());
				}

				lines.add(terminalVerificationResults);

			}

			if (!TextUtils.isEmpty(metaData.getTransactionStatusInformation())) {

				ReceiptElement tsi = new ReceiptElement();
				tsi.setElementType(ReceiptElement.ElementType.Text);
				tsi.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
				tsi.setMagnification(ReceiptElement.TextMagnification.Normal);
				tsi.setEmphasis(ReceiptElement.TextEmphasis.Normal);
				if (condensedMode) {
					tsi.setAlignment(ReceiptElement.TextAlignment.FullSplit);
					tsi.setLeftText("TSI:");
					tsi.setRightText(metaData.getTransactionStatusInformation());
				} else {
					tsi.setAlignment(ReceiptElement.TextAlignment.Left);
					tsi.setText("  TSI: " + metaData.getTransactionStatusInformation());
				}

				lines.add(tsi);

			}

		}
	}

	/**
	 * A null amount adds no line. A zero amount is still printed.
	 */
	private void addAmountLine(BigDecimal amount) {
		if(null != amount) { //If amount Present...

			ReceiptElement totalAmount = new ReceiptElement();
			totalAmount.setElementType(ReceiptElement.ElementType.Text);
			totalAmount.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
			totalAmount.setMagnification(ReceiptElement.TextMagnification.Normal);
			totalAmount.setEmphasis(ReceiptElement.TextEmphasis.Bold);
			totalAmount.setAlignment(ReceiptElement.TextAlignment.FullSplit);
			totalAmount.setLeftText("AMOUNT");
			totalAmount.setRightText(CurrencyFormatter.formatCurrency(true, amount));
			lines.add(totalAmount);

		}
	}

	/**
	 * Always adds a TIP line, a line feed and a TOTAL line. For the Restaurant tip method, or when
	 * the tender has no tip amount, both values are left as blank underscores for handwriting. The
	 * tender must not be null, because getTipAmount is called on it.
	 */
	private void addTipSection(TipMethod tipMethod, TxDbTender tender) {

		BigDecimal tip;
		BigDecimal total;

		ReceiptElement tipSection = new ReceiptElement();
		tipSection.setElementType(ReceiptElement.ElementType.Text);
		tipSection.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
		tipSection.setMagnification(ReceiptElement.TextMagnification.Normal);
		tipSection.setEmphasis(ReceiptElement.TextEmphasis.Bold);
		tipSection.setAlignment(ReceiptElement.TextAlignment.FullSplit);
		tipSection.setLeftText("TIP");

		if(TipMethod.Restaurant == tipMethod || null == tender.getTipAmount()) {
			tipSection.setRightText("____________________");
		}else {
			tip = tender.getTipAmount();
			tipSection.setRightText((CurrencyFormatter.formatCurrency(true, tip)));
		}

		lines.add(tipSection);
		addLineFeed();

		ReceiptElement totalSection = new ReceiptElement();
		totalSection.setElementType(ReceiptElement.ElementType.Text);
		totalSection.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
		totalSection.setMagnification(ReceiptElement.TextMagnification.Normal);
		totalSection.setEmphasis(ReceiptElement.TextEmphasis.Bold);
		totalSection.setAlignment(ReceiptElement.TextAlignment.FullSplit);
		totalSection.setLeftText("TOTAL");

		// Tests the tip amount rather than the total, so a tender with a total but no tip still
		// gets a blank TOTAL line.
		if(TipMethod.Restaurant == tipMethod || null == tender.getTipAmount()) {
			totalSection.setRightText("____________________");
		}else {
			total = tender.getTotalAmount();
			totalSection.setRightText((CurrencyFormatter.formatCurrency(true, total)));
		}

		lines.add(totalSection);

	}

	/**
	 * The line feed and divider come before the caption, so the signature is written above the
	 * "Signature" text.
	 */
	private void addSignatureSection() {
		addLineFeed();
		addUnderscoreDivider();

		ReceiptElement signature = new ReceiptElement();
		signature.setElementType(ReceiptElement.ElementType.Text);
		signature.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
		signature.setMagnification(ReceiptElement.TextMagnification.Normal);
		signature.setEmphasis(ReceiptElement.TextEmphasis.Bold);
		signature.setAlignment(ReceiptElement.TextAlignment.Center);
		signature.setText("Signature");
		lines.add(signature);
	}

	/**
	 * An empty or null device name adds no footer.
	 */
	private void addFooter() {

		if (!TextUtils.isEmpty(deviceName)) {

			ReceiptElement footer = new ReceiptElement();
			footer.setElementType(ReceiptElement.ElementType.Text);
			footer.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
			footer.setMagnification(ReceiptElement.TextMagnification.Normal);
			footer.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			footer.setAlignment(ReceiptElement.TextAlignment.Center);
			footer.setText(deviceName);
			lines.add(footer);

		}

	}

	/**
	 * For example, "Merchant" prints as "*** Merchant Copy ***". An empty name adds nothing.
	 */
	private void addCopyHeader(String copyName) {

		if(!TextUtils.isEmpty(copyName)) {

			ReceiptElement copiesHeader = new ReceiptElement();
			copiesHeader.setElementType(ReceiptElement.ElementType.Text);
			copiesHeader.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
			copiesHeader.setMagnification(ReceiptElement.TextMagnification.Normal);
			copiesHeader.setEmphasis(ReceiptElement.TextEmphasis.Bold);
			copiesHeader.setAlignment(ReceiptElement.TextAlignment.Center);
			copiesHeader.setText(String.format("*** %1$s Copy ***", copyName));
			lines.add(copiesHeader);

		}
	}

	/**
	 * Only item objects are printed; other cart objects are skipped here. When skipDiscount is
	 * true, the per-item "You Saved" note lines are left out.
	 */
	private void addCartItems(Cart cart, boolean skipDiscount) {
		for (CartObject cartObject : FlavorUtils.getCartObjects(cart)) {
			if (cartObject.isItem()) {

				CartItem cartItem = cartObject.getCartItem();
				String itemTitle = cartItem.getTitle();

				// The title must not be null. Only an empty title is replaced.
				if(itemTitle.length() == 0) { itemTitle = "Unnamed Product"; }

				// Check if item qty > 1
				BigDecimal quantity = cartItem.getQuantity();
				if(cartItem.isAllowPartial()) {
					// partial quantities are printed on their own line below
					quantity = BigDecimal.ONE;
				}
				// abs() makes negative quantities count too. For example, a quantity of -2 at 3.00
				// gives "Title x -2 @ 3.00", while a quantity of exactly 1 or -1 adds no suffix.
				if(quantity.abs().compareTo(BigDecimal.ONE) > 0) {
					itemTitle += " x ";
					itemTitle += quantity  + " @ ";
					itemTitle += CurrencyFormatter.formatCurrency(false, cartItem.getUnitPrice());
				}
				TransactionMetaDataDto transactionMetaDataDto = cart.getTransactionMetaData();
				CartItemAdditionalInfo cartItemAdditionalInfo = cartObject.getCartItem().getAdditionalInfo();

				// Check for a likely Item Alert
				String alertIndicator = null;
				if (cartItemAdditionalInfo != null && cartItemAdditionalInfo.getMessageId() > 0 && cartItemAdditionalInfo.isPrintMessageOnReceipt()) {
					if (alertIndicators == null) {
						// init
						alertIndicators = new SparseArray<ItemAlertIndicatorDetail>();
						if (transactionMetaDataDto != null && transactionMetaDataDto.getItemAlertIndicatorDetails() != null && transactionMetaDataDto.getItemAlertIndicatorDetails().size() > 0) {
							for(ItemAlertIndicatorDetail detail : transactionMetaDataDto.getItemAlertIndicatorDetails()) {
								alertIndicators.put(detail.getMessageId(), detail);
							}
						}
					}
					// check for it in the sparse array
					if (alertIndicators.get(cartItemAdditionalInfo.getMessageId()) != null) {
						alertIndicator = alertIndicators.get(cartItemAdditionalInfo.getMessageId()).getIndicator();
					}
				}

				// Check if any indicators are present
				if(null != alertIndicator) {
					itemTitle += " " + alertIndicator;
				}

				// See if tax is associated so we can put a T at the end
				boolean hasTax = cartItem.getAssociatedItemTaxAmounts() != null && cartItem.getAssociatedItemTaxAmounts().size() > 0;

				// Every cost ends in "T" or a space so that taxed and untaxed amounts stay
				// right-aligned in the same column.
				String cost = CurrencyFormatter.formatCurrency(false, cartItem.getAdjustedTotal());
				if(hasTax) {
					cost += "T";
				} else {
					cost  += " ";
				}

				addItemLine(itemTitle, cost);

				// See if partial count is true and print out the quantity if true
				if(cartItem.isAllowPartial()) {

					// Partial items print their real quantity here in plain decimal form, because
					// the title line above treated them as quantity 1.
					String qty = TextFormatUtils.toPlainDecimal(cartItem.getQuantity());
					String unitCost = CurrencyFormatter.formatCurrency(true, cartItem.getUnitPrice());

					addQuantityLine(qty, unitCost);

				}

				//modifier line
				List<CartItemModifier> modifiers = cartItem.getModifiers();
				// An inventory id of -1 suppresses all modifier lines for the item.
				if (cartItem.getInventoryId() != -1 && modifiers != null && modifiers.size() > 0) {

					for(CartItemModifier itemModifier : modifiers) {

						// A modifier with print type Never is skipped. One with a zero price
						// prints its title as a note without an amount.
						if (itemModifier.getModifierPrintType() != ModifierPrintType.Never) {
							// only add the price if not zero (no price)
							if(itemModifier.getUnitPrice().compareTo(BigDecimal.ZERO) != 0) {

								// Modifier cost scales with the item quantity. For example, a 0.50
								// modifier on 3 items prints 1.50.
								BigDecimal modifierQuantity = new BigDecimal(String.valueOf(cartItem.getQuantity()));
								BigDecimal total = itemModifier.getUnitPrice().multiply(modifierQuantity);

								String modifierCost = CurrencyFormatter.formatCurrency(false, total);

								if(hasTax) { // See tax earlier, if so, show "T" on the line....
									modifierCost += "T";
								} else {
									modifierCost += " ";
								}

								addIndentedLine(itemModifier.getTitle(), modifierCost);

							} else {
								addNoteLine(itemModifier.getTitle());
							}
						}

					}

				}

				//check if we want to print out discount of this item
				if(!skipDiscount) {

					//saved lines
					if (cartItem.getAssociatedDiscountAmounts() != null && cartItem.getAssociatedDiscountAmounts().size() > 0) {
						//let's now count the discounts
						BigDecimal discountSum = BigDecimal.ZERO;

						// With exclusion on, a discount counts only if it is found in the cart and
						// its inventory id differs from the flavor count. The amount and number
						// lists are read by the same index, so they must line up.
						boolean excludeDiscounts = FlavorUtils.isDiscountExclusionEnabled();
						for (int i=0; i<cartItem.getAssociatedDiscountAmounts().size(); i++) {
							if (excludeDiscounts) {
								CartObject discountCartObject = cart.getDiscountByCartObjectNumber(cartItem.getAssociatedDiscountNumbers().get(i));
								if (discountCartObject != null && discountCartObject.getCartDiscount().getInventoryId() != FlavorUtils.getFlavorCount()) {
									discountSum = discountSum.add(cartItem.getAssociatedDiscountAmounts().get(i));
								}
							} else {
								discountSum = discountSum.add(cartItem.getAssociatedDiscountAmounts().get(i));
							}
						}

						if(discountSum.compareTo(BigDecimal.ZERO) != 0) { //If a Discount was tallied for this Cart item...

							// abs() prints the savings as a positive amount whichever sign the
							// discounts carry. A net sum of zero adds no line.
							addNoteLine(String.format("You Saved %1$s", CurrencyFormatter.formatCurrency(true, discountSum.abs())));

						}

					}

				}

			}
		}
	}

	/**
	 * The text is indented by two spaces. For example, quantities "1.5" and "$2.00" print as "
	 * 1.5 * $2.00".
	 */
	private void addQuantityLine(String quantity, String unitPrice) {
		ReceiptElement quantityLineItem = new ReceiptElement();
		quantityLineItem.setElementType(ReceiptElement.ElementType.Text);
		quantityLineItem.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
		quantityLineItem.setMagnification(ReceiptElement.TextMagnification.Normal);
		quantityLineItem.setEmphasis(ReceiptElement.TextEmphasis.Normal);
		quantityLineItem.setAlignment(ReceiptElement.TextAlignment.Left);
		quantityLineItem.setText("  " + quantity + " * " + unitPrice);
		lines.add(quantityLineItem);
	}

	/**
	 * An empty name or an empty cost adds no line.
	 */
	private void addItemLine(String name, String cost) {
		if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(cost)) {

			ReceiptElement itemLine = new ReceiptElement();
			itemLine.setElementType(ReceiptElement.ElementType.Text);
			itemLine.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
			itemLine.setMagnification(ReceiptElement.TextMagnification.Normal);
			itemLine.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			itemLine.setAlignment(ReceiptElement.TextAlignment.FullSplit);
			itemLine.setLeftText(name);
			itemLine.setRightText(cost);
			lines.add(itemLine);

		}
	}

	private void addNoteLine(String note) {
		addIndentedLine(note, null);
	}

	/**
	 * An empty left text adds nothing. An empty right text gives a single left-aligned line
	 * instead of a split line.
	 */
	private void addIndentedLine(String leftColumnText, String rightColumnText) {
		if(!TextUtils.isEmpty(leftColumnText)) {

			ReceiptElement noteLine = new ReceiptElement();
			noteLine.setElementType(ReceiptElement.ElementType.Text);
			noteLine.setCharacterWidth(ReceiptElement.CharacterWidth.Normal);
			noteLine.setMagnification(ReceiptElement.TextMagnification.Normal);
			noteLine.setEmphasis(ReceiptElement.TextEmphasis.Normal);
			if(!TextUtils.isEmpty(rightColumnText)) {

				noteLine.setAlignment(ReceiptElement.TextAlignment.FullSplit);
				noteLine.setLeftText("  " + leftColumnText);
				noteLine.setRightText(rightColumnText);

			}else{
				noteLine.setAlignment(ReceiptElement.TextAlignment.Left);
				noteLine.setText("  " + leftColumnText);
			}
			lines.add(noteLine);

		}
	}

}
