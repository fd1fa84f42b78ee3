/*
 * Follows unpaid payments to the failure screen shown inside the picker. The first submit uses the
 * default method and its page is followed without markPaid, which gives "充值失败" and a "切换支付方式"
 * button that brings the method list back. The WeChat submit then fails too, and its finish close
 * logs "Game:支付失败" and hides the picker. A last WeChat order, opened before Game.server.reset,
 * fails as well.
 */
package com.garririx.sdk;

import static com.garririx.sdk.RechargeTest.followPayPage;
import static com.garririx.sdk.RechargeTest.radio;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.ListView;

import com.belsano.manifest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unpaid Alipay and WeChat pages, and a failed WeChat order, show the failure screen; switching methods; closing it reports 301. */
@RunWith(RobolectricTestRunner.class)
public class RechargeFailedTest {

    @Test
    public void unpaidPagesFailThenSwitchToWeChatOrCloseWithFailure() throws Exception {
        Game.server.reset();
        Game.withRole();
        Dialog picker = RechargeTest.recharge("cp-2");
        Game.click(picker, R.id.nbpay_submit);
        followPayPage();
        assertEquals("充值失败", Game.text(picker, R.id.nbpay_finish_title));
        assertEquals("切换支付方式", Game.text(picker, R.id.nbpay_finish_btn));
        Game.click(picker, R.id.nbpay_finish_btn);
        ListView methods = picker.findViewById(R.id.pay_method);
        // radio and performItemClick need both row views laid out, so the count of 2 is awaited
        // first.
        Game.await("the picker is back", () -> methods.getChildCount() == 2);
        methods.performItemClick(null, 1, 1);
        Game.await("the check moves to WeChat", () -> radio(methods, 1).isChecked() && !radio(methods, 0).isChecked());

        Game.click(picker, R.id.nbpay_submit);
        followPayPage();
        // The WeChat order-info request must carry the sdk order id Game.server issued last.
        assertEquals(Game.server.lastOrderId(), Game.server.requests("/pf/weixin/order-info").get(0).get("sdk_order_id"));
        assertEquals("充值失败", Game.text(picker, R.id.nbpay_finish_title));
        Game.click(picker, R.id.nbpay_finish_close);
        Game.await("Entity hears 301", () -> Game.entityLogged("Game:支付失败"));
        assertFalse(picker.isShowing());

        // a WeChat order that the server no longer knows shows the failure screen too
        Dialog second = RechargeTest.recharge("cp-3");
        Game.server.reset();
        ListView secondMethods = second.findViewById(R.id.pay_method);
        secondMethods.performItemClick(null, 1, 1);
        Game.await("the check moves to WeChat", () -> radio(secondMethods, 1).isChecked());
        Game.click(second, R.id.nbpay_submit);
        // findViewById gives null until the failure screen is in the picker, so the title is
        // polled for rather than read at once.
        Game.await("the failure screen", () -> second.findViewById(R.id.nbpay_finish_title) != null);
        assertEquals("充值失败", Game.text(second, R.id.nbpay_finish_title));
    }
}
