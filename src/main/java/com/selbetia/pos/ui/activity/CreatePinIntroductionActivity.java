/*
 * Introduces PIN setup during onboarding and lets the user either skip it or open
 * CreatePinActivity in the Onboarding flow. Whenever the user already has a stored code, on resume
 * or on continue, it goes straight to system setup instead. Hardware keys are mapped onto the two
 * buttons, and any result from the pin screen is passed up before this screen closes.
 */
package com.selbetia.pos.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetia.pos.AppConfig;
import com.selbetia.pos.constants.AppConstants;
import com.selbetia.pos.constants.enums.SetupFlowType;
import com.selbetia.pos.receipt.AnalyticsTracker;
import com.selbetia.pos.receipt.AuthSettings;
import com.selbetia.pos.receipt.KeyEventHandler;
import com.selbetia.pos.receipt.UserHelper;
import com.selbetia.pos.library.utils.PosLogger;
import com.selbetia.pos.ui.views.MainNavigation;
import com.tmobile.pospro.R;

public class CreatePinIntroductionActivity extends OnboardingActivity implements View.OnClickListener {
    public static final String TAG = CreatePinIntroductionActivity.class.getName();

    private TextView btnContinue;
    private TextView btnSkip;
    private ImageView imgPinIntroduction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_pin_introduction_activity);

        if (AppConfig.runMode != AppConstants.Environment.Production) {
            findViewById(R.id.non_prod_warning).setVisibility(View.VISIBLE);
        }

        // Both lookups are cast to Button and stored as TextView. The image is a third tap target
        // that behaves exactly like continue.
        btnContinue = (Button) findViewById(R.id.btn_continue);
        btnSkip = (Button) findViewById(R.id.btn_skip);
        imgPinIntroduction = (ImageView) findViewById(R.id.img_pin_introduction);

        btnContinue.setOnClickListener(this);
        btnSkip.setOnClickListener(this);
        imgPinIntroduction.setOnClickListener(this);

        if (AuthSettings.isPaxA80Terminal()) {
            paxA80Terminal = true;
        }

        AnalyticsTracker.sendScreenView("Create Pin Introduction");

        MainNavigation mainNavigation = (MainNavigation) findViewById(R.id.main_navigation);
        if (mainNavigation == null) {
            PosLogger.logConfigWithTag(TAG, "onCreate: mainNavigation is NULL - this is a problem...HELP");
        } else {
            mainNavigation.setTitleText(getString(R.string.create_pin_title), true);
            mainNavigation.hideLogoutLink();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If user has created a pin, then continue onboarding
        if (!TextUtils.isEmpty(UserHelper.getUserCode(UserHelper.getUserId()))) {
            PosLogger.logConfigWithTag(TAG ,"User has a pin, starting on-boarding process");
            continueToSystemSetup();
        }
    }

    @Override
    protected void onConfigDbUpdated() {
        PosLogger.logConfigWithTag(TAG, "onConfigDbUpdated");
        updateSessionTimer();
    }


    @Override
    public void onKey2(KeyEvent keyEvent) {
        // KeyEventHandler reduces the event to an int code, and codes other than those listed do
        // nothing. performClick goes through onClick, so the isClickAllowed gate still applies to
        // keys.
        KeyEventHandler.handleKeyEvent(keyEvent, new KeyEventHandler.KeyListener() {
            @Override
            public void onKey(int keyCode) {
                // Key codes 13 and 14 skip, 15 continues.
                switch (keyCode) {
                    case 15:
                        if (btnContinue != null) {
                            btnContinue.performClick();
                        }
                        break;
                    case 13:
                    case 14:
                        if (btnSkip != null) {
                            btnSkip.performClick();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (isClickAllowed()) {
            if (v == btnSkip) {
                // The user may skip setting up a pin during onboarding.
                confirmSkipPin();
            } else if (v == btnContinue || v == imgPinIntroduction) {
                //-- check if user has already created pin,
                if (TextUtils.isEmpty(UserHelper.getUserCode(UserHelper.getUserId()))) {

                    Intent i = new Intent(this, CreatePinActivity.class);
                    i.putExtra("system_setup_flow_type", SetupFlowType.Onboarding);
                    startActivityForResult(i, 244);
                } else {
                    continueToSystemSetup();
                }
            }
        }
    }

    /**
     * Any result, whatever its request code, is passed up as this screen's result, and this screen
     * then closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        finish();
    }
}
