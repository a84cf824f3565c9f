/*
 * Opens EnterPhoneNumberActivity for loyalty after a sign-in and checks that its message survives
 * a recreation of the activity. Each test gets its own JobRun, which serves
 * stubs/backend/data.json and is stopped afterwards; the fixed landscape qualifiers and native
 * graphics give the layout a large screen to draw on.
 */
package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.constants.enums.PhoneNumberAction;
import com.tmobile.pospro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The loyalty phone number screen, opened as the register opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class EnterPhoneNumberJobTest {

    private JobRun run;

    @Before
    public void startBackend() throws Exception {
        run = new JobRun("stubs/backend/data.json");
    }

    @After
    public void stopBackend() {
        run.stop();
    }

    @Test
    public void theLoyaltyScreenKeepsItsMessageWhenRecreated() throws Exception {
        // Signing in first puts the app in the state it is in when the register opens this screen.
        LaunchActivity home = run.signIn("phone");
        // The action's key in the extras is what picks the loyalty message checked below; the
        // calling class is passed as the register passes it.
        Intent intent = new Intent(home, EnterPhoneNumberActivity.class)
                .putExtra("enter_phone_number_action", PhoneNumberAction.Loyalty.key)
                .putExtra("loyalty_calling_class", RegisterMainActivity.class.getName());
        ActivityController<EnterPhoneNumberActivity> controller = Robolectric.buildActivity(EnterPhoneNumberActivity.class, intent).setup();
        // As on a turn of the device: the screen is made again from its saved state.
        controller.recreate();
        EnterPhoneNumberActivity phone = controller.get();
        assertEquals(phone.getString(R.string.enter_phone_number_loyalty_message),
                ((TextView) phone.findViewById(R.id.message)).getText().toString());
    }
}
