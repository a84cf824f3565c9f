/*
 * Runs gift card management the way a user does: opening Gift Cards from home, typing a card
 * number, then checking a balance, deactivating or replacing the card. The checks are made against
 * the test back end's kept requests and against toasts. The dialog helper waits until a tagged
 * dialog fragment is actually showing. The screenshot helper draws a dialog's window into a PNG
 * under target. checkBalance combines typing, waiting, screenshots and Done into one step, which
 * the activation test also reuses. Each test builds its own JobRun so that kept requests and the
 * card's state start fresh.
 */
package com.selbetia.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import android.support.v4.app.DialogFragment;

import com.selbetia.pos.JobRun;
import com.selbetia.pos.ui.dialog.GiftCardDeactivateDialog;
import com.selbetia.pos.ui.dialog.GiftCardDialog;
import com.selbetia.pos.constants.enums.LaunchButton;
import com.tmobile.pospro.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Gift card management as a user runs it: home → Gift Cards, a card number typed on the screen, then balance,
 * deactivate or replace against the back-end stand-in (data src/test/resources/jobdata/giftcards-register.json: card
 * 6035710000000012 holds $25.00).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class GiftCardManagementJobTest {

    private JobRun run;

    @Before
    public void startBackend() throws Exception {
        run = new JobRun("src/test/resources/jobdata/giftcards-register.json");
    }

    @After
    public void stopBackend() {
        run.stop();
    }

    /** Home → Gift Cards. */
    private GiftCardManagementActivity openGiftCards(String prefix) throws Exception {
        // Signs in under the given prefix, which also names the screenshots.
        LaunchActivity home = run.signIn(prefix);
        RecyclerView buttons = home.findViewById(R.id.grid_launch_buttons);
        View giftCards = null;
        // Only the grid items RecyclerView has laid out are searched. If several labels match, the
        // last one wins, and its container is what gets tapped.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            TextView label = buttons.getChildAt(i).findViewById(R.id.label);
            if (label.getText().toString().equals(home.getString(LaunchButton.GiftCards.labelResource))) {
                giftCards = buttons.getChildAt(i).findViewById(R.id.container);
            }
        }
        assertNotNull("home shows Gift Cards", giftCards);
        JobRun.click(giftCards);
        GiftCardManagementActivity screen = JobRun.open(GiftCardManagementActivity.class, JobRun.awaitStart(home, GiftCardManagementActivity.class));
        JobRun.screenshot(screen, prefix + "-5-gift-cards");
        return screen;
    }

    /** The dialog fragment the screen shows under its tag, once its view is up. */
    private static DialogFragment dialog(GiftCardManagementActivity screen, String tag) throws InterruptedException {
        // All three conditions are needed: the fragment can exist before its dialog is created,
        // and a created dialog may not be showing yet. Each condition looks the fragment up again
        // by its tag.
        JobRun.await("the dialog " + tag, () -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null
                && ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().isShowing());
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Writes a dialog as a user sees it to target/NAME.png. */
    static void screenshot(DialogFragment dialog, String name) throws Exception {
        // Idling first lets pending layout finish, so the decor view has real sizes.
        JobRun.idle();
        View root = dialog.getDialog().getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a window not yet measured is drawn as at
        // least 1 × 1 instead of throwing.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream needs the target directory to exist already, and it overwrites an
        // earlier shot with the same name.
        try (OutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // PNG is lossless, so the quality of 100 has no effect; the assertion fails the test
            // if encoding fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }

    /** Types a card number, taps Check Balance and reads the balance the dialog shows (then taps Done). */
    static String checkBalance(GiftCardManagementActivity screen, String number, String shot) throws Exception {
        ((TextView) screen.findViewById(R.id.gift_card_number)).setText(number);
        JobRun.click(screen.findViewById(R.id.btn_check_balance));
        DialogFragment balance = dialog(screen, GiftCardDialog.TAG);
        View done = balance.getView().findViewById(R.id.btn_done);
        // The dialog is up before the balance arrives, and Done becomes visible only once it has,
        // so waiting on Done is waiting on the answer.
        JobRun.await("the balance", () -> done.getVisibility() == View.VISIBLE);
        JobRun.screenshot(screen, shot);
        screenshot(balance, shot + "-dialog");
        String shown = ((TextView) balance.getView().findViewById(R.id.current_balance_value)).getText().toString();
        // Done is tapped last, so the caller is back on the management screen and can type the
        // next number.
        JobRun.click(done);
        return shown;
    }

    @Test
    public void checkBalanceOnceWithoutANumberThenWithOne() throws Exception {
        GiftCardManagementActivity screen = openGiftCards("giftcard-balance");
        JobRun.click(screen.findViewById(R.id.btn_check_balance));
        // Without a number the only response is a toast, and the assertNull below shows that no
        // balance dialog was opened.
        assertEquals(screen.getString(R.string.gift_card_management_enter_card_number), ShadowToast.getTextOfLatestToast());
        assertNull("no balance dialog without a number", screen.getSupportFragmentManager().findFragmentByTag(GiftCardDialog.TAG));

        assertEquals("$25.00", checkBalance(screen, "6035710000000012", "giftcard-balance-6-balance"));
    }

    @Test
    public void deactivateACard() throws Exception {
        GiftCardManagementActivity screen = openGiftCards("giftcard-deactivate");
        ((TextView) screen.findViewById(R.id.gift_card_number)).setText("6035710000000012");
        JobRun.click(screen.findViewById(R.id.btn_deactivate));
        DialogFragment question = dialog(screen, GiftCardDeactivateDialog.TAG);
        JobRun.screenshot(screen, "giftcard-deactivate-6-question");
        screenshot(question, "giftcard-deactivate-6-question-dialog");
        assertTrue(JobRun.shown(screen), JobRun.shown(screen).contains(screen.getString(R.string.gift_card_deactivate_question)));
        JobRun.click(question.getView().findViewById(R.id.btn_yes));
        // The deactivation reports only through a toast, so the test waits for that exact text
        // before reading the kept request.
        JobRun.await("the deactivation", () -> screen.getString(R.string.gift_card_management_deactivate_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("6035710000000012", run.backend.getKept("v3/gateway/giftcard-deactivate").get(0).getAsJsonObject().get("CardNumber").getAsString());

        // The deactivated card has no balance to check any more.
        ((TextView) screen.findViewById(R.id.gift_card_number)).setText("6035710000000012");
        JobRun.click(screen.findViewById(R.id.btn_check_balance));
        // The second balance check ends in the general_alert dialog rather than the balance
        // dialog.
        screenshot(dialog(screen, "general_alert"), "giftcard-deactivate-7-declined");
        assertTrue(JobRun.shown(screen), JobRun.shown(screen).contains("not active"));
    }

    @Test
    public void replaceACardAndItsBalanceMoves() throws Exception {
        GiftCardManagementActivity screen = openGiftCards("giftcard-replace");
        ((TextView) screen.findViewById(R.id.gift_card_number)).setText("6035710000000012");
        JobRun.click(screen.findViewById(R.id.btn_replace_card));
        // Replace starts its screen for a result, so it is opened by hand from the recorded intent
        // after its class name is checked.
        ShadowActivity.IntentForResult forReplace = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(GiftCardManagementReplaceActivity.class.getName(), forReplace.intent.getComponent().getClassName());
        GiftCardManagementReplaceActivity replace = JobRun.open(GiftCardManagementReplaceActivity.class, forReplace.intent);
        TextView oldBalance = replace.findViewById(R.id.old_card_balance);
        // The old card's balance is filled in after a request, and the field is only visible once
        // it has been loaded.
        JobRun.await("the old card's balance", () -> oldBalance.getVisibility() == View.VISIBLE);
        assertEquals("$25.00", oldBalance.getText().toString());
        ((TextView) replace.findViewById(R.id.gift_card_number)).setText("6035710000000038");
        JobRun.screenshot(replace, "giftcard-replace-6-replace");
        JobRun.click(replace.findViewById(R.id.btn_replace));
        JobRun.await("the replacement", replace::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(replace).getResultCode());
        // The management screen shows the success toast only after the replace screen's RESULT_OK
        // is handed back to it.
        shadowOf(screen).receiveResult(forReplace.intent, Activity.RESULT_OK, shadowOf(replace).getResultIntent());
        assertEquals(screen.getString(R.string.gift_card_management_replace_card_success), ShadowToast.getTextOfLatestToast());

        assertEquals("the new card holds the old card's balance", "$25.00", checkBalance(screen, "6035710000000038", "giftcard-replace-7-new-balance"));
    }
}
