/*
 * Checks MainActivity's login screen as it opens: the form is visible, the progress bar is not,
 * "Log in" is shown and the login button uses the bundled font. The toggle test switches the
 * language through the confirmation dialog. It then checks that the choice is saved in preferences
 * and applied to the resources, that the icon changes and that the screen restarts itself.
 */
package com.selsato.tvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class LoginScreenTest extends AppTest {

    @Test
    public void loginScreenOpensWithItsViewsAndFont() {
        MainActivity activity = start(MainActivity.class, intent(MainActivity.class));
        Button login = activity.findViewById(R.id.button11);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginlayout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar2).getVisibility());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Log in"));
        // assertSame relies on TypefaceUtils.load handing back the same cached Typeface for the
        // same asset path.
        assertSame(TypefaceUtils.load(activity.getAssets(), "fonts/6635_sukhumvitset_medium_webfont.ttf"), login.getTypeface());
    }

    @Test
    public void languageToggleSavesAndSwitches() {
        MainActivity activity = start(MainActivity.class, intent(MainActivity.class));
        String before = MainActivity.lang;
        // The expected language is the opposite of the current one, so the test holds from either
        // start.
        String after = before.equals("th") ? "en" : "th";
        activity.findViewById(R.id.icoLang).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);

        assertEquals(after, MainActivity.lang);
        assertEquals(after, activity.getSharedPreferences("ihdfiveUserInfo", 0).getString("languagesaved", ""));
        assertEquals(after, activity.getResources().getConfiguration().locale.getLanguage());
        int icon = after.equals("th") ? R.drawable.lang_th_hilight : R.drawable.lang_en_hilight;
        assertEquals(icon, shadowOf(((ImageView) activity.findViewById(R.id.icoLang)).getDrawable()).getCreatedFromResId());
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
