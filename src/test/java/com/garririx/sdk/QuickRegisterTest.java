/*
 * Runs the quick-register path end to end. From the login dialog qregBtn is clicked, and once
 * Game.entityLogged reports "登录成功" a second JniLogin must open the switch dialog holding a
 * generated name of "u" and six digits, while Game.server counts two "/belsano/user-login" events.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertTrue;

import com.belsano.manifest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "一键注册" gets an account from the server, saves it and logs it in. */
@RunWith(RobolectricTestRunner.class)
public class QuickRegisterTest {

    @Test
    public void quickRegisterSavesAndLogsIn() {
        Game.server.reset();
        Game.started();
        MQHelper.JniLogin();
        Game.click(Game.awaitDialogWith(R.id.loginBtn), R.id.qregBtn);
        Game.await("Entity hears 200", () -> Game.entityLogged("登录成功"));
        MQHelper.JniLogin();
        assertTrue(Game.text(Game.awaitDialogWith(R.id.switchUsername), R.id.username).matches("u[0-9]{6}"));
        Game.await("saved account logged in", () -> Game.server.events("/belsano/user-login").size() == 2);
    }
}
