/*
 * Logs every lifecycle callback of a dialog fragment under the runtime subclass's class name and
 * tracks two flags. resumed is true between onResume and onPause, and destroyed becomes true in
 * onDestroy, which also passes the fragment to watch() on the component looked up for its
 * activity. A nested bottom-sheet dialog sets its window size from a dimension resource.
 */
package com.selbetia.pos.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

import com.selbetia.pos.MainApplication;
import com.selbetia.pos.library.utils.PosLogger;
import com.tmobile.pospro.R;

public class LifecycleLogFragment extends DialogFragment {
    // Members
    private final String tag = this.getClass().getName();
    /**
     * Static, so it is read once when the class is initialized and shared by all subclasses.
     */
    protected static final MainApplication app = MainApplication.getInstance();
    protected boolean resumed;
    protected boolean destroyed;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        PosLogger.logConfigWithTag(tag, "onAttach");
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
        // Set only after super.onResume() returns, so subclasses can test it once their own
        // onResume has called super.
        resumed = true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        PosLogger.logConfigWithTag(tag, "onCancel");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        PosLogger.logConfigWithTag(tag, "onDismiss");
    }

    @Override
    public void onPause() {
        super.onPause();
        PosLogger.logConfigWithTag(tag, "onPause");
        // Cleared after super.onPause(); it is never reset on a later resume of the same instance.
        resumed = false;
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
        // Never cleared again, so it marks the fragment as finished for good.
        destroyed = true;
        // Runs after the flag is set; getActivity() supplies the context used to find the
        // component.
        MainApplication.getComponent(getActivity()).watch(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        PosLogger.logConfigWithTag(tag, "onDetach");
    }


    /*
     * Bottom sheet dialog whose width is taken from the bottom_sheet_menu_width dimension;
     * a non-positive width makes it fill its parent.
     */
    static class BottomSheetMenuDialog extends BottomSheetDialog {

        BottomSheetMenuDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            int width = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_sheet_menu_width);
            // Only the width depends on the resource; the height always fills the parent.
            getWindow().setLayout(width <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
