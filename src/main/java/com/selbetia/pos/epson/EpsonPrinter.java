/*
 * Drives one Epson printer through the ePOS Print library, turning text, receipt sections and cash
 * drawer pulses into Builder command lists sent over USB, TCP or Bluetooth. Each public call
 * records its request as the pending action; if no connection is open it starts a ConnectThread,
 * which opens the port, sends a command-free builder to probe status, retries up to 20 attempts
 * when allowed, and on success posts runPendingAction to the main looper. Once connected, each
 * request runs on its own worker thread, and each print or drawer result is posted to the main
 * thread, reported to the callback and followed by a disconnect. The model's spec supplies paper
 * width, font cell sizes, image scale and section size for layout.
 */
package com.selbetia.pos.epson;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;

import com.epson.eposprint.Builder;
import com.epson.eposprint.EposException;
import com.epson.eposprint.Print;
import com.epson.epsonio.DeviceInfo;
import com.epson.epsonio.Finder;
import com.selbetia.pos.library.services.receipt.ReceiptCallback;
import com.selbetia.pos.library.services.receipt.ReceiptElement;
import com.selbetia.pos.library.services.receipt.ReceiptPrinter;
import com.selbetia.pos.library.services.receipt.ReceiptSection;
import com.selbetia.pos.library.utils.ComponentTextFormatter;
import com.selbetia.pos.library.utils.PosLogger;

public class EpsonPrinter implements ReceiptPrinter {
    private static final String TAG = EpsonPrinter.class.getName();

    private Context context;
    private PrinterModel hardware;
    private PrinterConnection portType;
    private String address;
    /**
     * Only consulted when the status probe in ConnectThread fails: true allows another attempt,
     * false ends connecting at once.
     */
    private boolean retryOnFailure;
    private ReceiptCallback callback;
    /**
     * Bound to the main looper, so every callback and runPendingAction run on the main thread
     * regardless of which worker posts them.
     */
    private Handler mainHandler;
    /**
     * Single Print instance shared by every worker thread; ConnectThread opens it and
     * DisconnectThread closes it.
     */
    private Print printer;

    /**
     * Holds only the most recent request; a later public call before the connection finishes
     * replaces it, so only that last request runs after connecting.
     */
    private PrintAction pendingAction;
    private String pendingText;
    private boolean cutAfterPrint;
    private ReceiptSection pendingReceipt;

    private boolean connected;
    private int connectAttempts;
    private boolean disconnectRequested;
    private boolean printerOpened;

    /**
     * While false, the next feedLine adds no feed and sets it true, so the first element of a
     * receipt starts without a blank line; only buildReceipt clears it.
     */
    private boolean skipFirstFeed;

    /**
     * hardware and portType are used without null checks throughout, so both must be non-null.
     */
    EpsonPrinter(Context context, PrinterModel hardware, PrinterConnection portType, String address, boolean retryOnFailure, ReceiptCallback callback) {
        this.context = context.getApplicationContext();
        this.hardware = hardware;
        this.portType = portType;
        this.address = address;
        this.retryOnFailure = retryOnFailure;
        this.callback = callback;

        this.mainHandler = new Handler(this.context.getMainLooper());
        this.printer = new Print(this.context.getApplicationContext());
    }

    /**
     * Opening the port blocks, so it runs on a separate thread and reports back through
     * notifyConnectResult.
     */
    private void connect() {
        if (!isConnected()) {
            PosLogger.logConfigWithTag(TAG, "EpsonController connecting...");

            ConnectThread connectThread = new ConnectThread();
            connectThread.setName("EpsonController Connect");
            connectThread.start();
        } else {
            PosLogger.logConfigWithTag(TAG, "EpsonController already connected - skipping connectDevice()");
        }
    }

    private boolean isConnected() {
        return connected;
    }

    /**
     * Runs on the main thread after a successful connect; re-entering the public method now finds
     * connected true and starts the matching worker thread. KickDrawer maps to flush, which sends
     * the drawer pulse.
     */
    private void runPendingAction() {
        if (pendingAction == PrintAction.PrintText) {
            printText(pendingText, cutAfterPrint);
        } else if (pendingAction == PrintAction.PrintReceipt) {
            printSections(pendingReceipt);
        } else if (pendingAction == PrintAction.KickDrawer) {
            flush();
        }
    }

    /**
     * Used after each print or drawer result; disconnectRequested is set before the thread starts
     * so a retry loop in progress stops at its next check.
     */
    private void disconnectIfConnected() {
        if (isConnected()) {
            disconnectRequested = true;

            DisconnectThread disconnectThread = new DisconnectThread();
            disconnectThread.setName("EpsonController Disconnect");
            disconnectThread.start();
        }
    }

    /**
     * Unlike disconnectIfConnected this does not check connected, which lets ConnectThread close a
     * port it opened before the connected flag was ever set.
     */
    private void disconnect() {
        disconnectRequested = true;

        DisconnectThread disconnectThread = new DisconnectThread();
        disconnectThread.setName("EpsonController Disconnect");
        disconnectThread.start();
    }

    /**
     * Arguments are stored as pending state first so that, when a connect is needed,
     * runPendingAction can replay this exact call afterwards.
     */
    @Override
    public void printText(String text, boolean cutAfterPrint) {
        pendingAction = PrintAction.PrintText;
        pendingText = text;
        this.cutAfterPrint = cutAfterPrint;

        if (!isConnected()) {
            connect();
        } else {
            PrintTextThread printText = new PrintTextThread(text, cutAfterPrint);
            printText.setName("iM3Printer Print Text");
            printText.start();
        }
    }

    @Override
    public void printSections(ReceiptSection sections) {
        pendingAction = PrintAction.PrintReceipt;
        pendingReceipt = sections;

        if (!isConnected()) {
            connect();
        } else {
            PrintReceiptThread printReceipt = new PrintReceiptThread(sections);
            printReceipt.setName("iM3Printer Print Receipt");
            printReceipt.start();
        }
    }

    @Override
    public void flush() {
        pendingAction = PrintAction.KickDrawer;

        if (!isConnected()) {
            connect();
        } else {
            KickDrawerThread kickDrawerThread = new KickDrawerThread();
            kickDrawerThread.setName("EpsonController Kick Drawer");
            kickDrawerThread.start();
        }
    }

    /**
     * Returns null when the library rejects the model name, and callers treat null as a failed
     * job.
     */
    private Builder createBuilder() {
        Builder builder = null;

        try {
            builder = new Builder(hardware.spec.getModelName(), 0, this.context);
        } catch (EposException e) {
            logPrinterError("Unable to get builder", e, false);
        }

        return builder;
    }

    /**
     * The line width passed to the formatter and every format command use the element's own
     * spacing and magnification, and they are added before the text because each setting applies
     * to text added after it.
     */
    private void appendTextBlock(Builder builder, ReceiptElement element) throws Exception {
        String text = ComponentTextFormatter
                .formatComponent(element, charsPerLine(element.getSpacing(), element.getMagnification()));

        builder.addTextLineSpace(lineSpacing(element.getSpacing(), element.getMagnification()));
        applyTextAlign(builder, element.getAlignment());
        applyTextFont(builder, element.getSpacing());
        applyTextSize(builder, element.getMagnification());
        applyTextStyle(builder, element.getEmphasis());

        feedLine(builder, 1);
        builder.addText(text);
    }

    /**
     * Example: with an image scale of 2 a 600 pixel wide image is reduced to 300 wide with its
     * height scaled to match; a scale of 1 or less sends the image unchanged.
     */
    private void appendBitmap(Builder builder, Bitmap image, ReceiptElement.TextAlignment align) throws Exception {
        applyTextAlign(builder, align);

        Bitmap bitmap;
        if (hardware.spec.getImageScale() > 1) {
            bitmap = scaleBitmap(image, image.getWidth() / hardware.spec.getImageScale());
        } else {
            bitmap = image;
        }

        feedLine(builder, 1);
        builder.addImage(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), -2);
    }

    private void appendBarcode(Builder builder, ReceiptElement.BarcodeType type, String data,
            ReceiptElement.TextAlignment align) throws Exception {
        applyTextAlign(builder, align);

        // A type mapped to -1 adds nothing at all, not even the feed, so the element is dropped
        // from the output.
        if (barcodeType(type) != -1) {
            feedLine(builder, 1);
            // The "{B" prefix is placed in front of Code128 data before it is sent, and the height
            // is fixed at 80.
            builder.addBarcode(type == ReceiptElement.BarcodeType.Code128 ? "{B" + data : data,
                    barcodeType(type), 0, -1, 2, 80);
        }
    }

    /**
     * Draws the divider as a solid black bitmap as wide as the paper and copies pixels tall, so
     * copies acts as the line thickness; it is always centred and preceded by up to two fed lines.
     */
    private void appendDivider(Builder builder, int copies) throws Exception {
        Bitmap image = Bitmap.createBitmap(hardware.spec.getPaperWidth(), copies, Bitmap.Config.RGB_565);
        image.eraseColor(Color.BLACK);

        builder.addTextAlign(1);
        feedLine(builder, 2);
        builder.addImage(image, 0, 0, image.getWidth(), image.getHeight(), -2);
    }

    private void appendUnderscoreLine(Builder builder, ReceiptElement.CharacterWidth totalWidth,
            ReceiptElement.TextMagnification separatorWidth, ReceiptElement.TextEmphasis emphasis) throws Exception {
        int charactersPerLine = charsPerLine(totalWidth, separatorWidth);
        builder.addTextLineSpace(lineSpacing(totalWidth, separatorWidth));

        // A new char array is filled with '\0', so the replace yields exactly charactersPerLine
        // underscores, for example 48 underscores when charsPerLine gives 48.
        char[] c = new char[charactersPerLine];
        String line = new String(c).replace("\0", "_");

        applyTextAlign(builder, ReceiptElement.TextAlignment.Center);
        applyTextFont(builder, totalWidth);
        applyTextSize(builder, separatorWidth);
        applyTextStyle(builder, emphasis);

        feedLine(builder, 1);
        builder.addText(line);
    }

    /**
     * Only the first call after skipFirstFeed is cleared is swallowed, whatever numLines it asks
     * for; every later call feeds.
     */
    private void feedLine(Builder builder, int numLines) throws Exception {
        if (skipFirstFeed) {
            builder.addFeedLine(numLines);
        } else {
            skipFirstFeed = true;
        }
    }

    /**
     * Always feeds, unlike feedLine, so explicit LineFeed elements are never swallowed.
     */
    private void feedLines(Builder builder, int numLines) throws Exception {
        builder.addFeedLine(numLines);
    }

    /**
     * Feeds three lines before cutting; callers add this at the end of a job or section.
     */
    private void feedAndCut(Builder builder) throws Exception {
        builder.addFeedLine(3);
        builder.addCut(1);
    }

    /**
     * Bold differs from Normal only in the third argument and Inverse sets only the first; any
     * other emphasis, including null, adds no style command and leaves the previous style in
     * force.
     */
    private void applyTextStyle(Builder builder, ReceiptElement.TextEmphasis emphasis) throws Exception {
        if (emphasis == ReceiptElement.TextEmphasis.Normal) {
            builder.addTextStyle(0, 0, 0, 1);
        } else if (emphasis == ReceiptElement.TextEmphasis.Bold) {
            builder.addTextStyle(0, 0, 1, 1);
        } else if (emphasis == ReceiptElement.TextEmphasis.Inverse) {
            builder.addTextStyle(1, 0, 0, 0);
        }
    }

    /**
     * Narrower falls back to font 1 when the spec reports no font C width (0), the same fallback
     * charsPerLine and lineSpacing use, so layout and printed font agree.
     */
    private void applyTextFont(Builder builder, ReceiptElement.CharacterWidth spacing) throws Exception {
        if (spacing == ReceiptElement.CharacterWidth.Normal) {
            builder.addTextFont(0);
        } else if (spacing == ReceiptElement.CharacterWidth.Narrow) {
            builder.addTextFont(1);
        } else if (spacing == ReceiptElement.CharacterWidth.Narrower) {
            if (hardware.spec.getFontCWidth() != 0) {
                builder.addTextFont(2);
            } else {
                builder.addTextFont(1);
            }
        }
    }

    /**
     * Wide doubles only the width; an unlisted magnification adds no size command and keeps the
     * previous size.
     */
    private void applyTextSize(Builder builder, ReceiptElement.TextMagnification magnification) throws Exception {
        if (magnification == ReceiptElement.TextMagnification.Normal) {
            builder.addTextSize(1, 1);
        } else if (magnification == ReceiptElement.TextMagnification.Double) {
            builder.addTextSize(2, 2);
        } else if (magnification == ReceiptElement.TextMagnification.Wide) {
            builder.addTextSize(2, 1);
        }
    }

    /**
     * Anything other than Center or Right, including null, aligns left.
     */
    private void applyTextAlign(Builder builder, ReceiptElement.TextAlignment align) throws Exception {
        if (align == ReceiptElement.TextAlignment.Center) {
            builder.addTextAlign(1);
        } else if (align == ReceiptElement.TextAlignment.Right) {
            builder.addTextAlign(2);
        } else {
            builder.addTextAlign(0);
        }
    }

    /**
     * The status written by sendData is ignored here, so a job only counts as failed when an
     * exception is thrown.
     */
    private void sendBuilder(Builder builder) throws EposException {
        int[] status = new int[1];

        printer.sendData(builder, 20000, status);
    }

    /**
     * USB maps to 2, Bluetooth to 1 and TCP to 0; any other connection also yields 0.
     */
    private int toPortType(PrinterConnection portType) {
        int result = 0;

        if (portType.equals(PrinterConnection.USB)) {
            result = 2;
        } else if (portType.equals(PrinterConnection.TCP)) {
            result = 0;
        } else if (portType.equals(PrinterConnection.Bluetooth)) {
            result = 1;
        }

        return result;
    }

    /**
     * Example: a 400x200 source scaled to width 200 gives newHeight 100 and both factors 0.5;
     * integer division rounds newHeight down, and the source width must be non-zero.
     */
    private Bitmap scaleBitmap(Bitmap source, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width
        int newHeight = (newWidth * sourceHeight) / sourceWidth;
        float scaleWidth = ((float) newWidth) / sourceWidth;
        float scaleHeight = ((float) newHeight) / sourceHeight;

        // Create a matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // Create the scaled bitmap
        Bitmap destBitmap =
                Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, matrix, true);

        // Return a reference to the scaled bitmap
        return destBitmap;
    }

    /**
     * Example: paper width 576 with font A width 12 gives 48 characters for Normal, and 24 for
     * Double or Wide when the spec supports double width. An unlisted width returns 0.
     */
    private int charsPerLine(ReceiptElement.CharacterWidth width, ReceiptElement.TextMagnification mag) {
        int paperWidth = hardware.spec.getPaperWidth();

        int fontA = hardware.spec.getFontAWidth();
        int fontB = hardware.spec.getFontBWidth();
        int fontC = hardware.spec.getFontCWidth();

        boolean supportsDoubleWidth = hardware.spec.supportsDoubleWidth();

        int magScale = 1;
        if (supportsDoubleWidth && (mag == ReceiptElement.TextMagnification.Double || mag == ReceiptElement.TextMagnification.Wide)) {
            magScale = 2;
        }

        if (width == ReceiptElement.CharacterWidth.Normal) {
            return (paperWidth / (magScale * fontA));
        } else if (width == ReceiptElement.CharacterWidth.Narrow) {
            return (paperWidth / (magScale * fontB));
        } else if (width == ReceiptElement.CharacterWidth.Narrower) {
            if (fontC != 0) {
                return (paperWidth / (magScale * fontC));
            } else {
                return (paperWidth / (magScale * fontB));
            }
        } else {
            return 0;
        }
    }

    /**
     * Only Double scales the spacing, unlike charsPerLine, which also scales for Wide. Example:
     * font A height 24 gives 24 + 5 = 29 for Normal and 2 * 24 + 10 = 58 for Double when double
     * width is supported.
     */
    private int lineSpacing(ReceiptElement.CharacterWidth width, ReceiptElement.TextMagnification mag) {
        int spacingA = hardware.spec.getFontAHeight();
        int spacingB = hardware.spec.getFontBHeight();
        int spacingC = hardware.spec.getFontCHeight();

        boolean supportsDoubleWidth = hardware.spec.supportsDoubleWidth();

        int magScale = 1;
        if (supportsDoubleWidth && mag == ReceiptElement.TextMagnification.Double) {
            magScale = 2;
        }

        int addedSpacing = 5 * magScale;

        if (width == ReceiptElement.CharacterWidth.Normal) {
            return (magScale * spacingA) + addedSpacing;
        } else if (width == ReceiptElement.CharacterWidth.Narrow) {
            return (magScale * spacingB) + addedSpacing;
        } else if (width == ReceiptElement.CharacterWidth.Narrower) {
            if (spacingC != 0) {
                return (magScale * spacingC) + addedSpacing;
            } else {
                return (magScale * spacingB) + addedSpacing;
            }
        } else {
            return 0;
        }
    }

    /**
     * Logs the library's error, printer and battery status fields; the stack trace is added only
     * when logStack is true.
     */
    private void logPrinterError(String message, EposException e, boolean logStack) {
        PosLogger.logConfigWithTag(TAG, String
                .format(message + ": %1$s/%2$s/%3$s", e.getErrorStatus(), e.getPrinterStatus(),
                        e.getBatteryStatus()));

        if (logStack) {
            PosLogger.logThrowableWithTag(TAG, e);
        }
    }

    /**
     * Maps each barcode type, in the order listed, to the codes 0 to 15; any other type, including
     * null, gives -1, which appendBarcode treats as unsupported.
     */
    private int barcodeType(ReceiptElement.BarcodeType type) {
        if (type == ReceiptElement.BarcodeType.UpcA) {
            return 0;
        } else if (type == ReceiptElement.BarcodeType.UpcE) {
            return 1;
        } else if (type == ReceiptElement.BarcodeType.Ean13) {
            return 2;
        } else if (type == ReceiptElement.BarcodeType.Jan13) {
            return 3;
        } else if (type == ReceiptElement.BarcodeType.Ean8) {
            return 4;
        } else if (type == ReceiptElement.BarcodeType.Jan8) {
            return 5;
        } else if (type == ReceiptElement.BarcodeType.Code39) {
            return 6;
        } else if (type == ReceiptElement.BarcodeType.Itf) {
            return 7;
        } else if (type == ReceiptElement.BarcodeType.Codabar) {
            return 8;
        } else if (type == ReceiptElement.BarcodeType.Code93) {
            return 9;
        } else if (type == ReceiptElement.BarcodeType.Code128) {
            return 10;
        } else if (type == ReceiptElement.BarcodeType.Gs1_128) {
            return 11;
        } else if (type == ReceiptElement.BarcodeType.Gs1_DataBar_Omnidirectional) {
            return 12;
        } else if (type == ReceiptElement.BarcodeType.Gs1_DataBar_Truncated) {
            return 13;
        } else if (type == ReceiptElement.BarcodeType.Gs1_DataBar_Limited) {
            return 14;
        } else if (type == ReceiptElement.BarcodeType.Gs1_DataBar_Expanded) {
            return 15;
        } else {
            return -1;
        }
    }

    /**
     * Each run makes one connection attempt; a retry starts a fresh ConnectThread through
     * connect() rather than looping here.
     */
    private class ConnectThread extends Thread {
        @Override
        public void run() {
            try {
                connectAttempts++;

                int[] status = new int[1];

                // No commands are added to this builder, so sending it only serves to read the
                // printer's status.
                Builder builder = createBuilder();

                // USB needs the name found by the library's Finder, while TCP and Bluetooth open
                // the stored address directly.
                if (portType.equals(PrinterConnection.USB)) {
                    printer.openPrinter(toPortType(portType), findDeviceName());
                } else {
                    printer.openPrinter(toPortType(portType), address);
                }

                // Set before sending so the catch block knows the port is open and must be closed.
                printerOpened = true;
                printer.sendData(builder, 20000, status);

                // A clear bit with value 8 in the returned status counts as a successful
                // connection; any later failure resets the attempt counter.
                if ((status[0] & 8) != 8) {
                    PosLogger.logConfigWithTag(TAG, "Printer opened");
                    connected = true;
                    connectAttempts = 0;

                    notifyConnectResult(true);
                } else if (connectAttempts < 20 && retryOnFailure && !disconnectRequested) {
                    printer.closePrinter();
                    printerOpened = false;
                    sleepMillis(3000);

                    // The logged number is the attempt about to start, since the counter was
                    // already incremented for this one.
                    PosLogger.logConfigWithTag(TAG, "Retrying - attempt " + (connectAttempts + 1) + " of 20");
                    connect();
                } else {
                    // Both flags are reset so a later request starts a full set of attempts.
                    connectAttempts = 0;
                    disconnectRequested = false;

                    printer.closePrinter();
                    printerOpened = false;

                    PosLogger.logConfigWithTag(TAG, "Unable to connect to printer");
                    notifyConnectResult(false);
                }
            } catch (EposException e) {
                logPrinterError("Unable to connect to printer", e, true);
                connected = false;

                if (printerOpened) {
                    // connected is false at this point, so disconnectIfConnected would do nothing;
                    // disconnect() closes the port unconditionally.
                    disconnect();
                    printerOpened = false;
                }

                notifyConnectResult(false);
            }
        }

        /**
         * Falls back to the stored address when discovery fails or finds nothing, and takes the
         * first device found when there are several; the 250 ms pause gives discovery time before
         * the list is read.
         */
        private String findDeviceName() {
            String deviceName = address;

            try {
                Finder.start(context, 259, null);
                sleepMillis(250);

                DeviceInfo[] devices = Finder.getDeviceInfoList(-2);
                Finder.stop();

                if (devices != null && devices.length > 0) {
                    deviceName = devices[0].getDeviceName();
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
            }

            return deviceName;
        }

        /**
         * An interrupted sleep just ends early; the attempt carries on.
         */
        private void sleepMillis(int time) {
            try {
                Thread.sleep(time);
            } catch (Exception e) {
                // Don't care...
            }
        }

        /**
         * Success replays the pending action; failure only reports to the callback and does not
         * start a disconnect.
         */
        private void notifyConnectResult(final boolean result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (result) {
                        runPendingAction();
                    } else {
                        if (callback != null) {
                            callback.onStatus("Unable to connect");
                        }
                    }
                }
            });
        }
    }

    /**
     * If closing throws, connected and disconnectRequested keep their old values.
     */
    private class DisconnectThread extends Thread {
        @Override
        public void run() {
            try {
                printer.closePrinter();

                PosLogger.logConfigWithTag(TAG, "EpsonController disconnected");
                connected = false;
                disconnectRequested = false;
            } catch (EposException e) {
                logPrinterError("Unable to disconnect EpsonController", e, false);
            }
        }
    }

    /**
     * Keeps its own copy of text and the cut flag, so a later printText call overwriting the
     * pending fields does not change this job.
     */
    private class PrintTextThread extends Thread {
        private String text;
        private boolean cutAfterPrint;

        PrintTextThread(String text, boolean cutAfterPrint) {
            this.text = text;
            this.cutAfterPrint = cutAfterPrint;
        }

        @Override
        public void run() {
            try {
                Builder builder = createBuilder();

                if (builder == null) {
                    notifyTextResult(false);
                } else {
                    builder.addTextLang(0);

                    // Wraps the plain text in a centred, normal element so it goes through the
                    // same formatting and line-width logic as receipt text.
                    ReceiptElement item = new ReceiptElement();
                    item.setText(text);
                    item.setAlignment(ReceiptElement.TextAlignment.Center);
                    item.setSpacing(ReceiptElement.CharacterWidth.Normal);
                    item.setMagnification(ReceiptElement.TextMagnification.Normal);
                    item.setEmphasis(ReceiptElement.TextEmphasis.Normal);

                    appendTextBlock(builder, item);

                    if (cutAfterPrint) {
                        feedAndCut(builder);
                    }

                    sendBuilder(builder);
                    notifyTextResult(true);
                }
            } catch (Exception e) {
                PosLogger.logThrowableWithTag(TAG, e);
                notifyTextResult(false);
            }
        }

        /**
         * Success is reported through onStart2; the disconnect that follows either way means each
         * job opens a new connection.
         */
        private void notifyTextResult(final boolean result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        if (result) {
                            callback.onStart2();
                        } else {
                            callback.onStatus("Unable to print text");
                        }
                    }

                    disconnectIfConnected();
                }
            });
        }
    }

    /**
     * Prints a receipt in chunks, each sent as its own builder.
     */
    private class PrintReceiptThread extends Thread {
        private ReceiptSection receipt;

        PrintReceiptThread(ReceiptSection receipt) {
            this.receipt = receipt;
        }

        @Override
        public void run() {
            try {
                // Chunk size comes from the model spec; sending stops at the first failure, and
                // chunks already sent stay printed.
                for (ReceiptSection section : receipt.splitIntoSections(hardware.spec.getSectionSize())) {
                    Builder builder = buildReceipt(section);

                    if (builder == null) {
                        notifyReceiptResult(false);
                        return;
                    }

                    // A section's cut is added after all of its elements, before that chunk is
                    // sent.
                    if (section.getCutAfter()) {
                        feedAndCut(builder);
                    }

                    sendBuilder(builder);
                }

                notifyReceiptResult(true);
            } catch (Exception e) {
                if (e instanceof EposException) {
                    EposException printerEx = (EposException) e;
                    logPrinterError("Failed to send data to printer", printerEx, false);
                }

                PosLogger.logThrowableWithTag(TAG, e);
                notifyReceiptResult(false);
            }
        }

        /**
         * Clearing skipFirstFeed makes the first element of every chunk start without a leading
         * feed; element types not listed add nothing.
         */
        private Builder buildReceipt(ReceiptSection section) throws Exception {
            Builder builder = createBuilder();

            if (builder == null) {
                notifyReceiptResult(false);
            } else {
                builder.addTextLang(0);
                skipFirstFeed = false;

                for (ReceiptElement item : section.getItems()) {
                    if (item.getType() == ReceiptElement.ElementType.Text) {
                        appendTextBlock(builder, item);
                    } else if (item.getType() == ReceiptElement.ElementType.Bitmap) {
                        appendBitmap(builder, item.getImage(), item.getAlignment());
                    } else if (item.getType() == ReceiptElement.ElementType.Barcode ||
                            item.getType() == ReceiptElement.ElementType.BarcodeFullWidth) {
                        appendBarcode(builder, item.getBarcodeType(), item.getBarcodeData(),
                                item.getAlignment());
                    } else if (item.getType() == ReceiptElement.ElementType.Divider) {
                        // For divider elements the copy count is used as the bar's thickness in
                        // pixels.
                        int dividerThickness = item.getCopies();
                        appendDivider(builder, dividerThickness);
                    } else if (item.getType() == ReceiptElement.ElementType.UnderscoreDivider) {
                        appendUnderscoreLine(builder, item.getSpacing(), item.getMagnification(),
                                item.getEmphasis());
                    } else if (item.getType() == ReceiptElement.ElementType.LineFeed) {
                        int linesToAdd = item.getRepeatCount();
                        feedLines(builder, linesToAdd);
                    } else if (item.getType() == ReceiptElement.ElementType.Cut) {
                        feedAndCut(builder);
                    }
                }
            }

            return builder;
        }

        private void notifyReceiptResult(final boolean result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        if (result) {
                            callback.onStart2();
                        } else {
                            callback.onStatus("Unable to print receipt");
                        }
                    }

                    disconnectIfConnected();
                }
            });
        }
    }

    /**
     * Sends a single drawer pulse command; only EposException is caught, so other exceptions end
     * the thread without a callback.
     */
    private class KickDrawerThread extends Thread {
        @Override
        public void run() {
            try {
                Builder builder = createBuilder();

                if (builder == null) {
                    notifyDrawerResult(false);
                } else {
                    builder.addPulse(0, 0);

                    sendBuilder(builder);

                    PosLogger.logConfigWithTag(TAG, "Drawer opened");
                    notifyDrawerResult(true);
                }
            } catch (EposException e) {
                logPrinterError("Unable to open drawer", e, false);
                notifyDrawerResult(false);
            }
        }

        /**
         * Success is reported through onFinish instead of onStart2.
         */
        private void notifyDrawerResult(final boolean result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        if (result) {
                            callback.onFinish();
                        } else {
                            callback.onStatus("Unable to open cash drawer");
                        }
                    }

                    disconnectIfConnected();
                }
            });
        }
    }

    /**
     * Identifies which public call runPendingAction must replay after a connect.
     */
    private enum PrintAction {
        PrintText,
        PrintReceipt,
        KickDrawer
    }
}
