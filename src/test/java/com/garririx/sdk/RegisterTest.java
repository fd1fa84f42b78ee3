/*
 * Registers "cat" with matching passwords from the login dialog's regBtn and waits for "登录成功". A
 * second JniLogin must then show the switch dialog with "cat" filled in, and Game.server must hold
 * two "/belsano/user-login" events.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.belsano.manifest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "注册" in the login dialog registers an account, saves it and logs it in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registerSavesAndLogsIn() {
        Game.server.reset();
        Game.started();
        MQHelper.JniLogin();
        Game.click(Game.awaitDialogWith(R.id.loginBtn), R.id.regBtn);
        Dialog reg = Game.awaitDialogWith(R.id.password_repeat);
        Game.type(reg, R.id.username, "cat");
        Game.type(reg, R.id.password, "pw3");
        Game.type(reg, R.id.password_repeat, "pw3");
        Game.click(reg, R.id.regBtn);
        Game.await("Entity hears 200", () -> Game.entityLogged("登录成功"));
        // Called again after the login, JniLogin is expected to offer the saved account rather
        // than the empty form.
        MQHelper.JniLogin();
        assertEquals("cat", Game.text(Game.awaitDialogWith(R.id.switchUsername), R.id.username));
        Game.await("saved account logged in", () -> Game.server.events("/belsano/user-login").size() == 2);
    }
}
