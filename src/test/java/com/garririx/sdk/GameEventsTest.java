/*
 * Logs a player in and fires the game's event and lifecycle calls on MQHelper in turn, then waits
 * for the game-online event to reach the server carrying game id 10086. Next it takes the activity
 * through a full lifecycle to destruction. A JniLogout after that point must be refused, because
 * destroying the activity forgets the login.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's events and the game activity's lifecycle, through Entity to the SDK. */
@RunWith(RobolectricTestRunner.class)
public class GameEventsTest {

    @Test
    public void eventsAndLifecycleReachTheSdkAndTheOnlineEventIsSent() {
        Game.server.reset();
        Game.loggedIn("player", "pw2");
        MQHelper.JniOnEnter("1.0&2", true, false);
        MQHelper.JniCheckUpdate();
        MQHelper.JniSdkModuleOpt(IBase.MODULE_USERCENTER);
        MQHelper.JniBackground();
        MQHelper.JniForeground();
        MQHelper.JniRechargeBegin();
        MQHelper.JniRecharegeEnd();
        MQHelper.JniOnExit();
        // Runs whatever the calls above posted to the main looper before the online event is
        // awaited.
        shadowOf(Looper.getMainLooper()).idle();
        Game.await("the online event", () -> !Game.server.events("/belsano/game-online").isEmpty());
        assertEquals("10086", Game.server.events("/belsano/game-online").get(0).get("game_id"));

        Game.controller.pause().stop().restart().resume().pause().stop().destroy();
        // No logout failure has been logged before destruction, so the one awaited below can only
        // come from the JniLogout that follows.
        assertFalse(Game.entityLogged("登出失败"));
        MQHelper.JniLogout(); // NB forgot the login when the activity was destroyed
        Game.await("Entity hears 401", () -> Game.entityLogged("Game:登出失败"));
    }
}
