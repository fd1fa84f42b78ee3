/*
 * Starts the game activity with Game.server set to pfid "998" and a notice, and follows start-up
 * until the initialized log. The splash must be gone once the notice alert appears. A JniLogin
 * asked for meanwhile must not lead to "初始化成功" yet. Only after the notice's negative button is
 * "初始化成功：998" logged, with one "/game/check" request and a device-start event naming game 10086
 * and the app's bundle id.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.DialogInterface;

import com.belsano.manifest.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandinServer;

/** SDK start-up from the game activity, through BELSANO and NB, to Entity's 100. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void startupReachesServerClosesSplashAndRunsAnEarlyLogin() {
        Game.server.reset();
        Game.server.pfid = "998";
        Game.server.notice = new StandinServer.Notice(1, "公告", "欢迎", "");
        Game.start();
        // The first dialog shown after Game.start is taken as the splash.
        Dialog splash = ShadowDialog.getShownDialogs().get(0);
        Game.await("the notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(splash.isShowing());
        MQHelper.JniLogin(); // asked before start-up ends: Entity keeps it until then
        Game.await("login kept", () -> !Game.entityLogged("初始化成功"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.await("Entity hears 100", () -> Game.entityLogged("初始化成功：998"));
        assertEquals(1, Game.server.requests("/game/check").size());
        Map<String, String> start = Game.server.events("/belsano/device-start").get(0);
        assertEquals("10086", start.get("game_id"));
        assertEquals("com.garririx.qyc.changmeng", start.get("bundle_id"));
        Game.awaitDialogWith(R.id.loginBtn); // the early login runs now
    }
}
