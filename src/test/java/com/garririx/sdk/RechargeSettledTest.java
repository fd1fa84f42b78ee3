/*
 * Checks the two recharges that skip the pay page. With "pf" as the only method, submitting logs
 * "Game:支付成功:cp-pf" and hides the picker. With an empty method list, a JniRecharge logs success
 * without any picker being awaited.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.belsano.manifest.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The channel's own method "pf", and an order with no pay methods, are settled at once (300). */
@RunWith(RobolectricTestRunner.class)
public class RechargeSettledTest {

    @Test
    public void pfOrAnOrderWithoutPayMethodsIsSettledAtOnce() {
        Game.server.reset();
        Game.withRole();
        Game.server.payMethods = List.of(Map.of("method", "pf", "name", "平台币", "intro", ""));
        Dialog picker = RechargeTest.recharge("cp-pf");
        Game.click(picker, R.id.nbpay_submit);
        Game.await("Entity hears 300", () -> Game.entityLogged("Game:支付成功:cp-pf"));
        assertFalse(picker.isShowing());

        // Set before the next JniRecharge so that order is made with no methods at all.
        Game.server.payMethods = List.of();
        MQHelper.JniRecharge(RechargeTest.order("cp-free"));
        Game.await("Entity hears 300", () -> Game.entityLogged("Game:支付成功:cp-free"));
    }
}
