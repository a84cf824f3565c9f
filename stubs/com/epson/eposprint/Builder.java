/*
 * Stand-in for com.epson.eposprint.Builder of the Epson ePOS-Print SDK, which can't be had here: it collects
 * the commands of one print job as readable lines ("TEXT ...", "FEED n", "CUT n", "PULSE drawer time" ...) that
 * Print.sendData hands to a stand-in printer (see StandInPrinters).
 */
package com.epson.eposprint;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Builder {
    private final List<String> commands = new ArrayList<>();

    /**
     * Lang is not kept or checked here.
     */
    public Builder(String printerModel, int lang, Context context) throws EposException {
        if (printerModel == null || context == null) {
            throw new EposException(EposException.ERR_PARAM, 0, 0);
        }
    }

    List<String> getCommands() {
        return commands;
    }

    public void addText(String data) throws EposException {
        add("TEXT " + data);
    }

    public void addTextAlign(int align) throws EposException {
        add("ALIGN " + align);
    }

    public void addTextFont(int font) throws EposException {
        add("FONT " + font);
    }

    public void addTextSize(int width, int height) throws EposException {
        add("SIZE " + width + " " + height);
    }

    public void addTextStyle(int reverse, int ul, int em, int color) throws EposException {
        add("STYLE " + reverse + " " + ul + " " + em + " " + color);
    }

    public void addTextLang(int lang) throws EposException {
        add("LANG " + lang);
    }

    public void addTextLineSpace(int linespc) throws EposException {
        add("LINESPACE " + linespc);
    }

    public void addFeedLine(int line) throws EposException {
        add("FEED " + line);
    }

    public void addImage(Bitmap data, int x, int y, int width, int height, int color) throws EposException {
        if (data == null) {
            throw new EposException(EposException.ERR_PARAM, 0, 0);
        }
        // Only the size is recorded; the bitmap, x, y and color leave no trace, while the SDK
        // encodes the image itself.
        add("IMAGE " + width + "x" + height);
    }

    public void addBarcode(String data, int type, int hri, int font, int width, int height) throws EposException {
        // Only type and data are recorded; hri, font, width and height are dropped, while the SDK
        // encodes them into the barcode command.
        add("BARCODE " + type + " " + data);
    }

    public void addCut(int type) throws EposException {
        add("CUT " + type);
    }

    public void addPulse(int drawer, int time) throws EposException {
        add("PULSE " + drawer + " " + time);
    }

    private void add(String command) {
        commands.add(command);
    }
}
