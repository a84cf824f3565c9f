/*
 * Shows a title-only welcome screen with a button that requests the app's Android permissions and
 * an instruction line with the button's label in bold. When permissions are granted the activity
 * returns RESULT_OK and finishes. When they are denied it asks again at once if app.isEnabled() is
 * true, or sets a flag so the request is repeated on the next onResume.
 */
package com.selbetia.pos.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import com.selbetia.pos.ui.misc.FontSpan;
import com.selbetia.pos.ui.views.MainNavigation;
import com.selbetia.toolkit.views.iM3Button;
import com.selbetia.toolkit.views.iM3TextView;
import com.tmobile.pospro.R;

public class WelcomeScreenMainActivity extends PermissionActivity {

    // region Class Variables- private

    // When set, permissions are requested again on the next resume.
    private boolean pendingPermissionCheck;

    // endregion


    // region Lifecycle Methods

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_screen_main_layout);

        setupNavigation();

        // UI init ops
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // canShowDialogs from the superclass is set to false on every resume, before any deferred
        // permission request runs.
        canShowDialogs = false;
        if (pendingPermissionCheck) {
            // Cleared before the request so that a denial raised by this request can set the flag
            // again without being lost.
            pendingPermissionCheck = false;
            requestAndroidPermissions(false);
        }
    }

    // endregion


    @Override
    protected boolean isSignatureActivityLocked() {
        return super.isSignatureActivityLocked();
    }


    // region Helper Methods- private - NO LISTENER INFLUENCE
    private void setupNavigation() {
        final MainNavigation mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
        mainNavigation.setTitle(getString(R.string.welcome_screen_title));
        mainNavigation.showTitleOnly();
    }

    private void setupViews() {
        final iM3Button btnAllowPermission = (iM3Button) findViewById(R.id.btn_welcome_screen_allow_permission);
        btnAllowPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isClickAllowed gates the button; a user press requests permissions with true,
                // while the automatic re-requests pass false.
                if (isClickAllowed()) {
                    requestAndroidPermissions(true);
                }
            }
        });
        final iM3TextView txtInstruction = (iM3TextView) findViewById(R.id.txt_welcome_screen_instruction);
        txtInstruction.setText(buildInstructionText());
    }

    // endregion


    // region Helper Methods- public or protected - LISTENER INFLUENCE

    @Override
    protected void onPermissionsGranted() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onPermissionsDenied() {
        if (app.isEnabled()) {
            requestAndroidPermissions(false);
        } else {
            // The request is postponed until the next onResume instead of being made now.
            pendingPermissionCheck = true;
        }
    }

    // endregion

    private SpannableString buildInstructionText() {
        final String prefix = getString(R.string.welcome_screen_instruction_press);
        // The bold part is the permission button's label in upper case.
        final String bold = getString(R.string.welcome_screen_allow_permissions).toUpperCase();
        final String suffix = getString(R.string.welcome_screen_instruction_to_setup);
        final StringBuilder combined = new StringBuilder();
        combined.append(prefix).append(bold).append(suffix);
        final SpannableString spanText = new SpannableString(combined);
        final FontSpan boldFontSpan = new FontSpan(FontSpan.loadBoldTypeface(this));
        // Bolds only the middle segment: with a prefix of length 6 and a bold part of length 5 the
        // span covers indices 6 to 11, end exclusive, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge unbolded.
        spanText.setSpan(boldFontSpan, prefix.length(), prefix.length() + bold.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }
}
