/*
 * Shows the time clock prompt for one user and offers only the punch actions that fit that user's
 * current shift state. Loading runs as a chain through the base class callbacks. refreshPeriod
 * loads the roles, onShiftRolesLoaded keeps them and runs the permission check,
 * onPunchStatusLoaded records shiftsOnEntry and loads the shift, and onShiftLoaded hides the
 * loader and picks which action cards to show. A click runs the matching TimeClockHelper action,
 * shows a toast on success and finishes with a result code for the caller. Actions that need the
 * full time clock screen start TimeClockMainActivity for a result, then pass its result back or
 * reload.
 */
package com.selbetia.pos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbetia.pos.library.webservices.enums.ShiftStatusType;
import com.selbetia.pos.library.webservices.transferobjects.RoleResponseDto;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.ButtonSelectors;
import com.selbetia.pos.receipt.TimeClockHelper;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.timeclock.domainobjects.Shift;
import com.selbetia.pos.ui.dialog.CashTipsDialogFragment;
import com.tmobile.pospro.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimeClockPromptActivity extends ShiftLoadingActivity implements View.OnClickListener, CashTipsDialogFragment.TipAmountListener {

    public static final String TAG = TimeClockPromptActivity.class.getName();

    private TextView currentDateTimeText;

    private CardView clockInCard;
    private CardView clockOutCard;
    private CardView startBreakCard;
    private CardView endBreakCard;
    private CardView reviewShiftCard;
    private CardView viewShiftsCard;
    private CardView continueCard;

    private Button cancelButton;

    /**
     * Every TimeClockHelper call and both loads use this id, so all actions apply to the same user
     * even when it is not the signed-in one.
     */
    private int timeClockUserId;

    /**
     * Set by onPunchStatusLoaded. It switches the card layout in showActionsForShift and makes
     * clock-in and end-break finish with 307 rather than 306.
     */
    private boolean shiftsOnEntry;

    private SimpleDateFormat dateTimeFormat;

    /**
     * Roles the user may clock in under. clockIn reads this list, so it is only filled once
     * onShiftRolesLoaded has run.
     */
    private List<RoleResponseDto> roles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_clock_prompt_activity);
        // Without the extra, the prompt acts for the user returned by UserHelper.getUserId().
        timeClockUserId = getIntent().getIntExtra("time_clock_user_id", UserHelper.getUserId());
        setUpViews();
        // Starts the load chain. The cards keep their layout state until onShiftLoaded hides the
        // loader and sets them.
        refreshPeriod();

        AnalyticsTracker.sendScreenView("Timeclock Prompt");
    }

    @Override
    protected boolean isSignatureActivityLocked() {
        return super.isSignatureActivityLocked();
    }

    @Override
    protected void handleSessionTimeout() {
        // A session timeout closes the prompt with 306, the same code used after a completed
        // clock-out or break start.
        finishWithResult(306);
    }

    private void setUpViews() {
        ((TextView) findViewById(R.id.welcome_message)).setText(String.format(getString(R.string.time_clock_prompt_welcome), UserHelper.getUserDisplayName(timeClockUserId, true)));
        currentDateTimeText = (TextView) findViewById(R.id.current_date_time);
        // Formats the time first, then the date after a literal comma and space. The zone comes
        // from AppSettings, so the shown clock follows the app's time zone rather than only the
        // device default.
        dateTimeFormat = new SimpleDateFormat("h:mm a', 'MM/dd/yyyy", Locale.getDefault());
        dateTimeFormat.setTimeZone(AppSettings.getTimeZone());
        updateCurrentDateTime();

        // Each card must be assigned before styleActionCard runs, because styling picks colours by
        // comparing its argument with these fields. A card styled before its field is set would
        // match no branch.
        clockInCard = (CardView) findViewById(R.id.btn_clock_in);
        styleActionCard(clockInCard);
        clockOutCard = (CardView) findViewById(R.id.btn_clock_out);
        styleActionCard(clockOutCard);
        startBreakCard = (CardView) findViewById(R.id.btn_start_break);
        styleActionCard(startBreakCard);
        endBreakCard = (CardView) findViewById(R.id.btn_end_break);
        styleActionCard(endBreakCard);
        reviewShiftCard = (CardView) findViewById(R.id.btn_review_shift);
        styleActionCard(reviewShiftCard);
        viewShiftsCard = (CardView) findViewById(R.id.btn_view_shifts);
        styleActionCard(viewShiftsCard);
        continueCard = (CardView) findViewById(R.id.btn_continue);
        styleActionCard(continueCard);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        clockInCard.setOnClickListener(this);
        clockOutCard.setOnClickListener(this);
        startBreakCard.setOnClickListener(this);
        endBreakCard.setOnClickListener(this);
        reviewShiftCard.setOnClickListener(this);
        viewShiftsCard.setOnClickListener(this);
        continueCard.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Assumes the card's first child is the LinearLayout body that holds that card's icon and
     * label. The body gets a state background, and the icon and label share one colour list, with
     * one colour family per card. A card that matches no field is left unstyled.
     */
    private void styleActionCard(CardView cardView) {
        LinearLayout cardBody = (LinearLayout) cardView.getChildAt(0);

        if (cardView == clockInCard) {
            cardBody.setBackground(ButtonSelectors.mintStates(this));
            ImageView img = (ImageView) cardBody.findViewById(R.id.image_clock_in);
            ImageViewCompat.setImageTintList(img, ButtonSelectors.mintColors(this));
            ((TextView) cardBody.findViewById(R.id.txt_clock_in)).setTextColor(ButtonSelectors.mintColors(this));
        } else if (cardView == clockOutCard) {
            cardBody.setBackground(ButtonSelectors.scarletStates(this));
            ImageView img = (ImageView) cardBody.findViewById(R.id.image_clock_out);
            ImageViewCompat.setImageTintList(img, ButtonSelectors.scarletColors(this));
            ((TextView) cardBody.findViewById(R.id.txt_clock_out)).setTextColor(ButtonSelectors.scarletColors(this));
        } else if (cardView == startBreakCard) {
            cardBody.setBackground(ButtonSelectors.amberStates(this));
            ImageView img = (ImageView) cardBody.findViewById(R.id.image_start_break);
            ImageViewCompat.setImageTintList(img, ButtonSelectors.amberColors(this));
            ((TextView) cardBody.findViewById(R.id.txt_start_break)).setTextColor(ButtonSelectors.amberColors(this));
        } else if (cardView == endBreakCard) {
            cardBody.setBackground(ButtonSelectors.burntOrangeStates(this));
            ImageView img = (ImageView) cardBody.findViewById(R.id.image_end_break);
            ImageViewCompat.setImageTintList(img, ButtonSelectors.burntOrangeColors(this));
            ((TextView) cardBody.findViewById(R.id.txt_end_break)).setTextColor(ButtonSelectors.burntOrangeColors(this));
        } else if (cardView == reviewShiftCard) {
            cardBody.setBackground(ButtonSelectors.aquaStates(this));
            ImageView img = (ImageView) cardBody.findViewById(R.id.image_review_shift);
            ImageViewCompat.setImageTintList(img, ButtonSelectors.aquaColors(this));
            ((TextView) cardBody.findViewById(R.id.txt_review_shift)).setTextColor(ButtonSelectors.aquaColors(this));
        } else if (cardView == viewShiftsCard) {
            cardBody.setBackground(ButtonSelectors.lightBlueStates(this));
            ImageView img = (ImageView) cardBody.findViewById(R.id.image_view_shifts);
            ImageViewCompat.setImageTintList(img, ButtonSelectors.lightBlueColors(this));
            ((TextView) cardBody.findViewById(R.id.txt_view_shifts)).setTextColor(ButtonSelectors.lightBlueColors(this));
        } else if (cardView == continueCard) {
            cardBody.setBackground(ButtonSelectors.greenStates(this));
            ImageView img = (ImageView) cardBody.findViewById(R.id.image_continue);
            ImageViewCompat.setImageTintList(img, ButtonSelectors.greenColors(this));
            ((TextView) cardBody.findViewById(R.id.txt_continue)).setTextColor(ButtonSelectors.greenColors(this));
        }
    }

    @Override
    protected void runSyncChecks() {
        super.runSyncChecks();

        // Keeps the shown clock current each time the base class runs its sync checks; apart from
        // this, it is only set once in setUpViews.
        updateCurrentDateTime();
    }

    private void updateCurrentDateTime() {
        currentDateTimeText.setText(dateTimeFormat.format(new Date()));
    }

    private void refreshPeriod() {
        loadShiftRoles(timeClockUserId);
    }

    @Override
    protected void onShiftRolesLoading() {
        // Nothing to do.
    }

    @Override
    protected void onShiftRolesLoaded(List<RoleResponseDto> roles) {
        // Roles are stored before the permission check continues the chain, since clockIn depends
        // on them.
        this.roles = roles;
        checkPermission(timeClockUserId);
    }

    @Override
    protected void onPunchStatusLoading() {
        // Nothing to do.
    }

    @Override
    protected void onPunchStatusLoaded(boolean transactionsOnEntry) {
        shiftsOnEntry = transactionsOnEntry;
        // The shift loads only after the punch status, so shiftsOnEntry is already set when
        // showActionsForShift reads it.
        loadShift(timeClockUserId);
    }

    @Override
    protected void onShiftLoading() {
        // Nothing to do.
    }

    @Override
    protected void onShiftLoaded(Shift result) {
        // Hides the loader on every load, including reloads started by refreshPeriod.
        findViewById(R.id.timeclock_prompt_loader_progress_container).setVisibility(View.GONE);
        showActionsForShift(result);
    }

    private void showActionsForShift(Shift shift) {
        boolean clockedIn, onBreak;
        // A loaded shift decides the state, and OnBreak also counts as clocked in. With no shift,
        // the status stored by TimeClockHelper for this user is used.
        if (shift != null) {
            clockedIn = shift.getShiftStatusType() == ShiftStatusType.ClockedIn || shift.getShiftStatusType() == ShiftStatusType.OnBreak;
            onBreak = shift.getShiftStatusType() == ShiftStatusType.OnBreak;
        } else {
            clockedIn = isUserOnShift();
            onBreak = isUserOnBreak();
        }

        // Starts from all cards hidden so that a reload never leaves cards from the previous state
        // visible.
        hideAllCards();

        // Example: with shiftsOnEntry set, a user who is clocked in and not on break gets no
        // prompt, and the activity finishes with 307. On break, that user gets clock out, end
        // break and continue; not clocked in, they get clock in and continue. Without
        // shiftsOnEntry, a clocked-in user sees clock out, review shift and either end or start
        // break, and anyone else sees clock in and view shifts.
        if (shiftsOnEntry) {
            if (clockedIn) {
                if (onBreak) {
                    clockOutCard.setVisibility(View.VISIBLE);
                    endBreakCard.setVisibility(View.VISIBLE);
                    continueCard.setVisibility(View.VISIBLE);
                } else {
                    finishWithResult(307);
                }
            } else {
                clockInCard.setVisibility(View.VISIBLE);
                continueCard.setVisibility(View.VISIBLE);
            }
        } else {
            if (clockedIn) {
                clockOutCard.setVisibility(View.VISIBLE);
                reviewShiftCard.setVisibility(View.VISIBLE);
                if (onBreak) {
                    endBreakCard.setVisibility(View.VISIBLE);
                } else {
                    startBreakCard.setVisibility(View.VISIBLE);
                }
            } else {
                clockInCard.setVisibility(View.VISIBLE);
                viewShiftsCard.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideAllCards() {
        clockInCard.setVisibility(View.GONE);
        clockOutCard.setVisibility(View.GONE);
        startBreakCard.setVisibility(View.GONE);
        endBreakCard.setVisibility(View.GONE);
        continueCard.setVisibility(View.GONE);
        reviewShiftCard.setVisibility(View.GONE);
        viewShiftsCard.setVisibility(View.GONE);
    }

    private boolean isUserOnShift() {
        return TimeClockHelper.isOnShift(timeClockUserId);
    }

    private boolean isUserOnBreak() {
        return TimeClockHelper.isOnBreak(timeClockUserId);
    }

    @Override
    public void onClick(View view) {
        // Every click, including cancel, is ignored unless isClickAllowed returns true.
        if(isClickAllowed()) {
            if (view == clockInCard) {
                clockIn();
            } else if (view == clockOutCard) {
                clockOut();
            } else if (view == startBreakCard) {
                startBreak();
            } else if (view == endBreakCard) {
                endBreak();
            } else if (view == reviewShiftCard) {
                reviewShift();
            } else if (view == viewShiftsCard) {
                openShiftsList();
            } else if (view == continueCard) {
                continueToMain();
            } else if (view == cancelButton) {
                cancel();
            }
        }
    }

    private void clockIn() {
        // With more than one role, the user picks a role in TimeClockMainActivity; otherwise the
        // first role is used directly. Example: a single role clocks in under roles.get(0), then
        // finishes with 307 when shiftsOnEntry is set and with 306 otherwise.
        if (roles.size() > 1) {
            openTimeClockMain();
        } else {
            // When clockIn returns false, no toast is shown and the prompt stays open.
            if(TimeClockHelper.clockIn(timeClockUserId, roles.get(0).getId())) {
                TimeClockHelper.showToast(TimeClockHelper.formatClockInToast(UserHelper.getUserDisplayName(timeClockUserId, true), new Date()));
                if (shiftsOnEntry) {
                    finishWithResult(307);
                } else {
                    finishWithResult(306);
                }
            }
        }
    }

    private void clockOut() {
        final RoleResponseDto currentShiftRole = TimeClockHelper.getCurrentShiftRole(timeClockUserId);
        // Tips are asked for only when the cash-tips setting is on and the current shift role
        // exists and accepts tips. The dialog answers through onAmountSet, which completes the
        // clock-out.
        if (TimeClockHelper.isPromptForCashTips() && currentShiftRole != null && currentShiftRole.isAcceptsTips()) {
            TimeClockHelper.showCashTipsDialog(getSupportFragmentManager());
        } else {
            clockOutWithoutTips();
        }
    }

    @Override
    public void onAmountSet(BigDecimal amount) {
        // Called by CashTipsDialogFragment with the entered amount; this is the second half of
        // clockOut when the dialog was shown.
        clockOutWithTips(amount);
    }

    private void clockOutWithoutTips() {
        // A null amount means no tips were entered.
        clockOutWithTips(null);
    }

    private void clockOutWithTips(BigDecimal tipsAmount) {
        if(TimeClockHelper.clockOut(timeClockUserId, tipsAmount)) {
            TimeClockHelper.showToast(TimeClockHelper.formatClockOutToast(UserHelper.getUserDisplayName(timeClockUserId, true), new Date()));
            // After a failed clockOut, the prompt stays open with its cards unchanged.
            finishWithResult(306);
        }
    }

    private void startBreak() {
        if(TimeClockHelper.startBreak(timeClockUserId)) {
            TimeClockHelper.showToast(TimeClockHelper.formatBreakStartToast(UserHelper.getUserDisplayName(timeClockUserId, true), new java.util.Date()));
            finishWithResult(306);
        }
    }

    private void endBreak() {
        if(TimeClockHelper.endBreak(timeClockUserId)) {
            TimeClockHelper.showToast(TimeClockHelper.formatBreakEndToast(UserHelper.getUserDisplayName(timeClockUserId, true), new java.util.Date()));
            // Ending a break follows clockIn: 307 when shiftsOnEntry is set, otherwise 306.
            if (shiftsOnEntry) {
                finishWithResult(307);
            } else {
                finishWithResult(306);
            }
        }
    }

    private void openShiftsList() {
        startTimeClockMain(true);
    }

    private void reviewShift() {
        openTimeClockMain();
    }

    private void continueToMain() {
        // Continue leaves the shift as it is and hands 307 back to the caller.
        finishWithResult(307);
    }

    private void cancel() {
        // Cancel returns RESULT_CANCELED without any punch.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 223 is the request code used by startTimeClockMain.
            case 223:
                // RESULT_CANCELED from the time clock screen reloads roles, punch status and
                // shift, since the user may have punched there. 306 is passed straight back, and
                // any other code leaves the prompt as it is.
                if (resultCode == RESULT_CANCELED) {
                    refreshPeriod();
                } else if (resultCode == 306) {
                    finishWithResult(306);
                }
                break;
        }
    }

    private void finishWithResult(int result) {
        setResult(result);
        finish();
    }

    private void openTimeClockMain() {
        startTimeClockMain(false);
    }

    /**
     * The parameter shadows the field and asks the main screen to open on the shifts list: true
     * from View Shifts, false from Review Shift or role selection. onActivityResult matches on the
     * request code 223.
     */
    private void startTimeClockMain(boolean shiftsOnEntry) {
        Intent intent = new Intent(this, TimeClockMainActivity.class);
        intent.putExtra("time_clock_user_id", timeClockUserId);
        intent.putExtra("time_clock_view_shifts_on_entry", shiftsOnEntry);
        intent.putExtra("time_clock_auto_start_main_module", true);
        startActivityForResult(intent, 223);
    }

    @Override
    protected void onTimeclockDbUpdated() {
        // Any time clock database change reruns the whole load chain, so the cards follow the new
        // state.
        refreshPeriod();
    }
}
