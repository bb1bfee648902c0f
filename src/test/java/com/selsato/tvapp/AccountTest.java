/*
 * Runs the account screens under Robolectric with AppTest's helpers. One test walks points, a
 * package purchase, two payments and the history list for a new user. Another changes the password
 * and the PIN and checks both through the API, and a third enters the PIN by button and by key
 * events. Background answers are awaited with waitFor, and screens the activity starts are
 * followed with nextStarted.
 */
package com.selsato.tvapp;

import static com.selsato.tvapp.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    @Test
    public void pointsPackagesPaymentsAndHistory() {
        String name = newUser();
        AccountActivity a = start(AccountActivity.class, intent(AccountActivity.class));
        // txtInfo0 fills in after a background load, so the test waits for it before reading
        // either text.
        waitFor(() -> text(a, R.id.txtInfo0).length() > 0);
        assertEquals("0 points", text(a, R.id.txtInfo));
        assertTrue(text(a, R.id.txtInfo0).startsWith("Account: " + name + "\nPoints: 0\nEverything (ALL): not subscribed\n"));
        // Each button must be shown whole: its visible rectangle on screen must match its full
        // size, so no button is clipped or off screen.
        for (int id : new int[]{R.id.btnPackage, R.id.btnPay, R.id.btnHistory, R.id.btnPass, R.id.btnPin}) {
            View button = a.findViewById(id);
            Rect shown = new Rect();
            assertTrue(button.getGlobalVisibleRect(shown) && shown.width() == button.getWidth() && shown.height() == button.getHeight());
        }

        ListView list = a.findViewById(R.id.list);
        a.findViewById(R.id.btnPackage).performClick();
        // The test picks item 1 of the package list and confirms the dialog. A user with 0 points
        // is refused, and the points read straight from the API must still be 0.
        list.performItemClick(null, 1, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Refused: billing is not available for Live TV (199 points)".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[0]", values(http(HomeActivity.apiEntryPointSub + "users/points/get/?user_loggedsession=" + HomeActivity.userSession), "money") + "");

        a.findViewById(R.id.btnPay).performClick();
        // Item 0 must start AccountPay in mode tm and item 1 in mode c. A rejected code shows the
        // error view and leaves the pay screen open.
        for (int i = 0; i < 2; i++) {
            list.performItemClick(null, i, 0);
            Intent started = nextStarted(a);
            assertEquals(i == 0 ? "tm" : "c", started.getStringExtra("mode"));
            AccountPay pay = start(AccountPay.class, started);
            ((EditText) pay.findViewById(R.id.editText5)).setText("12345");
            pay.findViewById(R.id.button2).performClick();
            waitFor(() -> pay.findViewById(R.id.txtErr).getVisibility() == View.VISIBLE);
            assertEquals("Refused: code 12345 was not accepted", text(pay, R.id.txtErr));
            assertFalse(pay.isFinishing());
        }

        a.findViewById(R.id.btnHistory).performClick();
        waitFor(() -> SettingsTest.rows(list).contains("Account registered"));
        // The pattern requires the three refusals in the reverse of the order they were made:
        // coupon, then the mode tm payment, then the package.
        assertTrue(SettingsTest.rows(list).matches("(?s).*Payment by coupon: Refused.*Payment by truemoney: Refused.*Package TV: Refused.*"));
    }

    /**
     * Fills the old, new and repeat fields, which the password and PIN screens share by id, clicks
     * and returns the error text at once. Errors that come back from the server arrive later and
     * need waitFor.
     */
    static String submit(Activity screen, String old, String new1, String new2) {
        ((EditText) screen.findViewById(R.id.txtPass1)).setText(old);
        ((EditText) screen.findViewById(R.id.txtPass2)).setText(new1);
        ((EditText) screen.findViewById(R.id.txtPass3)).setText(new2);
        screen.findViewById(R.id.button2).performClick();
        return text(screen, R.id.txtErr);
    }

    @Test
    public void passwordAndPinChange() {
        String name = newUser();
        AccountActivity a = start(AccountActivity.class, intent(AccountActivity.class));
        a.findViewById(R.id.btnPass).performClick();
        AccountPassActivity pass = start(AccountPassActivity.class, nextStarted(a));
        // A mismatch is caught on the screen itself, so its text is there at once without waiting.
        assertEquals("pass_not_match", submit(pass, "pass1234", "new12345", "new54321"));
        submit(pass, "wrong", "new12345", "new12345");
        waitFor(() -> text(pass, R.id.txtErr).equals("The old password is wrong"));
        submit(pass, "pass1234", "new12345", "new12345");
        waitFor(pass::isFinishing);
        // After the change, the old password must fail, with login giving "na", and the new one
        // must not.
        assertEquals("na", login(name, "pass1234"));
        assertNotEquals("na", login(name, "new12345"));

        a.findViewById(R.id.btnPin).performClick();
        AccountPinActivity pin = start(AccountPinActivity.class, nextStarted(a));
        assertEquals("pass_not_match", submit(pin, "0000", "4321", "4322"));
        submit(pin, "9999", "4321", "4321");
        waitFor(() -> text(pin, R.id.txtErr).equals("The old PIN is wrong"));
        submit(pin, "0000", "4321", "4321");
        waitFor(pin::isFinishing);
        String check = HomeActivity.apiEntryPoint + "user/pin/?user_loggedsession=" + HomeActivity.userSession + "&pin=";
        // The API check must give 1 for the new PIN and 0 for the old one, joined as "[1][0]".
        assertEquals("[1][0]", values(http(check + "4321"), "pinresult") + "" + values(http(check + "0000"), "pinresult"));
    }

    @Test
    public void pinByButtonOrKeys() {
        login();
        PinActivity p = start(PinActivity.class, intent(PinActivity.class, "from", "tv"));
        ((EditText) p.findViewById(R.id.editText)).setText("9099");
        p.findViewById(R.id.button2).performClick();
        waitFor(() -> p.findViewById(R.id.textView44).getVisibility() == View.VISIBLE);
        assertEquals("", text(p, R.id.editText));
        // The right PIN is typed digit by digit. The screen must stay open until the last digit,
        // then close by itself with private_enabled changed.
        for (char d : PIN.toCharArray()) {
            assertFalse(p.isFinishing());
            // KEYCODE_0 to KEYCODE_9 are consecutive, so KEYCODE_0 plus the digit's value gives
            // its key code, for example '7' gives KEYCODE_7.
            p.onKeyDown(KeyEvent.KEYCODE_0 + d - '0', new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + d - '0'));
        }
        assertEquals(PIN, text(p, R.id.editText));
        waitFor(p::isFinishing);
        assertEquals("maybetv", HomeActivity.private_enabled);
    }
}
