/*
 * Checks which recharge requests reach Game.server and what closing the pay screens reports.
 * Closing the pay WebView must leave the picker up with no failure log, and only closing the
 * picker logs "Game:支付失败". The final list of "/pay/order" requests proves which JniRecharge calls
 * made an order.
 */
package com.garririx.sdk;

import static com.garririx.sdk.RechargeTest.order;
import static com.garririx.sdk.RechargeTest.recharge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.belsano.manifest.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recharges before the role or while one is open are ignored; the pay page's close keeps the picker, its close reports 301. */
@RunWith(RobolectricTestRunner.class)
public class RechargeClosedTest {

    @Test
    public void closingReportsFailureAndRechargesBeforeRoleOrWhileOpenAreIgnored() {
        Game.server.reset();
        Game.loggedIn("payer", "pw123456");
        // Sent before Game.reportRole; the final assertion shows it made no order.
        MQHelper.JniRecharge(order("cp-norole"));
        Game.reportRole();
        Dialog picker = recharge("cp-a");
        MQHelper.JniRecharge(order("cp-b"));
        Game.click(picker, R.id.nbpay_submit);
        Dialog page = Game.awaitDialogWith(R.id.nbpay_webview);
        Game.click(page, R.id.nbpay_webview_close);
        assertFalse(page.isShowing());
        assertTrue(picker.isShowing());
        assertFalse(Game.entityLogged("Game:支付失败"));
        Game.click(picker, R.id.nbpay_close);
        Game.await("Entity hears 301", () -> Game.entityLogged("Game:支付失败"));

        // Once the picker is closed, a new recharge opens one again, so the block on "cp-b" held
        // only while a picker was open.
        Game.click(recharge("cp-c"), R.id.nbpay_close);
        assertEquals(List.of("cp-a", "cp-c"),
                Game.server.requests("/pay/order").stream().map(o -> o.get("cp_order_id")).toList());
    }
}
