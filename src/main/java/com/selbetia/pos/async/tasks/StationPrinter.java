/*
 * Prints station tickets for a cart. A background AsyncTask first loads the cart, the station list
 * and the items, then starts a dedicated looper thread that handles stations one at a time from
 * the head of the list. For each station it gathers the items routed there and builds receipt
 * elements: new items, voids for deleted printed items, and on an expeditor a copy of the whole
 * cart. It sends these to the station's printer, and the printer callback removes that station and
 * recurses to the next. When the list is empty, printed items are stamped with the shared
 * printTime, the stamps are saved in the background, the listener hears that the cart finished,
 * and the looper quits.
 */
package com.selbetia.pos.async.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartItem;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.services.receipt.ReceiptCallback;
import com.selbetia.pos.library.services.receipt.ReceiptElement;
import com.selbetia.pos.library.services.receipt.ReceiptPrinter;
import com.selbetia.pos.library.services.receipt.ReceiptSection;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.StationDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.PrimaryCartManager;
import com.selbetia.pos.receipt.ReceiptBuilder;
import com.selbetia.pos.devices.PrinterManager;
import com.selbetia.pos.devices.StationUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StationPrinter extends BaseWebServiceTask {
    // Logging
    private static final String logTag = StationPrinter.class.getName();
    /**
     * Bound to the application's main looper, so every listener callback is posted to and runs on
     * the main thread.
     */
    private Handler uiHandler;

    // Mode
    private boolean hasNewItems;
    /**
     * Set true during loading when Normal mode finds that every printable item already has a print
     * time. It then passes to every receipt and lets a station's section print even with no new
     * items.
     */
    private boolean printAll;
    /**
     * Set true in the constructor and not changed in this class, so collectStationItems takes
     * every item whose print station id matches the current station.
     */
    private boolean isNewTransaction;

    // Info
    private Cart cart;
    /**
     * One timestamp fixed at construction, shown on every receipt and written as the print time of
     * every printed item.
     */
    private Date printTime;
    private StationPrintListener listener;
    /**
     * Normal prints new items and voids. CancelOnly prints only voids, plus the expeditor copy,
     * and records no print times.
     */
    private PrintMode printMode;

    // Stations
    private List<StationDto> stations;
    /**
     * Always the head of stations while it is being processed. The printer callback reads it to
     * notify the listener and to remove it from the list.
     */
    private StationDto currentStation;
    /**
     * Built once per print run with the application, account type and time zone, then reused for
     * every section.
     */
    private ReceiptBuilder receiptBuilder;

    // CartObjects
    private List<CartObject> cartItems;
    /**
     * Rebuilt for each station by collectStationItems.
     */
    private List<CartObject> stationItems;
    /**
     * A snapshot of all cart items, printed in full on every expeditor station.
     */
    private List<CartObject> expeditorItems;
    /**
     * Collects, across stations, the items of each station whose print completed, except in
     * CancelOnly mode. A non-empty list is what triggers saving the print timestamps at the end.
     */
    private List<CartObject> printedItems;
    /**
     * Collects, across stations and never cleared, the matching items that already had a print
     * time. Each station's section is built with this list.
     */
    private List<CartObject> alreadyPrintedItems;

    // Transaction
    private String orderType;

    /**
     * Passes -1 as the transaction number, the marker meaning "no number"; the private constructor
     * then requires a non-null cart.
     */
    public StationPrinter(Cart cart, StationPrintListener listener) {
        new StationPrinter(cart, -1, PrintMode.Normal, listener);
    }

    public StationPrinter(Cart cart, PrintMode printMode, StationPrintListener listener) {
        new StationPrinter(cart, -1, printMode, listener);
    }

    /**
     * Passes a null cart with a real number, so loading fetches the cart from storage by this
     * number.
     */
    public StationPrinter(long transactionNumber, StationPrintListener listener) {
        new StationPrinter(null, transactionNumber, PrintMode.Normal, listener);
    }

    /**
     * Rejects a call with neither a cart nor a transaction number, or with a null mode. The
     * listener may be null, in which case every notify call does nothing.
     */
    private StationPrinter(Cart cart, long transactionNumber, PrintMode printMode, StationPrintListener listener) {
        if ((cart == null && transactionNumber == -1) || printMode == null)
            throw new IllegalArgumentException("Invalid Cart/TransactionNumber/PrintMode");

        this.printMode = printMode;
        this.listener = listener;

        // Time
        printTime = new Date();

        // State
        isNewTransaction = true;

        // Helpers
        receiptBuilder = new ReceiptBuilder(MainApplication.getInstance(), AppSettings.getAccountType(), AppSettings.getTimeZone());

        // Objects
        stationItems = new ArrayList<>();
        expeditorItems = new ArrayList<>();
        printedItems = new ArrayList<>();
        alreadyPrintedItems = new ArrayList<>();
        uiHandler = new Handler(MainApplication.getInstance().getMainLooper());

        // Load cart + stations: thread is started in onPostExecute()
        loadCart(cart, transactionNumber);
    }

    /**
     * Runs on the thread pool. The station thread is started only from onPostExecute, so printing
     * never begins before the cart, stations and items are set.
     */
    private void loadCart(Cart cart, long transactionNumber) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... nothing) {
                return loadInBackground();
            }

            @Override
            protected void onPostExecute(Boolean loaded) {
                onLoaded(loaded);
            }

            protected Boolean loadInBackground(Void... voids) {
                // Load cart object
                if (transactionNumber != -1) {
                    // A transaction number takes priority over any cart. Otherwise an
                    // in-memory-only cart is used as given. Otherwise the cart is reloaded by its
                    // own number and the caller's deleted printed objects are copied onto the
                    // reloaded one.
                    StationPrinter.this.cart = PrimaryCartManager.loadCart(transactionNumber);
                } else if (cart.isInMemoryOnly()) {
                    StationPrinter.this.cart = cart;
                } else {
                    StationPrinter.this.cart = PrimaryCartManager.loadCart(cart.getTransactionNumber());
                    // propagate the deleted printed objects to the loaded cart
                    StationPrinter.this.cart.setDeletedPrintedCartObjects(cart.getDeletedPrintedCartObjects());
                }

                // When all printable items were already printed, send all of them for printing again
                if (printMode == PrintMode.Normal) {
                    // Example: 3 printable items that all have print times make hasUnprintedItems
                    // false, so printAll becomes true and all 3 are sent again. CancelOnly never
                    // sets printAll.
                    if (StationPrinter.this.cart.hasPrintableItems() && !StationPrinter.this.cart.hasUnprintedItems()) {
                        printAll = true;
                    }
                }

                // Query stations
                StationPrinter.this.stations = StationUtils.getStations();

                // Load transaction data
                StationPrinter.this.cartItems = StationPrinter.this.cart.getItems();
                StationPrinter.this.orderType = StationPrinter.this.cart.getTransactionOrderType();

                // Always returns true, so onLoaded always starts the station thread.
                return true;
            }

            protected void onLoaded(Boolean loaded) {
                if (loaded) {
                    startStationThread();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A plain Thread is used because it prepares and runs its own Looper, which keeps it alive
     * after the first processStations call until quit is called.
     */
    private void startStationThread() {
        StationPrintThread stationPrinterThread = new StationPrintThread();
        stationPrinterThread.setName("Station Print");
        stationPrinterThread.start();
    }

    /**
     * Each notify method posts a Runnable to uiHandler, so the listener runs later on the main
     * thread, in the order of the posts.
     */
    private void notifyStationStarted(final StationDto station) {
        if (listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStationStarted(station);
                }
            });
        }
    }

    private void notifyStationError(final StationDto station) {
        if (listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStationError(station);
                }
            });
        }
    }

    private void notifyStationSkipped(final StationDto station) {
        if (listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStationSkipped(station);
                }
            });
        }
    }

    private void notifyStationPrinted(final StationDto station) {
        if (listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStationPrinted(station);
                }
            });
        }
    }

    /**
     * updateTransaction is true only after print timestamps were saved; the no-stations and
     * nothing-printed paths pass false.
     */
    private void notifyCartFinished(final boolean updateTransaction) {
        if (listener != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCartFinished(cart, updateTransaction);
                }
            });
        }
    }

    //
    // Workflow
    //

    private class StationPrintThread extends Thread
    {
        /**
         * volatile because it is set on this thread but quit can be called from the main thread,
         * in saveTimestampsAsync's onPostExecute.
         */
        private volatile Looper looper;

        @Override
        public void run()
        {
            Looper.prepare();
            looper = Looper.myLooper();

            PosLogger.logConfigWithTag(logTag, "BEGIN TASK");

            copyCartItems();
            processStations();

            // Blocks until quit() is called. If processStations already called quit before this
            // point, loop returns at once and the thread ends.
            Looper.loop();

            PosLogger.logConfigWithTag(logTag, "END TASK");
        }

        void quit()
        {
            looper.quit();
        }

        /**
         * Copies the loaded items into expeditorItems before any station is processed, so each
         * expeditor receipt lists the whole cart.
         */
        private void copyCartItems()
        {
            // Create local reference to expeditor items
            expeditorItems.clear();
            for (CartObject cartObject : cartItems)
            {
                expeditorItems.add(cartObject);
            }
        }

        // Steps:
        // 1. Pull the next station from the list
        // 2. Collect the cart items for that station
        // 3. If there is something to print, query the printer
        // 4. Otherwise, move to next station
        private void processStations()
        {
            // Recursive walk: a printed, skipped or failed station calls advanceToNextStation,
            // which removes the head and calls back here. Stations are therefore handled strictly
            // in list order, one at a time, and the list empties as they go. A null list means no
            // stations are defined; an empty one means all were consumed.
            if (stations != null)
            {
                if (!stations.isEmpty())
                {
                    currentStation = currentStationFromList();
                    collectStationItems();

                    // Print receipt if there are items or deleted items, or the station is an expeditor
                    if (stationItemCount() > 0 || deletedStationItems().size() > 0 || currentStation.isExpeditor())
                    {
                        // Every section cuts after itself, so each station's ticket is separated
                        // on the paper.
                        ReceiptSection receiptSection = new ReceiptSection()
                                .setItems(buildReceiptItems(orderType))
                                .setCutAfter(true);

                        // Do not print empty receipts (i.e. cancel-only print mode and no deleted items)
                        if (receiptSection.getItems().size() > 0)
                        {
                            // The check above can pass and still build nothing: for example, a
                            // CancelOnly run on a non-expeditor station with no deleted items gets
                            // an empty section and is skipped.
                            logStation(stationItemCount() + " items for this station");
                            // A null printer means no printer is set up for this station id; the
                            // station is reported as skipped and not as an error.
                            ReceiptPrinter printer = PrinterManager.getPrinter(MainApplication.getInstance(), currentStation.getId(), true, new PrinterCallback());

                            if (printer != null)
                            {
                                logStation("Printing station receipt");
                                notifyStationStarted(currentStation);
                                // Processing continues only from PrinterCallback: onStatus and
                                // onStart2 both advance to the next station, and onFinish does
                                // nothing. Until one of them is called, the thread stays in its
                                // loop with this station at the head.
                                printer.printSections(receiptSection);
                            }
                            else
                            {
                                logStation("Station not setup");
                                notifyStationSkipped(currentStation);
                                advanceToNextStation();
                            }
                        }
                        else
                        {
                            logStation("No items for station");
                            advanceToNextStation();
                        }
                    }
                    else
                    {
                        logStation("No items for station");
                        advanceToNextStation();
                    }
                }
                // Stations consumed
                else
                {
                    // At least one station printed in a non-CancelOnly run, so timestamps are
                    // saved and finishing waits for the background save. Otherwise the cart
                    // finishes at once with updateTransaction false.
                    if (printedCount() > 0)
                    {
                        PosLogger.logConfigWithTag(logTag, "Items printed, saving timestamps");
                        saveItemPrintTimes();
                        saveTimestampsAsync();
                    }
                    else
                    {
                        PosLogger.logConfigWithTag(logTag, "No new items printed, transaction update not required");
                        notifyCartFinished(false);
                        quit();
                    }
                }
            }
            else
            {
                PosLogger.logConfigWithTag(logTag, "No Stations defined on server - station printing cancelled");
                notifyCartFinished(false);
                quit();
            }
        }

        private void logStation(String message)
        {
            PosLogger.logConfigWithTag(logTag, message + " (" +
                                               "Station " + currentStation.getId() +
                                               " / " + currentStation.getStationName() +
                                               " / isExpeditor:" + currentStation.isExpeditor() + ")");
        }

        private class PrinterCallback implements ReceiptCallback
        {
            @Override
            public void onStatus(String errorCode)
            {
                // A printer error skips addToPrintedItems, so this station's items get no print
                // time and still count as unprinted on a later print.
                PosLogger.logConfigWithTag(logTag, "iM3PrinterOnError: " + errorCode);

                notifyStationError(currentStation);
                advanceToNextStation();
            }

            @Override
            public void onStart2()
            {
                // Treated as a successful print: the station's items are recorded as printed
                // before moving on.
                PosLogger.logConfigWithTag(logTag, "iM3PrinterOnPrintReceiptComplete");

                notifyStationPrinted(currentStation);
                addToPrintedItems();
                advanceToNextStation();
            }

            @Override
            public void onFinish()
            {
            }
        }

        /**
         * Always index 0, because each finished station is removed from the front of the list.
         */
        private StationDto currentStationFromList()
        {
            // First station on the list
            return stations.get(0);
        }

        // Collect all items for this print station, tracking the already printed ones
        // Set the hasNewItems flag
        private void collectStationItems()
        {
            // Example: items A (station 5, already printed) and B (station 5, unprinted),
            // processed for station 5, give stationItems [A, B], add A to alreadyPrintedItems and
            // set hasNewItems true. An item routed to station 7 is ignored.
            hasNewItems = false;
            stationItems.clear();

            for (CartObject cartObject : cartItems)
            {
                CartItem cartItem = cartObject.getCartItem();
                boolean printedItem = cartItem.getPrintDateTime() != null;
                
                if ( (isNewTransaction || printAll || printMode == PrintMode.CancelOnly) &&
                     (currentStation.getId() == cartItem.getPrintStationId()) )
                {
                    stationItems.add(cartObject);

                    if (printedItem)
                    {
                        alreadyPrintedItems.add(cartObject);
                    }
                    else
                    {
                        hasNewItems = true;
                    }
                }
            }
        }

        private int stationItemCount()
        {
            return stationItems.size();
        }

        /**
         * Returns a new list on each call, filtering the cart's deleted printed objects by the
         * current station id.
         */
        private List<CartObject> deletedStationItems()
        {
            List<CartObject> deletedObjects = new ArrayList<>();
            
            for (CartObject cartObject : cart.getDeletedPrintedCartObjects())
            {
                if (cartObject.getCartItem().getPrintStationId() == currentStation.getId())
                {
                    deletedObjects.add(cartObject);
                }
            }
            
            return deletedObjects;
        }

        /**
         * Builds up to three sections, joined by cut lines: voids, added items and an expeditor
         * copy. The void branch applies when the station has deleted items or the mode is
         * CancelOnly; otherwise a single normal section is built.
         */
        private List<ReceiptElement> buildReceiptItems(String orderType)
        {
            String stationName = currentStation.getStationName();
            List<CartObject> deletedObjects = deletedStationItems();
            boolean hasDeletedItems = deletedObjects.size() > 0;
            List<ReceiptElement> elements;

            // We need to send CartObjects prepared as voids if:
            // - The station has deleted items
            // - The printMode is CancelOnly
            if (hasDeletedItems || printMode == PrintMode.CancelOnly)
            {
                // Deleted station items form the void section, with true as the void argument.
                // Only unprinted entries that are items form the added section, and CancelOnly
                // leaves that list empty.
                List<CartObject> cartObjectsDeleted = new ArrayList<>();
                List<CartObject> cartObjectsAdded = new ArrayList<>();

                // Deleted items only
                if (hasDeletedItems)
                {
                    for (CartObject cartObject : deletedObjects)
                    {
                        cartObjectsDeleted.add(cartObject);
                    }
                }
                
                // New items only
                if (printMode != PrintMode.CancelOnly)
                {
                    for (CartObject cartObject : stationItems)
                    {
                        if (cartObject.isItem() && cartObject.getCartItem().getPrintDateTime() == null)
                        {
                            cartObjectsAdded.add(cartObject);
                        }
                    }
                }

                elements = new ArrayList<>();

                if (cartObjectsDeleted.size() > 0)
                {
                    elements.addAll(receiptBuilder.buildCartReceipt(stationName,
                                                                    orderType,
                                                                    printTime,
                                                                    cartObjectsDeleted,
                                                                    alreadyPrintedItems,
                                                                    cart.getBatchOrderNumber(),
                                                                    cart.getTransactionUsername(),
                                                                    cart.getTransactionIdentifierName(),
                                                                    cart.getTransactionOrderName(),
                                                                    printAll,
                                                                    true,
                                                                    false));
                }
                
                if (cartObjectsAdded.size() > 0)
                {
                    if (elements.size() > 0)
                    {
                        // A cut is added only when a section already precedes this one, so a
                        // receipt never starts with a cut.
                        elements.add(cutLine());
                    }

                    elements.addAll(receiptBuilder.buildCartReceipt(stationName,
                                                                    orderType,
                                                                    printTime,
                                                                    cartObjectsAdded,
                                                                    alreadyPrintedItems,
                                                                    cart.getBatchOrderNumber(),
                                                                    cart.getTransactionUsername(),
                                                                    cart.getTransactionIdentifierName(),
                                                                    cart.getTransactionOrderName(),
                                                                    printAll,
                                                                    false,
                                                                    false));
                }

                // Expeditor printing
                if (currentStation.isExpeditor())
                {
                    if (elements.size() > 0)
                    {
                        elements.add(cutLine());
                    }

                    // The expeditor copy uses a null station name, a null already-printed list and
                    // true as its last argument, and lists every cart item. Its void argument is
                    // true only for CancelOnly with no deleted items.
                    elements.addAll(receiptBuilder.buildCartReceipt(null,
                                                                    orderType,
                                                                    printTime,
                                                                    expeditorItems,
                                                                    null,
                                                                    cart.getBatchOrderNumber(),
                                                                    cart.getTransactionUsername(),
                                                                    cart.getTransactionIdentifierName(),
                                                                    cart.getTransactionOrderName(),
                                                                    printAll,
                                                                    // Cancel-only mode with no deleted = all void
                                                                    printMode == PrintMode.CancelOnly && !hasDeletedItems,
                                                                    true));
                }
            }
            // No deleted items and normal print mode
            else
            {
                elements = new ArrayList<>();

                // A station whose items were all printed before prints nothing here unless
                // printAll is set; an expeditor station still gets its cart copy below.
                if (stationItemCount() > 0 && (hasNewItems || printAll))
                {
                    elements.addAll(receiptBuilder.buildCartReceipt(stationName,
                                                                    orderType,
                                                                    printTime,
                                                                    stationItems,
                                                                    alreadyPrintedItems,
                                                                    cart.getBatchOrderNumber(),
                                                                    cart.getTransactionUsername(),
                                                                    cart.getTransactionIdentifierName(),
                                                                    cart.getTransactionOrderName(),
                                                                    printAll,
                                                                    false,
                                                                    false));
                }
                
                if (currentStation.isExpeditor())
                {
                    if (elements.size() > 0)
                    {
                        elements.add(cutLine());
                    }

                    elements.addAll(receiptBuilder.buildCartReceipt(null,
                                                                    orderType,
                                                                    printTime,
                                                                    expeditorItems,
                                                                    null,
                                                                    cart.getBatchOrderNumber(),
                                                                    cart.getTransactionUsername(),
                                                                    cart.getTransactionIdentifierName(),
                                                                    cart.getTransactionOrderName(),
                                                                    printAll,
                                                                    // Cancel-only mode with no deleted = all void
                                                                    printMode == PrintMode.CancelOnly && !hasDeletedItems,
                                                                    true));
                }
            }
            
            return elements;
        }
        
        private ReceiptElement cutLine()
        {
            ReceiptElement line = new ReceiptElement();
            line.setType(ReceiptElement.ElementType.Cut);
            return line;
        }

        private int printedCount()
        {
            return printedItems.size();
        }

        private void addToPrintedItems()
        {
            // CancelOnly adds nothing, so a cancel-only run never saves print times and finishes
            // with updateTransaction false.
            if (printMode != PrintMode.CancelOnly)
            {
                printedItems.addAll(stationItems);
            }
        }

        private void removeStation(StationDto station)
        {
            if (stations != null)
            {
                stations.remove(station);
            }
        }

        private void advanceToNextStation()
        {
            // Removes the finished station from the shared list before recursing, which is what
            // moves the head to the next station.
            removeStation(currentStation);
            processStations();
        }

        // Add timestamps to all new items
        private void saveItemPrintTimes()
        {
            // Stamps the in-memory cart right away with the one printTime; saveTimestampsAsync
            // then applies the same time by item number in the background.
            for (CartObject cartObject : printedItems)
            {
                cart.setItemPrintDateTime(cartObject, printTime);
            }
        }

        // Persist the print timestamps in the background, then finish the cart
        private void saveTimestampsAsync()
        {
            // Item numbers are copied into an array here, before the background task starts, so
            // that task does not read printedItems.
            final long[] itemNumbers = new long[printedItems.size()];
            for (int i = 0; i < printedItems.size(); i++)
            {
                long itemNumber = printedItems.get(i).getCartItem().getItemNumber();
                if (itemNumber != -1)
                {
                    itemNumbers[i] = itemNumber;
                }
            }

            new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... voids)
                {
                    for (long item : itemNumbers)
                    {
                        CartObject cartObject = cart.getItemByCartObjectNumber(item);

                        // Update Item print time
                        cart.setItemPrintDateTime(cartObject, printTime);
                    }

                    return null;
                }

                // Runs on the main thread after every stamp is applied. It drops the deleted
                // printed objects, which are now printed as voids, reports the cart as updated,
                // and quits the station thread's looper.
                protected void onPostExecute(Void nothing)
                {
                    // clear this list since items have been printed
                    cart.setDeletedPrintedCartObjects(null);
                    notifyCartFinished(true);

                    quit();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    //
    // Listeners
    //

    public enum PrintMode
    {
        Normal,
        CancelOnly,
    }

    /**
     * Every callback is delivered on the main thread through uiHandler, and only when a listener
     * was given.
     */
    public interface StationPrintListener
    {
        void onStationStarted(StationDto station);
        void onStationPrinted(StationDto station);
        void onStationSkipped(StationDto station);
        void onStationError(StationDto station);
        void onCartFinished(Cart cart, boolean updateTransaction);
    }
}
