package com.garririx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's exit, through Entity and the SDK, back to the game library. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void destroyExitsTheGame() {
        Game.server.reset();
        MQActivity game = Game.started();
        MQHelper.JniDestroy();
        Game.await("Entity hears 500", () -> Game.entityLogged("Game:退出游戏"));
        assertEquals("1", Game.handed("NativeDestroy"));
        assertTrue(game.isFinishing());
    }
}
