/*
 * Builds the payment-method picker from the server order data in mSdkPayInfo and keeps it in one
 * full-screen dialog, which start creates on its first run and refills on later runs. start
 * filters the "pay" list down to the supported methods and stores them in mPayMethods, which both
 * the list adapter and the submit handler read; the adapter's currChecked tracks the selected row.
 * alipay and weixin are handed to NBPayAli and NBPayWx along with an internal callback. That
 * callback swaps the dialog content to a success or failure screen, and the failure screen can
 * call start again so the player can pick another method.
 */
package com.belsano.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBUtils;
import com.belsano.manifest.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Payment-method picker shown in a full-screen dialog. It reports to mBelsaNoResult with 302 (pay
 * through the channel), 304 (success), 305 (failure screen closed) and 306 (picker closed).
 */
@SuppressLint("InflateParams")
class NBPay {
    private final String TAG = "NBPay";
    /**
     * Static, so each new NBPay replaces the activity that every instance uses to inflate views
     * and build the dialog.
     */
    private static Activity sContext = null;

    private JSONObject mSdkPayInfo = null;
    private NBPayInfo mPayInfo = null;
    private NBResult mBelsaNoResult = null;
    private Dialog mPayDialog = null;
    /**
     * Only these method keys from the server list are shown, and each one needs a matching
     * pay_icon_<method> drawable.
     */
    private Set<String> mSupportAllPayMethodNames = new HashSet<String>(Arrays.asList("pf", "alipay", "weixin"));
    /**
     * Holds one map per shown method, with the keys method, name, intro, img (a drawable id) and
     * checked (a Boolean).
     */
    private List<Map<String, Object>> mPayMethods = new ArrayList<Map<String, Object>>();

    protected NBPay(Activity sContext, NBPayInfo payInfo, JSONObject sdkPayInfo, NBResult belsaNoResult) {
        NBPay.sContext = sContext;
        this.mPayInfo = payInfo;
        this.mSdkPayInfo = sdkPayInfo;
        this.mBelsaNoResult = belsaNoResult;
    }

    /**
     * Can run more than once on the same instance. Each run rebuilds mPayMethods and a fresh
     * layout, and puts the layout into the existing dialog if there is one. mSdkPayInfo must hold
     * a "pay" array; the other fields read here are sdk_order_amount, sdk_order_id and
     * pf_goods_id.
     */
    protected void start() {
        NBUtils.log(TAG, "NBPay开始");
        JSONArray payMethods = mSdkPayInfo.optJSONArray("pay");

        // 清空支付选项，并将支持的支付方式都装在mPayMethods
        mPayMethods.clear();
        for (int i = 0; i < payMethods.length(); i++) {
            try {
                JSONObject payMethod = payMethods.optJSONObject(i);
                String m = payMethod.optString("method");
                if (mSupportAllPayMethodNames.contains(m)) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("method", m);
                    map.put("name", payMethod.optString("name"));
                    map.put("intro", payMethod.optString("intro"));
                    // The icon id is found by reflection on R.drawable; for example, method
                    // "alipay" needs a field named pay_icon_alipay. A missing field throws, and
                    // the catch skips this entry, as it does for a null array element.
                    map.put("img", R.drawable.class.getField("pay_icon_" + m).getInt(new R.drawable()));
                    // Only the first accepted entry starts checked. Rejected entries do not count,
                    // because the test is on the size of mPayMethods.
                    map.put("checked", mPayMethods.size() == 0);
                    mPayMethods.add(map);
                }
            } catch (Exception e) {
                NBUtils.log(TAG, "支付配置错误，忽略此支付项:" + i);
                e.printStackTrace();
            }
        }

        // 封装NB支付回调
        final NBResult nbpayResult = new NBResult() {
            @Override
            public void onResult(int ResultCode, Map<String, String> params) {
                switch (ResultCode) {
                    case 304:
                        showNBPaySuccess(params);
                        break;
                    case 306:
                        break;
                    default:
                        showNBPayFailed(params);
                        break;
                }
            }
        };

        final View payLayout = LayoutInflater.from(sContext).inflate(R.layout.nbpay, null);
        ((TextView) payLayout.findViewById(R.id.nbpay_goods_name)).setText(mPayInfo.getGoodsName());
        ((TextView) payLayout.findViewById(R.id.nbpay_amount)).setText(String.format("%.2f", mSdkPayInfo.optInt("sdk_order_amount") / 100.00) + "元");

        ListView lv_payMethods = (ListView) payLayout.findViewById(R.id.pay_method);
        final PayAdapter adapter = new PayAdapter(sContext);
        lv_payMethods.setAdapter(adapter);
        lv_payMethods.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_payMethods.setDivider(new ColorDrawable(Color.GRAY));
        lv_payMethods.setDividerHeight(1);

        // 重新计算高度，以调整dialog高度并正确显示
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, lv_payMethods);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = lv_payMethods.getLayoutParams();
        params.height = totalHeight + (lv_payMethods.getDividerHeight() * (adapter.getCount() - 1));
        lv_payMethods.setLayoutParams(params);
        // Measuring called getView for every row, and getView records the checked row in
        // currChecked, so this line must come after the loop.
        lv_payMethods.setItemChecked(adapter.getCurrChecked(), true);

        lv_payMethods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps a single entry checked. notifyDataSetChanged makes getView run again, and
                // that is what moves currChecked to the clicked row that submit reads.
                for (int i = 0; i < mPayMethods.size(); i++) {
                    mPayMethods.get(i).put("checked", false);
                }
                mPayMethods.get(position).put("checked", true);
                adapter.notifyDataSetChanged();
            }
        });

        payLayout.findViewById(R.id.nbpay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the picker reports 306 with the order id, amount and goods id from
                // mSdkPayInfo. Dismissing also clears the paying flag through the dismiss
                // listener.
                mPayDialog.dismiss();

                Map<String, String> p = new HashMap<String, String>();
                p.put("sdkOrderId", mSdkPayInfo.optString("sdk_order_id"));
                p.put("sdkOrderAmount", mSdkPayInfo.optString("sdk_order_amount"));
                p.put("sdkGoodsId", mSdkPayInfo.optString("pf_goods_id"));
                mBelsaNoResult.onResult(306, p);
            }
        });

        payLayout.findViewById(R.id.nbpay_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no supported method, the internal callback gets 305 and therefore shows the
                // failure screen.
                if (mPayMethods.isEmpty()) {
                    nbpayResult.onResult(305, NBResult.DEFAULT_RESULT);
                    return;
                }
                String method = (String) mPayMethods.get(adapter.getCurrChecked()).get("method");
                NBUtils.log(TAG, "NBPay:选择支付方式：" + method);

                if (method.equals("alipay")) {
                    new NBPayAli(sContext).start(mPayInfo, mSdkPayInfo, nbpayResult);
                } else if (method.equals("weixin")) {
                    new NBPayWx(sContext).start(mPayInfo, mSdkPayInfo, nbpayResult);
                } else {
                    // Given the filter, this branch is the pf method: the dialog closes and 302 is
                    // reported so the channel handles the payment itself.
                    mPayDialog.dismiss();

                    Map<String, String> p = new HashMap<String, String>();
                    p.put("sdkOrderId", mSdkPayInfo.optString("sdk_order_id"));
                    p.put("sdkOrderAmount", mSdkPayInfo.optString("sdk_order_amount"));
                    p.put("sdkGoodsId", mSdkPayInfo.optString("pf_goods_id"));
                    mBelsaNoResult.onResult(302, p); // 使用渠道自己支付
                }
            }
        });

        // The dialog is built once per NBPay and sized to the full display. A repeated start, such
        // as one from the failure screen, only swaps the content of the dialog that is already
        // showing.
        if (mPayDialog == null) {
            DisplayMetrics dm = new DisplayMetrics();
            sContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

            mPayDialog = new Dialog(sContext, R.style.FullScreen);
            mPayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mPayDialog.setContentView(payLayout);
            mPayDialog.getWindow().setLayout(dm.widthPixels, dm.heightPixels);
            // Every way the dialog closes, including the close buttons on both finish screens,
            // passes through here and clears the paying flag on NB.
            mPayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    NB.getInstance().setPaying(false);
                }
            });
            mPayDialog.show();
        } else {
            mPayDialog.setContentView(payLayout);
        }

        // 向下滑一点，紧贴标题
        ((ScrollView) payLayout.findViewById(R.id.nbpay_scrollview)).smoothScrollTo(0, 20);
    }

    /**
     * Binds mPayMethods to pay_method rows and reuses inflated rows through a ViewHolder tag. As a
     * side effect, getView records the checked row in currChecked, so that value is only current
     * after the rows have been bound.
     */
    private class PayAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private int currChecked = 0;

        public PayAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mPayMethods.size();
        }

        public Object getItem(int position) {
            return mPayMethods.get(position);
        }

        public int getCurrChecked() {
            return this.currChecked;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.pay_method, null);
                holder.img = (ImageView) convertView.findViewById(R.id.pay_method_img);
                holder.name = (TextView) convertView.findViewById(R.id.pay_method_name);
                holder.intro = (TextView) convertView.findViewById(R.id.pay_method_intro);
                holder.radioBtn = (RadioButton) convertView.findViewById(R.id.pay_method_radio);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Boolean b = (Boolean) mPayMethods.get(position).get("checked");
            if (b) {
                currChecked = position;
            }

            holder.img.setImageResource((Integer) mPayMethods.get(position).get("img"));
            holder.name.setText((String) mPayMethods.get(position).get("name"));
            holder.intro.setText((String) mPayMethods.get(position).get("intro"));
            holder.radioBtn.setChecked(b);

            return convertView;
        }

        private final class ViewHolder {
            public ImageView img;
            public TextView name;
            public TextView intro;
            public RadioButton radioBtn;
        }
    }

    /**
     * Replaces the dialog content with the failure screen. Its close button reports 305 with the
     * order fields from mSdkPayInfo. Its main button calls start again, which rebuilds the picker
     * inside the same dialog.
     */
    private void showNBPayFailed(Map<String, String> p) {
        final View payFinishLayout = LayoutInflater.from(sContext).inflate(R.layout.nbpay_finish, null);

        payFinishLayout.findViewById(R.id.nbpay_finish_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayDialog.dismiss();

                Map<String, String> p = new HashMap<String, String>();
                p.put("sdkOrderId", mSdkPayInfo.optString("sdk_order_id"));
                p.put("sdkOrderAmount", mSdkPayInfo.optString("sdk_order_amount"));
                p.put("sdkGoodsId", mSdkPayInfo.optString("pf_goods_id"));
                mBelsaNoResult.onResult(305, p);
            }
        });

        ((ImageView) payFinishLayout.findViewById(R.id.nbpay_finish_icon)).setImageResource(R.drawable.icon_no);

        TextView title = ((TextView) payFinishLayout.findViewById(R.id.nbpay_finish_title));
        title.setText("充值失败");
        title.setTextColor(Color.RED);

        ((TextView) payFinishLayout.findViewById(R.id.nbpay_finish_intro)).setText("如支付平台已扣费，请勿重复发起支付");
        ((TextView) payFinishLayout.findViewById(R.id.nbpay_finish_extra)).setText("仍有问题，请联系客服");

        Button payAgain = ((Button) payFinishLayout.findViewById(R.id.nbpay_finish_btn));
        payAgain.setText("切换支付方式");
        payAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });

        mPayDialog.setContentView(payFinishLayout);
    }

    /**
     * Replaces the dialog content with the success screen and reports 304 to mBelsaNoResult
     * straight away, before the player closes it. Both of its buttons only dismiss, so no further
     * code is sent.
     */
    private void showNBPaySuccess(Map<String, String> p) {
        final View payFinishLayout = LayoutInflater.from(sContext).inflate(R.layout.nbpay_finish, null);

        payFinishLayout.findViewById(R.id.nbpay_finish_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayDialog.dismiss();
            }
        });
        ((ImageView) payFinishLayout.findViewById(R.id.nbpay_finish_icon)).setImageResource(R.drawable.icon_yes);

        TextView title = ((TextView) payFinishLayout.findViewById(R.id.nbpay_finish_title));
        title.setText("充值成功");
        title.setTextColor(Color.GREEN);

        ((TextView) payFinishLayout.findViewById(R.id.nbpay_finish_intro)).setText("如超过5分钟仍未到帐，请尝试重新登录游戏");

        Button backGame = ((Button) payFinishLayout.findViewById(R.id.nbpay_finish_btn));
        backGame.setText("返回游戏");
        backGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayDialog.dismiss();
            }
        });

        mPayDialog.setContentView(payFinishLayout);

        Map<String, String> newP = new HashMap<String, String>();
        newP.put("sdkOrderId", mSdkPayInfo.optString("sdk_order_id"));
        newP.put("sdkOrderAmount", mSdkPayInfo.optString("sdk_order_amount"));
        newP.put("sdkGoodsId", mSdkPayInfo.optString("pf_goods_id"));
        mBelsaNoResult.onResult(304, newP);
    }
}
