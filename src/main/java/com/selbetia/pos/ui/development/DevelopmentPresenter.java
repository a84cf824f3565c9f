/*
 * Drives three independent simulated jobs and publishes their state as LiveData of Resource
 * wrapping one shared PresenterData: a once-per-second lifetime timer, a worker thread that
 * gathers random sentences, and an AsyncTask that just sleeps. The load thread and the sleep task
 * each add one to activeTasks when started and take it off when they finish or are stopped.
 * postResult uses that count to pick a progress update while any job is still running, or a
 * success once none is. The start methods call setValue and so must run on the main thread, while
 * results from the worker and timer threads arrive through postValue.
 */
package com.selbetia.pos.ui.development;

import android.arch.lifecycle.LiveData;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import com.selbetia.pos.library.utils.PosLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/**
 * Runs simulated background tasks (a lifetime timer, a data generator and a sleep task)
 * and publishes their progress and results to its observers.
 */
public class DevelopmentPresenter extends LiveData<Resource<PresenterData>> {

    private final String tag;

    /**
     * Counts the load thread and sleep task currently running, so it ranges from 0 to 2; the
     * lifetime timer is not counted.
     */
    private final AtomicInteger activeTasks = new AtomicInteger(0);
    /**
     * Seconds since the lifetime timer started, bumped on the timer's thread and read by
     * describeState() and getLifetimeSeconds().
     */
    private final AtomicInteger lifetimeSeconds = new AtomicInteger(0);

    /**
     * One instance is shared by all jobs: the timer writes elapsedSeconds and the load thread
     * writes generatedData, so each posted Resource carries the latest of both.
     */
    private final PresenterData presenterData = new PresenterData();

    private String lifetimeTag = "";

    private Timer lifetimeTimer;
    private boolean debugLogging;

    private Thread loadThread;

    private SleepTask sleepTask;

    DevelopmentPresenter(){
        tag = DebugUtils.makeTag(DebugUtils.makeUniqueName("Presenter"));
    }


    // Invoked when no observers remain active.
    @Override
    protected void onInactive() {
        super.onInactive();
        PosLogger.logNested(Level.CONFIG, tag, "Observer(s) inactive / removed...");
    }


    public boolean hasActiveTasks() { return activeTasks.get() > 0; }


    public String describeState(){
        String result = "TasksInProgress = " + activeTasks.get();
        result += "; LifetimeSeconds = " + lifetimeSeconds.get();

        if (sleepTask == null) {
            result += "; Sleep Task is Null";
        }else{
            result += "; Elapsed Sleep Seconds = " + sleepTask.elapsedSeconds.get();
        }

        // Reads LiveData's private observer map by reflection; if the field is not found, the
        // observer count is left out of the text.
        android.arch.core.internal.SafeIterableMap observers = DebugUtils.getField(this, "mObservers");
        if (observers != null) {
            result += "; Observers = " + (int) DebugUtils.getField(observers, "mSize");
        }
        return result;
    }


    private void postResult(PresenterData data) {
        String message = describeState() + "; Invoked with Data: " + data;

        // Each job decrements activeTasks before calling here. For example, with both jobs
        // running, the first to finish sees 1 and posts a progress update, and the second sees 0
        // and posts success.
        if (hasActiveTasks()) {
            PosLogger.logNested(Level.INFO, tag, "Posting ProgressUpdate; " + message);
            // This is called from worker threads and the main thread, so postValue() has to be the variant
            // that is safe from any thread.
            postValue(Resource.progressUpdate(data));

        }else{
            PosLogger.logNested(Level.INFO, tag, "Posting Success; " + message);
            postValue(Resource.success(data));
        }
    }


    // ---------------
    // Lifetime Timer
    // ---------------

    void setDebugLogging(boolean debugLogging){
        this.debugLogging = debugLogging;
    }


    int getLifetimeSeconds() { return lifetimeSeconds.get(); }


    void startLifetimeTimer(final String tag){
        // Kept in a field so the timer task logs under the tag from the latest call, even on a
        // call that finds the timer already running.
        lifetimeTag = tag;

        if (lifetimeTimer != null) {
            PosLogger.logNested(Level.CONFIG, this.tag, "Lifetime timer EXISTS; It may have already been started?");

        }else{
            final long startTime = System.currentTimeMillis();
            lifetimeSeconds.set(0);

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (debugLogging) {
                        long endTime = System.currentTimeMillis();
                        PosLogger.log(Level.FINE, lifetimeTag, DebugUtils.formatTimes(startTime, endTime));
                    }

                    // With a zero start delay the first tick runs at once, so the first published
                    // value is 1 second, not 0.
                    presenterData.setElapsedSeconds(lifetimeSeconds.incrementAndGet());
                    postValue(Resource.progressUpdate(presenterData));
                }
            };

            // This schedules the task to repeat once every 1000 milliseconds
            // -i.e. once/second.
            lifetimeTimer = new Timer();
            lifetimeTimer.scheduleAtFixedRate(task, 0 , 1000);
        }
    }


    void stopLifetimeTimer(){
        if (lifetimeTimer == null) {
            PosLogger.logNested(Level.WARNING, tag, "Lifetime timer is null; Was it ever started? Maybe the ViewModel framework destroyed it!");

        }else{
            PosLogger.logNested(Level.CONFIG, tag, "Invoking cancel() and purge() on Lifetime timer.");
            lifetimeTimer.cancel();
            // cancel() stops later runs and purge() then drops cancelled tasks from the timer's
            // queue; resetting the field and the count lets a later start begin again from zero.
            lifetimeTimer.purge();
            lifetimeTimer = null;
            lifetimeSeconds.set(0);
        }
    }


    // --------------
    // Generate Data
    // --------------

    void startLoading(){
        if (loadThread != null) {
            PosLogger.logNested(Level.WARNING, tag, "Presenter already generating data.");

        }else{
            loadThread = new Thread() {
                public void run() {
                    // Feign a longer task by setting a time-limit between 2 and 8 seconds.
                    Random r = new Random(System.nanoTime());
                    // nextInt(7) yields 0 to 6, so the count is 2 to 8. Each pass adds two
                    // sentences and sleeps one second, so 5 passes give 10 sentences after about 5
                    // seconds.
                    int iterationCount = 2 + r.nextInt(7);
                    PosLogger.logNested(Level.FINE, tag, "Iteration count = " + iterationCount);

                    List<String> data = new ArrayList<>();
                    for (int i = 0; i < iterationCount; i++) {
                        data.add(RandomTextProvider.getInstance().randomLorem());
                        data.add(RandomTextProvider.getInstance().randomLorem());

                        // SystemClock.sleep ignores interrupts but keeps the flag, so a run stopped by
                        // stopLoading() (which has already taken it off the count) ends here.
                        SystemClock.sleep(1000);
                        if (isInterrupted()) {
                            return;
                        }
                    }

                    // The count comes off before postResult so that it decides between progress
                    // update and success without counting this job.
                    activeTasks.decrementAndGet();
                    // Cleared from the worker thread so a later startLoading() can begin a new
                    // run.
                    loadThread = null;
                    presenterData.setGeneratedData(data);
                    postResult(presenterData);
                }
            };

            PosLogger.logNested(Level.INFO, tag, "Presenter instance " + DevelopmentPresenter.this + ": Starting generate data thread.");
            // Preserve invariant: We have to update the LiveData values from the Main Thread!
            activeTasks.incrementAndGet();
            // setValue() is the main-thread setter. The startup path must run on the main thread, even
            // though the thread's own result is posted from the background.
            setValue(Resource.loading());
            loadThread.start();
        }
    }


    void stopLoading(){
        if (loadThread == null) {
            PosLogger.logNested(Level.WARNING, tag, "Load Data thread is null; Was it ever started? Maybe the ViewModel framework destroyed it!");

        }else{
            PosLogger.logNested(Level.CONFIG, tag, "Invoking interrupt() on Load Data thread.");
            loadThread.interrupt();
            // Clearing the field right away lets a new run start before the old thread reaches its
            // next interrupt check.
            loadThread = null;
            // Only this task comes off the count; a sleep task still running keeps its own.
            activeTasks.decrementAndGet();
        }
    }


    // ------
    // Sleep
    // ------


    public static class SleepTask extends AsyncTask<Void, Void, Void> {

        interface OnSleepFinishedListener {
            void onFinished();
        }

        /**
         * Target number of one-second sleeps; zero or less makes doInBackground return at once.
         */
        private int simulatedSeconds;
        private AtomicInteger elapsedSeconds;
        private OnSleepFinishedListener listener;


        SleepTask(int seconds, OnSleepFinishedListener listener){
            simulatedSeconds = seconds;
            elapsedSeconds = new AtomicInteger(0);
            this.listener = listener;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... params) {
            // Each pass sleeps one second, so the task runs for about simulatedSeconds seconds;
            // describeState() reads elapsedSeconds while this loop runs.
            while (elapsedSeconds.get() < simulatedSeconds) {
                SystemClock.sleep(1000);
                elapsedSeconds.incrementAndGet();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // AsyncTask calls this on the main thread only when the task was not cancelled, so
            // after cancelSleepTask() the listener does not fire.
            finish(result);
        }


        protected void finish(Void aVoid){
            super.onPostExecute(aVoid);
            // Reset before the listener runs.
            elapsedSeconds.set(0);
            listener.onFinished();
        }
    }


    void startSleepTask(int seconds){
        // The main looper equals the calling thread's looper only on the main thread; elsewhere
        // myLooper() is another looper or null, and the call fails fast because setValue() below
        // needs the main thread.
        if (Looper.getMainLooper() != Looper.myLooper()){
            throw new IllegalStateException("Method must be called from the Main Thread!");
        }

        if (sleepTask != null) {
            PosLogger.logNested(Level.WARNING, tag, "Presenter already simulating loading data.");

        }else{
            sleepTask = new SleepTask(seconds, new SleepTask.OnSleepFinishedListener() {
                @Override
                public void onFinished() {
                    // Runs on the main thread from onPostExecute; clearing sleepTask lets another
                    // sleep task start.
                    activeTasks.decrementAndGet();
                    sleepTask = null;
                    postResult(presenterData);
                }
            });

            PosLogger.logNested(Level.INFO, tag, "Presenter instance " + DevelopmentPresenter.this + ": Starting simple sleep task.");
            // Preserve invariant: We have to update the LiveData values from the Main Thread!
            activeTasks.incrementAndGet();
            setValue(Resource.loading());
            // The thread-pool executor lets this run alongside other AsyncTasks instead of waiting
            // its turn on the default serial executor.
            sleepTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


    void cancelSleepTask(){
        if (sleepTask == null) {
            PosLogger.logNested(Level.CONFIG, tag, "Simple sleep task is null; No action necessary!");

        }else{
            // cancel(true) also interrupts the worker. Because onPostExecute is skipped for a
            // cancelled task, the count is taken off here instead of in the listener.
            sleepTask.cancel(true);
            sleepTask = null;
            activeTasks.decrementAndGet();
        }
    }

}
