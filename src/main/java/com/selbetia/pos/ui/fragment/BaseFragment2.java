package com.selbetia.pos.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.async.tasks.TransactionUploader;
import com.selbetia.pos.library.domainobjects.Cart;
import com.selbetia.pos.library.domainobjects.CartObject;
import com.selbetia.pos.library.domainobjects.Response;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.DeviceHelper;

import java.util.List;
import java.util.logging.Level;

/**
 * Base fragment for the whole app. It logs the lifecycle and provides common callbacks and methods to the fragment.
 */
public class BaseFragment2 extends Fragment {

    /**
     * Tag used for every lifecycle log line; getClass() makes it the concrete subclass name, not
     * this base class.
     */
    public final String tag = getClass().getName();
    protected static final MainApplication application = MainApplication.getInstance();

    protected boolean isBeingDestroyed;

    private boolean restrictedMode;

    /**
     * Timestamps below come from elapsedRealtime, so they are unaffected by wall-clock changes;
     * zero means no click has been allowed yet.
     */
    private long lastClickTime;

    /**
     * Kept separate from lastClickTime so the fixed 500 ms debounce and the caller-specified delay
     * never block each other.
     */
    private long lastDelayedClickTime;

    protected BaseFragmentCallbacks callbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        PosLogger.logConfigWithTag(tag, "onAttach");
        try {
            // A host activity that does not implement BaseFragmentCallbacks is tolerated;
            // callbacks then stays null, so users must check it before calling.
            callbacks = (BaseFragmentCallbacks) activity;
        } catch (ClassCastException e) {
            PosLogger.logConfigWithTag(tag, activity.toString() + " doesn't implement BaseFragmentCallbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PosLogger.logConfigWithTag(tag, "onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PosLogger.logConfigWithTag(tag, "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        PosLogger.logConfigWithTag(tag, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        PosLogger.logConfigWithTag(tag, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        PosLogger.logConfigWithTag(tag, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        PosLogger.logConfigWithTag(tag, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PosLogger.logConfigWithTag(tag, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PosLogger.logConfigWithTag(tag, "onDestroy");
        // Set before the component call so loader callbacks arriving after this point see the flag
        // and skip UI work.
        isBeingDestroyed = true;
        MainApplication.getComponent(getActivity()).watch(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        PosLogger.logConfigWithTag(tag, "onDetach");
    }

    /**
     * Lets a caller mark the fragment as dead before onDestroy runs, so pending loader results are
     * ignored early.
     */
    public void markDestroyed() {
        isBeingDestroyed = true;
    }

    /**
     * Restricted mode covers both incomplete hardware setup and phone or portrait layouts;
     * subclasses use it to choose alternate view sources.
     */
    protected boolean isRestrictedMode() {
        return restrictedMode || (AppSettings.isHardwareSetupRequired() || DeviceHelper.isPhoneOrPortrait());
    }

    /**
     * Forces restricted mode on whatever the device and setup are.
     */
    protected void setRestrictedMode(boolean restrictedMode) {
        this.restrictedMode = restrictedMode;
    }

    protected boolean isPortrait() {
        return DeviceHelper.isPortrait();
    }

    /**
     * Phone-style layouts are used on phones and on portrait screens.
     */
    protected boolean isPhoneLayout() {
        return DeviceHelper.isPhoneOrPortrait();
    }

    /**
     * True while the fragment is added to its activity and not being destroyed.
     */
    protected boolean isFragmentReady() {
        return isAdded() && !isBeingDestroyed;
    }

    protected boolean isViewAvailable() {
        return getView() != null;
    }

    public interface BaseFragmentCallbacks {
        public void onResponse(Response response);
    }

    /**
     * Checks if a click should be allowed to occur at a given time.
     * <p/>
     * Ensures there is a debounce on the click to allow for a minimum
     * amount of time between allowable click actions on a fragment.
     *
     * @return true if clicks are allowed at the current time, otherwise false
     */
    protected boolean isDebouncedClickAllowed() {
        // used to determine if enough time has passed since last click
        // and to prevent spamming a button too quickly
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            PosLogger.logConfigWithTag(tag, "Invalid click");
            return false;
        }

        // The clock is read again rather than reused, so the next 500 ms window starts from the
        // moment the click is accepted.
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Checks if a click should be allowed to occur after a given time.
     * <p/>
     * Ensures that the given time has passed since the last click allowed by this check.
     *
     * @param debounceD - the minimum time in milliseconds between allowed clicks
     * @return true if clicks are allowed at the current time, otherwise false
     */
    protected boolean isClickAllowedAfter(long debounceD) {
        // used to determine if enough time has passed since last click
        // and to prevent spamming a button too quickly
        if (SystemClock.elapsedRealtime() - lastDelayedClickTime < debounceD) {
            // With debounceD of zero or less every call passes, since the elapsed time is never
            // negative.
            PosLogger.logConfigWithTag(tag, "Invalid click");
            return false;
        }

        // Only accepted clicks move the window; rejected clicks do not extend it. Example:
        // accepted at 1000 with debounceD 800, rejected at 1500, accepted again at 1800.
        lastDelayedClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    protected void pokeTransactionUploaderNow() {
        // A null cart makes the upload start immediately instead of being queued behind cart
        // actions.
        pokeTransactionUploader(null);
    }

    protected void pokeTransactionUploader(Cart cart) {
        // Training mode never uploads transactions, whether or not a cart is given.
        if (!AuthSettings.isTrainingMode()) {
            if (cart != null) {
                // With a cart, the upload is queued behind that cart's pending actions, so it runs
                // after work already queued on the cart.
                cart.queueAction(new Runnable() {
                    @Override
                    public void run() {
                        new TransactionUploader(false);
                    }
                }, "pokeTransactionUploader");

            } else {
                new TransactionUploader(false);
            }
        }
    }

    public interface CartActionListener {

        public void onCartItemAdded(CartObject cartObject);

        public void onCartItemRemoved(CartObject cartObject);

        public void onCartCleared();

        public void onCartItemsUpdated(CartObject cartObject, List<CartObject> cartObjects);

        public void setProgressVisible(boolean visible);

        public void onCartRefreshRequested();
    }

    /**
     * The parameter hides the field tag, so the log calls below use this.tag for the log tag and
     * tag for the dialog lookup.
     */
    protected void dismissDialogByTag(String tag) {
        final FragmentManager fragmentManager = getFragmentManager();

        if (fragmentManager == null) {
            PosLogger.logNested(Level.WARNING, this.tag, "FragmentManager is null");
            return;
        }

        // The cast assumes whatever is registered under this tag is a DialogFragment; any other
        // fragment type would throw ClassCastException.
        DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(tag);

        if (fragment == null) {
            PosLogger.logNested(Level.FINE, this.tag, "No fragment instance found for tag: " + tag);
        } else {
            PosLogger.logNested(Level.FINE, this.tag, "Dismissing dialog instance: " + fragment);
            fragment.dismiss();
        }
    }
}
