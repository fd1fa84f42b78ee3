/*
 * Drives the change-password dialog end to end: after a login, it opens the edit dialog from the
 * login form and checks that it is prefilled. It then submits a new password, expects a success
 * toast and a return to the login form holding the new password, and logs in again with it.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.belsano.manifest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "修改密码" changes the password, saves it and goes back to the login form. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Test
    public void changePasswordSavesItAndLogsInWithIt() {
        Game.server.reset();
        Game.loggedIn("ann", "pw1");
        // switchAccount returns the login form, and its edit button opens a dialog prefilled with
        // the saved name and password.
        Game.click(Game.switchAccount(), R.id.editPwdBtn);
        Dialog edit = Game.awaitDialogWith(R.id.password_old);
        assertEquals("ann", Game.text(edit, R.id.username));
        assertEquals("pw1", Game.text(edit, R.id.password_old));
        Game.type(edit, R.id.password, "pw2");
        Game.type(edit, R.id.password_repeat, "pw2");
        assertEquals("密码修改成功", Game.toastAfter(() -> Game.click(edit, R.id.editPwdBtn)));
        Dialog login = Game.awaitDialogWith(R.id.loginBtn);
        assertEquals("pw2", Game.text(login, R.id.password));
        Game.click(login, R.id.loginBtn);
        // Two login events are expected, since the reset above cleared the earlier ones: the first
        // comes from loggedIn and the second from this login with the new password.
        Game.await("logged in again", () -> Game.server.events("/belsano/user-login").size() == 2);
    }
}
