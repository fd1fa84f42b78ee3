/*
 * Seeds account ann with password pw1 through Game.loggedIn, then calls JniLogin and expects the
 * dialog with a switchUsername view, which shows ann, to log in by itself.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.belsano.manifest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JniLogin with a saved account logs it in through the auto-login dialog. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @Test
    public void autoLoginLogsTheLastAccountIn() {
        Game.server.reset();
        Game.loggedIn("ann", "pw1");
        MQHelper.JniLogin();
        Dialog auto = Game.awaitDialogWith(R.id.switchUsername);
        assertEquals("ann", Game.text(auto, R.id.username));
        // After reset the server must count two user-login events, and the second passport login
        // request must carry the saved password.
        Game.await("second game login", () -> Game.server.events("/belsano/user-login").size() == 2);
        assertEquals("pw1", Game.server.requests("/passport/user/login").get(1).get("password"));
        // Passport.loginSuccess closes the current dialog, so the auto-login dialog is gone
        // afterwards.
        assertFalse(auto.isShowing());
    }
}
