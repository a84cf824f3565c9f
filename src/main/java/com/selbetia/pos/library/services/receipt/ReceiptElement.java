/*
 * Mutable data holder for one piece of a receipt. Its ElementType field sits alongside text
 * fields, an Android Bitmap, barcode data and formatting options, each with a getter and a setter.
 * Formatting defaults to centered, normal width, normal magnification, normal emphasis and UpcA
 * barcodes. Elements are grouped into a ReceiptSection list for printing.
 */
package com.selbetia.pos.library.services.receipt;

import android.graphics.Bitmap;

public class ReceiptElement {
    public enum ElementType {
        Text, Bitmap, Barcode, BarcodeFullWidth, Divider, UnderscoreDivider, LineFeed, Cut
    }

    public enum TextAlignment {
        Left, Center, Right, FullSplit, FullThreeSplit, FullThreeSplitWithPriority
    }

    public enum CharacterWidth {
        Normal, Narrow, Narrower
    }

    public enum TextMagnification {
        Normal, Tall, Wide, OneHalf, Double
    }

    public enum TextEmphasis {
        Normal, Bold, Underline, Inverse, Italic
    }

    /**
     * Barcode symbologies from the UPC, EAN/JAN, Code, ITF, Codabar and GS1 families; UpcA is the
     * default held by barcodeType.
     */
    public enum BarcodeType {
        UpcA, UpcE, Ean13, Jan13, Ean8, Jan8, Code39, Itf, Codabar,
        Code93, Code128, Gs1_128,
        Gs1_DataBar_Omnidirectional, Gs1_DataBar_Truncated,
        Gs1_DataBar_Limited, Gs1_DataBar_Expanded
    }

    /**
     * Has no default, so it stays null until setType is called.
     */
    private ElementType type;
    /**
     * Starts at Center rather than Left, so an element whose alignment is never set is centered.
     */
    private TextAlignment alignment = TextAlignment.Center;
    /**
     * Holds the CharacterWidth, which is read and written through getSpacing and setSpacing.
     */
    private CharacterWidth spacing = CharacterWidth.Normal;
    private TextMagnification magnification = TextMagnification.Normal;
    private TextEmphasis emphasis = TextEmphasis.Normal;
    private BarcodeType barcodeType = BarcodeType.UpcA;
    /**
     * All six strings start as null; only their setters fill them.
     */
    private String text, label, value, leftText, rightText, footer;
    private Bitmap image;
    private String barcodeData;
    /**
     * Both counts start at 1 rather than the int default of 0.
     */
    private int copies = 1, repeatCount = 1;
    /**
     * This class declares no setter for it, so it keeps the int default of zero, which is also
     * what getColumns returns.
     */
    private int columns;

    public ElementType getType() {
        return type;
    }

    public void setType(ElementType type) {
        this.type = type;
    }

    public TextAlignment getAlignment() {
        return alignment;
    }

    public void setAlignment(TextAlignment alignment) {
        this.alignment = alignment;
    }

    public CharacterWidth getSpacing() {
        return spacing;
    }

    public void setSpacing(CharacterWidth spacing) {
        this.spacing = spacing;
    }

    public TextMagnification getMagnification() {
        return magnification;
    }

    public void setMagnification(TextMagnification magnification) {
        this.magnification = magnification;
    }

    public TextEmphasis getEmphasis() {
        return emphasis;
    }

    public void setEmphasis(TextEmphasis emphasis) {
        this.emphasis = emphasis;
    }

    public BarcodeType getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(BarcodeType barcodeType) {
        this.barcodeType = barcodeType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLeftText() {
        return leftText;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * Stores the Bitmap reference itself, so later changes to that Bitmap also show through
     * getImage.
     */
    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getBarcodeData() {
        return barcodeData;
    }

    public void setBarcodeData(String barcodeData) {
        this.barcodeData = barcodeData;
    }

    public int getCopies() {
        return copies;
    }

    /**
     * No range check: zero or negative values are stored as given.
     */
    public void setCopies(int copies) {
        this.copies = copies;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    /**
     * As with copies, any int value is accepted unchecked.
     */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getColumns() {
        return columns;
    }

}
