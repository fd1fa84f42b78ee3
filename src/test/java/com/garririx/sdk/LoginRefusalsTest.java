/*
 * Drives refusals on the login form after a first login. An empty name and a wrong password each
 * bring a toast, and picking the saved account from the drop-down then leaves the password empty.
 * After a correct login, the server's password for the user is changed, so JniLogin's automatic
 * attempt is refused and the form reopens with the name kept and the password empty.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.ViewGroup;

import com.belsano.manifest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Refusals of logging in: empty name and wrong password (saved password dropped); a refused auto-login (406). */
@RunWith(RobolectricTestRunner.class)
public class LoginRefusalsTest {

    @Test
    public void refusalsShowTheServersMessageAndDropTheSavedPassword() {
        Game.server.reset();
        Game.loggedIn("ann", "pw1");
        Dialog login = Game.switchAccount();
        Game.type(login, R.id.username, "");
        assertEquals("用户名不能为空", Game.toastAfter(() -> Game.click(login, R.id.loginBtn)));
        Game.type(login, R.id.username, "ann");
        Game.type(login, R.id.password, "bad");
        assertEquals("用户名或密码错误", Game.toastAfter(() -> Game.click(login, R.id.loginBtn)));
        // The more-users button opens the saved-account list; the first child view of that list's
        // first row is clicked to pick the account.
        Game.click(login, R.id.moreUserBtn);
        ((ViewGroup) ((ViewGroup) login.findViewById(R.id.moreUserLayout)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals("", Game.text(login, R.id.password));

        Game.type(login, R.id.password, "pw1");
        Game.click(login, R.id.loginBtn);
        // Two login events: one from loggedIn and one from this login.
        Game.await("logged in again", () -> Game.server.events("/belsano/user-login").size() == 2);
        Game.server.reset();
        Game.server.addUser("ann", "pw2"); // changed elsewhere
        // The saved password is now wrong, so JniLogin's automatic attempt is refused with the
        // same toast.
        assertEquals("用户名或密码错误", Game.toastAfter(MQHelper::JniLogin));
        Dialog form = Game.awaitDialogWith(R.id.loginBtn);
        assertEquals("ann", Game.text(form, R.id.username));
        assertEquals("", Game.text(form, R.id.password));
    }
}
