/*
 * Base class for dialog fragments that logs each lifecycle callback under the subclass's class
 * name and keeps resumed and destroyed flags that subclasses can read. onCreate builds a
 * HidKeyHandler with this fragment as its callbacks, and onStart then attaches the fragment as the
 * dialog's key listener, so every dialog key event reaches the handler together with the current
 * isBackEnabled value. The three handler callbacks are empty here so that subclasses override only
 * the ones they need. It also provides helpers for click debouncing, hiding the soft keyboard and
 * checking whether the app is locked.
 */
package com.selbetia.pos.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.hid.HidHandlerCallbacks;
import com.selbetia.pos.hid.HidKeyHandler;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.DeviceHelper;

public class BaseDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener, HidHandlerCallbacks {
    /**
     * Shared by every instance and subclass, and read once when the class is initialised.
     */
    protected final static MainApplication app = MainApplication.getInstance();

    /**
     * Elapsed-realtime timestamp of the last click that was allowed, so it starts at 0 and the
     * first click always passes.
     */
    private long lastClickTime;
    protected boolean isDestroyed;
    protected boolean isResumed;
    /**
     * Passed to the key handler on every key event and false until a subclass sets it.
     */
    protected boolean isBackEnabled;

    private HidKeyHandler keyHandler;
    /**
     * Taken from the runtime class, so log lines from a subclass carry the subclass's name.
     */
    private final String TAG = getClass().getName();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        PosLogger.logConfigWithTag(TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PosLogger.logConfigWithTag(TAG, "onCreate");
        // Must exist before onStart installs the key listener, because onKey calls this handler
        // without a null check.
        keyHandler = new HidKeyHandler(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PosLogger.logConfigWithTag(TAG, "onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        PosLogger.logConfigWithTag(TAG, "onStart");
        // getDialog() returns null when the fragment is not being shown as a dialog, and in that
        // case no key listener is installed.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PosLogger.logConfigWithTag(TAG, "onResume");
        isResumed = true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        PosLogger.logConfigWithTag(TAG, "onCancel");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        PosLogger.logConfigWithTag(TAG, "onDismiss");
    }

    @Override
    public void onPause() {
        super.onPause();
        PosLogger.logConfigWithTag(TAG, "onPause");
        isResumed = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        PosLogger.logConfigWithTag(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PosLogger.logConfigWithTag(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PosLogger.logConfigWithTag(TAG, "onDestroy");
        isDestroyed = true;

        // After the fragment is marked destroyed, it is handed to watch() on the component that
        // MainApplication returns for the host activity.
        MainApplication.getComponent(getActivity()).watch(this);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        PosLogger.logConfigWithTag(TAG, "onDetach");
    }

    /**
     * Detect if the app is locked
     *
     * @return whether the app is locked
     */
    protected boolean isAppLocked() {
        // The app counts as locked when hardware setup is still required or the device is a phone
        // or in portrait.
        return AppSettings.isHardwareSetupRequired() || DeviceHelper.isPhoneOrPortrait();
    }

    /**
     * Prevents multiple rapid clicks
     *
     * @return clickAllowed
     */
    protected boolean isClickAllowed() {
        boolean clickAllowed;
        // The window is measured from the last click that was allowed, because rejected clicks do
        // not reset it; with an allowed click at 10,000 ms, a click at 10,300 is rejected and one
        // at 10,600 is allowed.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            clickAllowed = false;
            PosLogger.logConfigWithTag(TAG, "Invalid click");
        } else {
            clickAllowed = true;
            lastClickTime = SystemClock.elapsedRealtime();
        }
        return clickAllowed;
    }

    protected void hideKeyboard(View v) {
        // Needs the fragment to be attached, since getActivity() is dereferenced directly.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onEnterPressed() {

    }

    @Override
    public void onTextSubmitted(String barcode) {

    }

    @Override
    public void onKey2(KeyEvent event) {

    }

    /*
     * OnKey Listener for DialogFragments
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The handler's return value tells the dialog whether the key was consumed.
        return keyHandler.onKeyEvent(event, isBackEnabled);
    }

}
