/*
 * Shows a non-cancelable alert on the accessory display with an optional message, an optional row
 * of dot images and logo, and an optional timed self-dismiss. newInstance stores its arguments in
 * static fields. onCreateView then finds the views, builds the dismiss handler and applies those
 * fields through updateContent. Callers can call updateContent again later to change the content
 * and restart the timer.
 */
package com.selbetia.pos.ui.activity.accessorydisplay.register;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tmobile.pospro.R;

public class AccessoryDisplayAlertDialogFragment extends DialogFragment {
    /**
     * Static, so these values are shared by every instance and hold whatever the last newInstance
     * or updateContent call passed in; onCreateView reads them back.
     */
    private static boolean showDots;
    private static String message;
    private static int autoDismissSeconds;

    private TextView messageView;
    private ImageView smallDotView;
    private ImageView mediumDotView;
    private ImageView largeDotView;
    private ImageView logoView;
    private View centerPaddingView;
    private LinearLayout dotContainer;

    // Auto dismiss
    private boolean isResumed;
    private Handler handler;
    private Runnable dismissRunnable;

    public static AccessoryDisplayAlertDialogFragment newInstance(String messageText, boolean showDotField, int autoDismissSecondsField) {
        AccessoryDisplayAlertDialogFragment f = new AccessoryDisplayAlertDialogFragment();
        message = messageText;
        showDots = showDotField;
        autoDismissSeconds = autoDismissSecondsField;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 1: dialog without a title
        setStyle(1, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.accessorydisplay_register_alert_dialog_fragment, container, false);

        // Together with setCanceledOnTouchOutside(false), back presses and outside taps leave the
        // dialog open, so it closes only through dismiss, including the timed one.
        setCancelable(false);

        // Make the background behind the fragment transparent
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setCanceledOnTouchOutside(false);

        messageView = (TextView) v.findViewById(R.id.message);
        centerPaddingView = v.findViewById(R.id.center_padding);
        dotContainer = (LinearLayout) v.findViewById(R.id.dot_container);
        smallDotView = (ImageView) v.findViewById(R.id.small);
        mediumDotView = (ImageView) v.findViewById(R.id.medium);
        largeDotView = (ImageView) v.findViewById(R.id.large);
        logoView = (ImageView) v.findViewById(R.id.logo);

        // Auto Dismiss Logic
        handler = new Handler();
        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                // If the fragment is paused when the delay ends, the dismiss is skipped and not
                // posted again, so the dialog stays until a later updateContent schedules a new
                // timer.
                if (isResumed) {
                    dismiss();
                }
            }
        };

        updateContent(message, showDots, autoDismissSeconds);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Needs the views and handler created in onCreateView, so it cannot run before the view
     * exists; each call overwrites the static values and redraws from them.
     */
    public void updateContent(final String messageText, boolean showDot, final int autoDismissSecondsField) {
        message = messageText;
        showDots = showDot;
        autoDismissSeconds = autoDismissSecondsField;

        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        // showDotViews only makes the dots visible; hiding them relies on the container being
        // GONE, which also hides its children.
        if (showDots) {
            dotContainer.setVisibility(View.VISIBLE);
            showDotViews();
        }
        else {
            dotContainer.setVisibility(View.GONE);
        }

        // The padding sits between message and dots, so it shows only when both are shown.
        if (!TextUtils.isEmpty(message) && showDots) {
            centerPaddingView.setVisibility(View.VISIBLE);
        }
        else {
            centerPaddingView.setVisibility(View.GONE);
        }

        // Dismiss
        handler.removeCallbacks(dismissRunnable);
        if (autoDismissSeconds > 0) {
            handler.postDelayed(dismissRunnable, autoDismissSeconds * 1000);
        }
    }

    private void showDotViews() {
        smallDotView.setVisibility(View.VISIBLE);
        mediumDotView.setVisibility(View.VISIBLE);
        largeDotView.setVisibility(View.VISIBLE);
        logoView.setVisibility(View.VISIBLE);
    }
}
