/*
 * Logs in ann, then bob through the switch-account dialog, and checks what the saved-account list
 * keeps. The form that switchAccount reopens shows the last used name. The moreUserBtn list has
 * bob first and ann second, and picking ann's row fills in both her name and her saved password.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belsano.manifest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "switch account", the list of saved accounts (last used first) and the password eye. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

    @Test
    public void switchAccountListAndEye() {
        Game.server.reset();
        Game.loggedIn("ann", "pw1");
        Game.server.addUser("bob", "pw2");
        Dialog login = Game.switchAccount();
        assertEquals("pw1", Game.text(login, R.id.password));
        Game.type(login, R.id.username, "bob");
        Game.type(login, R.id.password, "pw2");
        Game.click(login, R.id.loginBtn);
        Game.await("bob logged in", () -> Game.server.events("/belsano/user-login").size() == 2);
        Dialog form = Game.switchAccount();
        assertEquals("bob", Game.text(form, R.id.username));
        Game.click(form, R.id.moreUserBtn);
        // The rows sit one level down, inside the first child of moreUserLayout.
        ViewGroup rows = (ViewGroup) ((ViewGroup) form.findViewById(R.id.moreUserLayout)).getChildAt(0);
        assertEquals(2, rows.getChildCount());
        assertEquals("bob", ((TextView) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(1).performClick();
        assertEquals("ann", Game.text(form, R.id.username));
        assertEquals("pw1", Game.text(form, R.id.password));
        EditText password = form.findViewById(R.id.password);
        Game.click(form, R.id.pwdToggleBtn);
        // 145 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (0x90 = 144), so
        // the password is shown. 129 is 1 plus TYPE_TEXT_VARIATION_PASSWORD (128), so it is hidden
        // again.
        assertEquals(145, password.getInputType());
        Game.click(form, R.id.pwdToggleBtn);
        assertEquals(129, password.getInputType());
    }
}
