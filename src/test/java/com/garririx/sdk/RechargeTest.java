/*
 * Covers the main recharge path and holds the helpers the other recharge tests import. recharge
 * sends a JniRecharge built by order and waits for the dialog holding pay_method, and
 * followPayPage plays the user's part in the pay page. The test checks the picker's goods, price,
 * two methods and the order posted, then marks the order paid and expects "充值成功" and a success
 * log.
 */
package com.garririx.sdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belsano.manifest.R;

import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JniRecharge makes the order, the picker shows it, a paid Alipay page ends in success and 300. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @Test
    public void rechargeShowsPickerAndAPaidAlipayPageSucceeds() throws Exception {
        Game.server.reset();
        Game.withRole();
        Dialog picker = recharge("cp-1");
        assertEquals("60钻石", Game.text(picker, R.id.nbpay_goods_name));
        assertEquals("6.00元", Game.text(picker, R.id.nbpay_amount));
        ListView methods = picker.findViewById(R.id.pay_method);
        assertEquals(2, methods.getCount());
        assertEquals("微信支付", ((TextView) methods.getChildAt(1).findViewById(R.id.pay_method_name)).getText());
        assertTrue(radio(methods, 0).isChecked());
        Map<String, String> order = Game.server.requests("/pay/order").get(0);
        // The order's price 6 is posted as "600", a hundredfold scale; it is the same sum the
        // picker shows as "6.00元".
        assertEquals("600", order.get("order_amount"));
        assertEquals("p6", order.get("goods_id"));

        Game.click(picker, R.id.nbpay_submit);
        // Marked after the submit, which made the order Game.server reports as lastOrderId, and
        // before followPayPage, so the link leads to success.
        Game.server.markPaid(Game.server.lastOrderId());
        followPayPage();
        assertEquals("充值成功", Game.text(picker, R.id.nbpay_finish_title));
        Game.await("Entity hears 300", () -> Game.entityLogged("Game:支付成功:cp-1"));
    }

    /**
     * Only orderId varies: product "p6" at price 6, with buyNum 60 and presentNum 6.
     */
    static String order(String orderId) {
        return "{\"orderId\":\"" + orderId + "\",\"productId\":\"p6\",\"productName\":\"60钻石\","
                + "\"notifyUrl\":\"\",\"extData\":\"x\",\"buyNum\":60,\"presentNum\":6,\"price\":6}";
    }

    /** Sends the game's recharge and waits for the picker. */
    static Dialog recharge(String orderId) {
        MQHelper.JniRecharge(order(orderId));
        return Game.awaitDialogWith(R.id.pay_method);
    }

    /**
     * getChildAt indexes the list's laid-out child views, not adapter positions.
     */
    static RadioButton radio(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.pay_method_radio);
    }

    /** Fetches the page the pay WebView was given, as the WebView would, and hands its link to the client. */
    static void followPayPage() throws Exception {
        WebView web = Game.awaitDialogWith(R.id.nbpay_webview).findViewById(R.id.nbpay_webview);
        // Robolectric's WebView does not load pages, so the last loaded URL is fetched here and
        // read as UTF-8. The first href found is then passed to the client's
        // shouldOverrideUrlLoading.
        String page = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), UTF_8);
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(link.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
    }
}
