/*
 * Logs a user in through JniLogin and the login form, then checks what the game library was
 * handed. The NativeLoginEnd user JSON must carry the pf-prefixed uid and platform id, and with
 * the server answering pfid 998 the ManageCenter item reads back on the debug domain. It ends by
 * passing a map straight to the helper's loginEnd.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.belsano.manifest.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JniLogin, the login form, the game login, NativeLoginEnd and the ManageCenter switch by pfid. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginHandsTheGameItsUserAndTheDebugManageCenter() throws Exception {
        Game.server.reset();
        Game.server.pfid = "998";
        Game.started();
        // Items go in as key=value pairs separated by "|".
        MQHelper.NativeSetConfigItems("ManageCenter=https://rel.example/mc|ReleaseDomain=rel.example|DebugDomain=dbg.example");
        Game.server.addUser("ann", "pw1");
        MQHelper.JniLogin();
        Dialog login = Game.awaitDialogWith(R.id.loginBtn);
        assertEquals("v3.5.1", Game.text(login, R.id.version));
        // Despite the surrounding spaces and the capital, the login succeeds for the user added as
        // "ann".
        Game.type(login, R.id.username, " Ann ");
        Game.type(login, R.id.password, "pw1");
        Game.click(login, R.id.loginBtn);
        Game.await("NativeLoginEnd", () -> !Game.handed("NativeLoginEnd").isEmpty());
        JSONObject user = new JSONObject(Game.handed("NativeLoginEnd"));
        // The uid handed to the game is "pf" followed by the uid from the server's first
        // /user/login request.
        assertEquals("pf" + Game.server.requests("/user/login").get(0).get("uid"), user.getString("uid"));
        assertEquals("", user.getString("uname"));
        assertEquals("3004", user.getString("platformId"));
        // Read back after the login: the release domain in the URL has been replaced by the
        // DebugDomain value.
        assertEquals("https://dbg.example/mc", MQHelper.NativeGetConfigItem("ManageCenter"));

        // a user handed on as a map keeps its entries
        IBase.getInstance().getMQHelper().loginEnd(new HashMap<>(Map.of("uid", "u1")));
        Game.await("the map's user", () -> Game.handed("NativeLoginEnd").equals("{\"uid\":\"u1\"}"));
    }
}
