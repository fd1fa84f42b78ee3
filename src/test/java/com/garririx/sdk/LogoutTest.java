/*
 * Logs in, then logs out through JniLogout. The logout event must carry the pf-prefixed uid,
 * Entity must log success, and the game's NativeLogoutEnd item must be emptied. A second logout,
 * with nobody logged in, logs a failure.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsano.manifest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JniLogout sends the logout event and hands the game NativeLogoutEnd; nobody logged in: 401. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutReachesStatServerAndGame() {
        Game.server.reset();
        Game.loggedIn("ann", "pw1");
        MQHelper.NativeSetConfigItems("NativeLogoutEnd=not yet"); // the game library keeps calls and items alike
        MQHelper.JniLogout();
        // Because the item was seeded with text first, finding it empty shows that NativeLogoutEnd
        // was handed an empty value.
        Game.await("NativeLogoutEnd", () -> Game.handed("NativeLogoutEnd").isEmpty());
        Game.await("logout event", () -> Game.server.events("/belsano/user-logout").size() == 1);
        String pfUid = "pf" + Game.server.requests("/user/login").get(0).get("uid");
        assertEquals(pfUid, Game.server.events("/belsano/user-logout").get(0).get("pf_uid"));
        assertTrue(Game.entityLogged("登出成功:" + pfUid));
        MQHelper.JniLogout();
        Game.await("Entity hears 401", () -> Game.entityLogged("登出失败"));
    }
}
