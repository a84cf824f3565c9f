/*
 * Inflates one layout into itself, keeps each child view, and offers show and hide methods that
 * screens combine into a bar state. The presets initLayout, initialize and showTitleOnly all begin
 * with hideAllButtons, so a preset never keeps visibility left over from the previous screen. They
 * then turn on their own parts and make the bar visible. Many one-line aliases lead to these same
 * presets, so changing initLayout changes every screen that calls them. The getters hand out the
 * buttons so screens can attach click listeners; this view sets none itself.
 */
package com.selbetia.pos.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tmobile.pospro.R;

/**
 * The app's title bar: a back and a menu button on the left, a title with a subtitle or a total in
 * the middle, the screen's action buttons and status indicators on the right, and a tab indicator
 * below. Screens pick what shows; every button is hidden until a show call.
 */
public class MainNavigation extends LinearLayout
{
	private ImageButton backButton;
	private ImageButton menuButton;
	private TextView title;
	private TextView subtitle;
	private TextView totalText;
	private Button doneButton;
	private Button customButton;
	private Button holdAllButton;
	private Button holdSendAllButton;
	private ImageButton scannerToggleButton;
	private ImageButton lockButton;
	private ImageButton lockExtendedButton;
	private ImageButton logOutButton;
	private ImageButton syncButton;
	private TextView logoutLink;
	private View extendedMenu;
	private View signInLayout;
	private ImageView quarantineIndicator;
	private ImageView uploadPendingIndicator;
	/**
	 * The left and right containers. hideAllButtons makes them visible again, so hideLeftButtons
	 * and hideRightButtons last only until the next preset.
	 */
	private View leftButtons;
	private View rightButtons;
	private FontTabLayout tabIndicator;

	public MainNavigation(Context context)
	{
		super(context);
		init(context);
	}

	public MainNavigation(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		setOrientation(VERTICAL);
		// With attachToRoot set to true, the layout's children are added directly to this
		// LinearLayout, which is where the findViewById calls below look for them.
		LayoutInflater.from(context).inflate(R.layout.main_navigation_view, this, true);
		backButton = (ImageButton) findViewById(R.id.navigation_back_button);
		menuButton = (ImageButton) findViewById(R.id.navigation_menu_button);
		title = (TextView) findViewById(R.id.navigation_title);
		subtitle = (TextView) findViewById(R.id.navigation_subtitle);
		totalText = (TextView) findViewById(R.id.navigation_total);
		doneButton = (Button) findViewById(R.id.navigation_done_button);
		customButton = (Button) findViewById(R.id.navigation_custom_button);
		holdAllButton = (Button) findViewById(R.id.navigation_hold_all_button);
		holdSendAllButton = (Button) findViewById(R.id.navigation_hold_send_all_button);
		scannerToggleButton = (ImageButton) findViewById(R.id.navigation_scanner_toggle_button);
		lockButton = (ImageButton) findViewById(R.id.navigation_lock_button);
		lockExtendedButton = (ImageButton) findViewById(R.id.navigation_lock_extended_button);
		logOutButton = (ImageButton) findViewById(R.id.navigation_log_out_button);
		syncButton = (ImageButton) findViewById(R.id.navigation_sync_button);
		logoutLink = (TextView) findViewById(R.id.navigation_logout_link);
		extendedMenu = findViewById(R.id.navigation_extended_menu);
		signInLayout = findViewById(R.id.navigation_sign_in_layout);
		quarantineIndicator = (ImageView) findViewById(R.id.navigation_quarantine_indicator);
		uploadPendingIndicator = (ImageView) findViewById(R.id.navigation_upload_pending_indicator);
		leftButtons = findViewById(R.id.navigation_left_buttons);
		rightButtons = findViewById(R.id.navigation_right_buttons);
		tabIndicator = (FontTabLayout) findViewById(R.id.navigation_tab_indicator);
		// A newly built bar therefore shows only its containers until a screen applies a preset.
		hideAllButtons();
	}

	// ---- buttons the screens wire up ----

	public ImageButton getBackButton() { return backButton; }

	public Button getDoneButton() { return doneButton; }

	public Button getCustomButton() { return customButton; }

	public Button getHoldAllButton() { return holdAllButton; }

	public Button getHoldSendAllButton() { return holdSendAllButton; }

	public ImageButton getScannerToggleButton() { return scannerToggleButton; }

	public ImageButton getLockButton() { return lockButton; }

	public ImageButton getLockExtendedButton() { return lockExtendedButton; }

	public ImageButton getLogOutButton() { return logOutButton; }

	public ImageButton getSyncButton() { return syncButton; }

	public FontTabLayout getTabIndicator() { return tabIndicator; }

	// ---- layouts ----

	/**
	 * Hides every button, indicator and the tabs, and clears the title, subtitle and total.
	 */
	public void hideAllButtons()
	{
		// Only visibility changes here. The title, subtitle and total keep their text;
		// clearNavigation is what empties them.
		View[] views = {backButton, menuButton, doneButton, customButton, holdAllButton, holdSendAllButton,
				scannerToggleButton, lockButton, lockExtendedButton, logOutButton, syncButton, logoutLink,
				extendedMenu, signInLayout, quarantineIndicator, uploadPendingIndicator, title, subtitle, totalText,
				tabIndicator};
		// Every view must exist in the layout; a missing id leaves a null in this array, and
		// setVisibility then throws a NullPointerException.
		for (View view : views)
			view.setVisibility(GONE);
		// Undoes any earlier hideLeftButtons or hideRightButtons.
		leftButtons.setVisibility(VISIBLE);
		rightButtons.setVisibility(VISIBLE);
	}

	public void clearNavigation()
	{
		hideAllButtons();
		// Emptied after hiding, so a later refreshTitle keeps the title hidden until new text is
		// set.
		title.setText(null);
		subtitle.setText(null);
		totalText.setText(null);
	}

	/**
	 * The launch screen's bar: no back button; the lock, log-out and sync buttons are chosen later.
	 */
	public void initialize()
	{
		hideAllButtons();
		// The sync button, the menu and its lock button are shown here. showLockLayout,
		// showSignInLayout, showLockedMenu or showUnlockedMenu then change them. The title stays
		// hidden because refreshTitle is not called.
		syncButton.setVisibility(VISIBLE);
		extendedMenu.setVisibility(VISIBLE);
		lockExtendedButton.setVisibility(VISIBLE);
		showNavigation();
	}

	/**
	 * The usual screen bar: a back button and the title already set.
	 */
	public void initLayout()
	{
		hideAllButtons();
		backButton.setVisibility(VISIBLE);
		// The title appears only if it already has text. Calling setTitle(text) afterwards also
		// works, because that method calls refreshTitle.
		refreshTitle();
		showNavigation();
	}

	/**
	 * This alias and the ones below all produce exactly the initLayout state.
	 */
	public void initNavigation() { initLayout(); }

	public void showDefaultState() { initLayout(); }

	public void restoreDefaultNavigation() { initLayout(); }

	public void resetLayout() { initLayout(); }

	public void resetNavigation() { initLayout(); }

	public void reset() { initLayout(); }

	public void updateLayout() { initLayout(); }

	public void initSetupNavigation() { initLayout(); }

	public void configureForSetup() { initLayout(); }

	/**
	 * Only the title shows; no button.
	 */
	public void showTitleOnly()
	{
		hideAllButtons();
		refreshTitle();
		showNavigation();
	}

	/**
	 * Only sets visibility to VISIBLE; every preset calls it last.
	 */
	public void showNavigation() { setVisibility(VISIBLE); }

	public void show() { showNavigation(); }

	public void showTitleBar() { showNavigation(); }

	public void hideLeftButtons() { leftButtons.setVisibility(GONE); }

	public void hideRightButtons() { rightButtons.setVisibility(GONE); }

	public void showBackButton() { backButton.setVisibility(VISIBLE); }

	/**
	 * Unlike showBackButton, this also re-enables a back button that a screen disabled through
	 * getBackButton().
	 */
	public void enableBackButton()
	{
		backButton.setEnabled(true);
		backButton.setVisibility(VISIBLE);
	}

	public void showMenuButton() { menuButton.setVisibility(VISIBLE); }

	public void hideMenuButton() { menuButton.setVisibility(GONE); }

	public void showDoneButton() { doneButton.setVisibility(VISIBLE); }

	public void setDoneButtonText(String text) { doneButton.setText(text); }

	public void showCustomButton(String text)
	{
		customButton.setText(text);
		customButton.setVisibility(VISIBLE);
	}

	/**
	 * Shows only the hold-all button; the hold-send-all button needs showSendButton.
	 */
	public void showHoldButtons() { holdAllButton.setVisibility(VISIBLE); }

	public void showSendButton() { holdSendAllButton.setVisibility(VISIBLE); }

	public void hideSendButton() { holdSendAllButton.setVisibility(GONE); }

	public void showScannerToggle() { scannerToggleButton.setVisibility(VISIBLE); }

	public void showLockButton() { lockButton.setVisibility(VISIBLE); }

	public void showLockExtendedButton() { lockExtendedButton.setVisibility(VISIBLE); }

	public void showLogOutButton() { logOutButton.setVisibility(VISIBLE); }

	public void hideLogOutButton() { logOutButton.setVisibility(GONE); }

	public void hideLogoutLink() { logoutLink.setVisibility(GONE); }

	/**
	 * The locked launch bar: the big lock button alone, in place of the menu.
	 */
	public void showLockLayout()
	{
		// Only these four views change; the back button, title and indicators keep their state.
		signInLayout.setVisibility(GONE);
		extendedMenu.setVisibility(GONE);
		syncButton.setVisibility(GONE);
		lockButton.setVisibility(VISIBLE);
	}

	/**
	 * The launch bar when no lock PIN is allowed: the sign-in prompt, no lock button.
	 */
	public void showSignInLayout()
	{
		// Unlike showLockLayout, this leaves the sync button as it was.
		lockButton.setVisibility(GONE);
		extendedMenu.setVisibility(GONE);
		signInLayout.setVisibility(VISIBLE);
	}

	/**
	 * The menu with its lock button, for when a screen-lock PIN is allowed.
	 */
	public void showLockedMenu()
	{
		// showLockedMenu and showUnlockedMenu differ only in the lock button inside the menu.
		extendedMenu.setVisibility(VISIBLE);
		lockExtendedButton.setVisibility(VISIBLE);
	}

	/**
	 * The menu without a lock button.
	 */
	public void showUnlockedMenu()
	{
		extendedMenu.setVisibility(VISIBLE);
		lockExtendedButton.setVisibility(GONE);
	}

	public void hideExtendedMenu() { extendedMenu.setVisibility(GONE); }

	public void showQuarantineIndicator() { quarantineIndicator.setVisibility(VISIBLE); }

	public void hideQuarantineIndicator() { quarantineIndicator.setVisibility(GONE); }

	public void showUploadPendingIndicator() { uploadPendingIndicator.setVisibility(VISIBLE); }

	public void hideUploadPendingIndicator() { uploadPendingIndicator.setVisibility(GONE); }

	// ---- title, subtitle and total ----

	public void setTitle(CharSequence text) { title.setText(text); refreshTitle(); }

	/**
	 * Sets the title, shows it when show is set, and sets it in bold when bold is set.
	 */
	public void setTitle(CharSequence text, boolean show, boolean bold)
	{
		// Unlike the one-argument setTitle, visibility follows show and not the text. With show
		// set and empty text, the title is visible but empty.
		title.setText(text);
		// A null typeface means the platform default in the given style, so a font set on the view
		// in the layout is replaced.
		title.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
		title.setVisibility(show ? VISIBLE : GONE);
	}

	/**
	 * Leaves the typeface as it was.
	 */
	public void setTitleText(CharSequence text, boolean show)
	{
		title.setText(text);
		title.setVisibility(show ? VISIBLE : GONE);
	}

	public void setTitleText(CharSequence text, boolean show, boolean bold) { setTitle(text, show, bold); }

	public void setNavigationTitle(CharSequence text, boolean show, boolean bold) { setTitle(text, show, bold); }

	public void showTitle() { title.setVisibility(VISIBLE); }

	public void enableTitle() { showTitle(); }

	/**
	 * Shows the title when it has text and hides it when it has none.
	 */
	public void refreshTitle()
	{
		// TextUtils.isEmpty treats null and "" alike; after clearNavigation, for example, this
		// keeps the title hidden.
		title.setVisibility(TextUtils.isEmpty(title.getText()) ? GONE : VISIBLE);
	}

	/**
	 * Changes only the text. The subtitle shows only after showSubTitle or setSubtitle(text,
	 * true).
	 */
	public void setSubTitle(CharSequence text) { subtitle.setText(text); }

	public void setSubtitle(CharSequence text, boolean show)
	{
		subtitle.setText(text);
		subtitle.setVisibility(show ? VISIBLE : GONE);
	}

	public void setNavigationSubtitle(CharSequence text, boolean show) { setSubtitle(text, show); }

	public void showSubTitle() { subtitle.setVisibility(VISIBLE); }

	public void showSubtitle() { showSubTitle(); }

	/**
	 * Sets the total shown beside the title; shown when show is set, in bold when bold is set.
	 */
	public void setTotalText(CharSequence text, boolean show, boolean bold)
	{
		totalText.setText(text);
		// As with the title, a null typeface means the default typeface in bold or normal.
		totalText.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
		totalText.setVisibility(show ? VISIBLE : GONE);
	}

	public void setTotalAmount(CharSequence text, boolean show, boolean bold) { setTotalText(text, show, bold); }
}
