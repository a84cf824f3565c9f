/*
 * Holds one printer model's printing parameters in a mutable object whose setters each return
 * this, so a full spec can be built in one chained expression. Each getter reads back a single
 * stored field; several getters read a field whose setter has a different name, as noted at each.
 */
package com.selbetia.pos.hardware.printer.spec;

public class PrinterSpec
{
    /**
     * Fields never set keep Java defaults: null for modelName, 0 for the ints and false for the
     * booleans.
     */
    private String modelName;
    private int printWidth;
    private int fontWidth;
    private int fontHeight;
    private int lineHeight;
    private int dotSpacing;
    private int marginDots;
    private int copies;
    private boolean cutterSupported;
    private int cutDelay;
    private int speed;
    private boolean rasterSupported;
    private boolean barcodeSupported;

    public String getModelName()
    {
        return modelName;
    }

    public PrinterSpec setModelName(String modelName)
    {
        this.modelName = modelName;

        return this;
    }

    /**
     * Returns what setPrintWidth stored.
     */
    public int getPaperWidth()
    {
        return printWidth;
    }

    public PrinterSpec setPrintWidth(int printWidth)
    {
        this.printWidth = printWidth;

        return this;
    }

    public int getFontAWidth()
    {
        return fontWidth;
    }

    public PrinterSpec setFontWidth(int fontWidth)
    {
        this.fontWidth = fontWidth;

        return this;
    }

    public int getFontAHeight()
    {
        return fontHeight;
    }

    public PrinterSpec setFontHeight(int fontHeight)
    {
        this.fontHeight = fontHeight;

        return this;
    }

    /**
     * Returns the value stored by setLineHeight; for the TM-T20 spec that is 9.
     */
    public int getFontBWidth()
    {
        return lineHeight;
    }

    public PrinterSpec setLineHeight(int lineHeight)
    {
        this.lineHeight = lineHeight;

        return this;
    }

    /**
     * Returns the value stored by setDotSpacing.
     */
    public int getFontBHeight()
    {
        return dotSpacing;
    }

    public PrinterSpec setDotSpacing(int dotSpacing)
    {
        this.dotSpacing = dotSpacing;

        return this;
    }

    /**
     * Returns the value stored by setMarginDots, 0 where a spec never sets it.
     */
    public int getFontCWidth()
    {
        return marginDots;
    }

    public PrinterSpec setMarginDots(int marginDots)
    {
        this.marginDots = marginDots;

        return this;
    }

    /**
     * Returns the value stored by setCopies.
     */
    public int getFontCHeight()
    {
        return copies;
    }

    public PrinterSpec setCopies(int copies)
    {
        this.copies = copies;

        return this;
    }

    /**
     * Returns the flag stored by setCutterSupported.
     */
    public boolean supportsDoubleWidth()
    {
        return cutterSupported;
    }

    public PrinterSpec setCutterSupported(boolean cutterSupported)
    {
        this.cutterSupported = cutterSupported;

        return this;
    }

    /**
     * Returns the value stored by setCutDelay, which is 0 unless set.
     */
    public int getImageScale()
    {
        return cutDelay;
    }

    public PrinterSpec setCutDelay(int cutDelay)
    {
        this.cutDelay = cutDelay;

        return this;
    }

    /**
     * Returns the value stored by setSpeed.
     */
    public int getSectionSize()
    {
        return speed;
    }

    public PrinterSpec setSpeed(int speed)
    {
        this.speed = speed;

        return this;
    }

    public PrinterSpec setRasterSupported(boolean rasterSupported)
    {
        this.rasterSupported = rasterSupported;

        return this;
    }

    /**
     * Returns the flag stored by setBarcodeSupported.
     */
    public boolean isAvailable()
    {
        return barcodeSupported;
    }

    public PrinterSpec setBarcodeSupported(boolean barcodeSupported)
    {
        this.barcodeSupported = barcodeSupported;

        return this;
    }
}
