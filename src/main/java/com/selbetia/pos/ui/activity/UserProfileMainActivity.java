/*
 * Shows the user-profile menu. setupRecyclerView gives the list from buildActions to
 * UserProfileActionAdapter, and the adapter reports taps back through onActionSelected. That
 * method sends each ProfileAction to a handler that starts another activity. buildActions chooses
 * the create or change variant of the PIN and email entries from app settings and the stored user
 * record. It also stores the user's email in userEmail, which openEmailScreen later passes on. The
 * toolbar offers back, which finishes, and log out, which calls confirmLogout.
 */
package com.selbetia.pos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.selbetia.pos.constants.enums.EmailAction;
import com.selbetia.pos.constants.enums.SetupFlowType;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.library.webservices.transferobjects.UserResponseDto;
import com.selbetia.pos.receipt.AppSettings;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.ui.adapters.UserProfileActionAdapter;
import com.tmobile.pospro.R;

import java.util.ArrayList;
import java.util.List;

public class UserProfileMainActivity extends BaseSessionActivity implements UserProfileActionAdapter.OnActionSelectedListener {

    /**
     * Each constant carries the ids of its label string, icon, accent color and background
     * drawable. The order of declaration does not set the menu order; buildActions does.
     */
    public enum ProfileAction {
        CreatePin(R.string.user_profile_create_pin, R.drawable.ic_profile_pin, R.color.color_mint, R.drawable.launch_bg_orders),
        ChangePin(R.string.user_profile_change_pin, R.drawable.ic_profile_pin, R.color.color_mint, R.drawable.launch_bg_orders),
        ChangePassword(R.string.user_profile_change_password, R.drawable.ic_profile_password, R.color.color_aqua, R.drawable.launch_bg_history),
        AddEmail(R.string.user_profile_add_email, R.drawable.ic_email_receipt, R.color.color_marigold, R.drawable.launch_bg_gift_card),
        ChangeEmail(R.string.user_profile_change_email, R.drawable.ic_email_receipt, R.color.color_marigold, R.drawable.launch_bg_gift_card),
        ChangeName(R.string.user_profile_change_name, R.drawable.ic_profile_name, R.color.color_blue, R.drawable.launch_bg_loyalty),;

        public int textResId;
        public int iconResId;
        public int colorResId;
        public int backgroundResId;

        ProfileAction(int textResId, int iconResId, int colorResId, int backgroundResId) {
            this.textResId = textResId;
            this.iconResId = iconResId;
            this.colorResId = colorResId;
            this.backgroundResId = backgroundResId;
        }
    }
    /**
     * Set only in buildActions and only when a user record exists; otherwise it stays null.
     * openEmailScreen passes it to the email screen as is, so it may be null when adding an email.
     */
    private String userEmail;

    /**
     * Overridden Methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_main_activity);

        setupToolbar();
        setupRecyclerView();
    }

    private void setupToolbar() {
        this.mainNavigation = findViewById(R.id.main_navigation);
        mainNavigation.showBackButton();
        mainNavigation.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mainNavigation.setTitle(getString(R.string.user_profile_main_activity_title));
        mainNavigation.showTitle();
        mainNavigation.showLogOutButton();
        mainNavigation.getLogOutButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmLogout();
            }
        });
    }

    private void setupRecyclerView() {
        RecyclerView profileActionsRecyclerView = findViewById(R.id.profile_actions);
        // buildActions is called only here, during onCreate, so within this class the menu shows
        // the PIN and email state as it was at creation.
        UserProfileActionAdapter adapter = new UserProfileActionAdapter(this, buildActions());
        profileActionsRecyclerView.setAdapter(adapter);
        // Devices with a fixed orientation get a one-column list; all others get a four-column
        // grid.
        if (isFixedOrientationDevice()) {
            PosLogger.logConfigWithTag(logTag, "setupViews() portrait orientation");
            profileActionsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        } else {
            PosLogger.logConfigWithTag(logTag, "setupViews() landscape orientation");
            profileActionsRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        }
    }

    private List<ProfileAction> buildActions() {
        List<ProfileAction> actions = new ArrayList<>();
        int userId = UserHelper.getUserId();

        // A PIN entry appears only if either setting is on. A null or empty user code selects
        // CreatePin, otherwise ChangePin. For example, with PIN enabled and no code, the list
        // starts [CreatePin, ChangePassword, ...].
        if (AppSettings.isAllowScreenLockPin() || AppSettings.isPinEnabled()) {
            if (TextUtils.isEmpty(UserHelper.getUserCode(userId))) {
                actions.add(ProfileAction.CreatePin);
            } else {
                actions.add(ProfileAction.ChangePin);
            }
        }

        // ChangePassword and ChangeName are always added, so the menu has two to four entries in a
        // fixed order: PIN, password, email, name.
        actions.add(ProfileAction.ChangePassword);

        UserResponseDto user = UserHelper.getUser(userId);
        // Without a user record neither email entry is added, and userEmail keeps its earlier
        // value.
        if (user != null) {
            userEmail = user.getEmail();
            if (TextUtils.isEmpty(userEmail)) {
                actions.add(ProfileAction.AddEmail);
            } else {
                actions.add(ProfileAction.ChangeEmail);
            }
        }

        actions.add(ProfileAction.ChangeName);

        PosLogger.logConfigWithTag(logTag, "actions added in menu: " + actions.toString());

        return actions;
    }

    @Override
    public void onActionSelected(ProfileAction action) {
        // All six constants have a case, so no default branch is needed.
        switch (action) {
            case AddEmail:
                handleAddEmailClicked();
                break;
            case ChangeEmail:
                handleChangeEmailClicked();
                break;
            case CreatePin:
                handleCreatePinClicked();
                break;
            case ChangePin:
                handleChangePinClicked();
                break;
            case ChangeName:
                handleChangeNameClicked();
                break;
            case ChangePassword:
                handleChangePasswordClicked();
                break;
        }
    }

    private void handleAddEmailClicked() {
        PosLogger.logConfigWithTag(logTag, "handleAddEmailClicked() called");
        openEmailScreen();
    }

    private void handleChangeEmailClicked() {
        PosLogger.logConfigWithTag(logTag, "handleChangeEmailClicked() called");
        openEmailScreen();
    }

    private void handleCreatePinClicked() {
        PosLogger.logConfigWithTag(logTag, "handleCreatePinClicked() called");
        Intent intent = new Intent(this, CreatePinActivity.class);
        // Creating and changing a PIN build the same intent with the same extra and request code
        // 244, so the PIN screen cannot tell them apart from this intent.
        intent.putExtra("system_setup_flow_type", SetupFlowType.UpdateUserProfile);
        startActivityForResult(intent, 244);
    }

    private void handleChangePinClicked() {
        PosLogger.logConfigWithTag(logTag, "handleChangePinClicked() called");
        Intent intent = new Intent(this, CreatePinActivity.class);
        intent.putExtra("system_setup_flow_type", SetupFlowType.UpdateUserProfile);
        startActivityForResult(intent, 244);
    }

    private void handleChangeNameClicked() {
        PosLogger.logConfigWithTag(logTag, "handleChangeNameClicked() called");
        startActivity(new Intent(this, UserProfileChangeNameActivity.class));
    }

    private void handleChangePasswordClicked() {
        PosLogger.logConfigWithTag(logTag, "handleChangePasswordClicked() called");
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        // The account id and username come from app-wide settings, not from the record read in
        // buildActions.
        intent.putExtra("password_expired_account_id", AppSettings.getAccountId());
        intent.putExtra("password_expired_username", UserHelper.getUsername());
        intent.putExtra("change_password_action", 1);
        startActivity(intent);
    }

    private void openEmailScreen() {
        Intent intent = new Intent(this, EnterEmailActivity.class);
        // Adding and changing an email open the same screen with the same action; the two differ
        // only in whether userEmail holds an address.
        intent.putExtra("enter_email_action", EmailAction.AddOrChangeEmail);
        intent.putExtra("enter_email_user_email", userEmail);
        startActivity(intent);
    }
}
