/*
 * Calls MQUtils.getSdkOrder directly with a form body, a header and a callback. A ProgressDialog
 * must be showing right after the call and the callback must receive a string. The dialog must
 * then close, and Game.server must have seen the pf_uid and order_amount fields and the X-Token
 * header.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** An order request through MQUtils shows loading, posts, ends loading and hands back the answer. */
@RunWith(RobolectricTestRunner.class)
public class SdkOrderTest {

    @Test
    public void orderRequestIsPostedUnderLoadingAndAnswered() {
        Game.server.reset();
        MQActivity game = Game.started();
        AtomicReference<String> answer = new AtomicReference<>();
        IBase.getInstance().getMQUtils().getSdkOrder(game, "https://api.sdk-host.example/pay/order",
                "game_id=10086&pf_uid=pf1&order_amount=600", Map.of("X-Token", "t-1"), answer::set);
        // Taken right after the call, before any await lets the request finish, so this is the
        // dialog shown for the request.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        Game.await("the answer", () -> answer.get() != null);
        Game.await("loading ended", () -> !loading.isShowing());
        Map<String, String> sent = Game.server.requests("/pay/order").get(0);
        assertEquals("pf1|600|t-1", sent.get("pf_uid") + "|" + sent.get("order_amount") + "|"
                + Game.server.headers("/pay/order").get(0).getFirst("X-Token"));
        assertTrue(answer.get(), answer.get().contains("签名错误")); // unsigned: the server's refusal comes back
    }
}
