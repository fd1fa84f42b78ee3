/*
 * Runs a WeChat H5 payment in two steps: start posts the order to the server, and on success
 * webviewShow opens the returned data.pay_url in a full-screen WebView dialog. A loading indicator
 * covers the order request and is shown again for the page load. Results reach the caller through
 * one NBResult. A failed order request or a page address ending in the fail suffix reports 305,
 * the success suffix reports 304, and the close button reports 306. The dialog is stored in
 * mPayDialog and reused by later calls.
 */
package com.belsano.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBLoading;
import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBUtils;
import com.belsano.manifest.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 微信H5支付：先向服务端下单获取支付地址，再在WebView中打开，页面地址以 belsano_e9jGvY8C_success / belsano_e9jGvY8C_fail 结尾时回调支付结果。
 */
@SuppressLint("SetJavaScriptEnabled")
class NBPayWx {
	private final String TAG = "NBAliWx";
	private Activity sContext;
	/**
	 * Created on the first webviewShow call and reused afterwards; the navigation handlers and the
	 * close button dismiss it.
	 */
	private Dialog mPayDialog;

	protected NBPayWx(Activity context) {
		sContext = context;
	}

	/**
	 * Called only from the order request's success callback; it inflates a fresh view each time
	 * and gives it to the shared dialog.
	 */
	private void webviewShow(final String url, final NBResult nbpayResult) {
		View v = LayoutInflater.from(sContext).inflate(R.layout.nbpay_webview, null);
		WebView mWebView = (WebView) v.findViewById(R.id.nbpay_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				NBLoading.getInstance().hide();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				NBLoading.getInstance().hide();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 微信客户端协议交给系统打开
				if (url.startsWith("weixin:")) {
					try {
						sContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
					} catch (Exception e) {
					}
				} 
				if (url.endsWith("belsano_e9jGvY8C_success")) {//url判断		
					// Only the success case is logged; both branches dismiss the dialog before
					// calling back.
					NBUtils.log(TAG,"belsano_e9jGvY8C_success");
					mPayDialog.dismiss();
					nbpayResult.onResult(304, NBResult.DEFAULT_RESULT);
				}else if(url.endsWith("belsano_e9jGvY8C_fail")){
					mPayDialog.dismiss();
					nbpayResult.onResult(305, NBResult.DEFAULT_RESULT);
				}
				if (url.startsWith("http://") || url.startsWith("https://")) {
					view.loadUrl(url);
				}
				// Returning true stops the WebView from navigating by itself; only http(s)
				// addresses are loaded above, so weixin and any other scheme end here.
				return true;
			}
		});
		v.findViewById(R.id.nbpay_webview_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPayDialog.dismiss();
				nbpayResult.onResult(306, NBResult.DEFAULT_RESULT);
			}
		});
		// The first call sizes the dialog to the full display; later calls swap in the new view
		// and keep the earlier size.
		if (mPayDialog == null) {
			DisplayMetrics dm = new DisplayMetrics();
			sContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
			mPayDialog = new Dialog(sContext, R.style.FullScreen);
			mPayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mPayDialog.setContentView(v);

			mPayDialog.getWindow().setLayout(dm.widthPixels, dm.heightPixels);
			mPayDialog.show();
		} else {
			mPayDialog.setContentView(v);
			mPayDialog.show();
		}
		// start hid the indicator before calling here, so it is shown again until onPageFinished
		// or onReceivedError hides it.
		NBLoading.getInstance().setLable("加载中...").show();
		mWebView.loadUrl(url);
	}

	protected void start(NBPayInfo info, JSONObject data, final NBResult nbpayResult) {
		NBUtils.log(TAG, getClass().getName() + "开始:" + data.optString("sdk_order_id"));
		NBLoading.getInstance().setLable("加载中...").show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sdk_order_id", data.optString("sdk_order_id"));
		params.put("goods_name", info.getGoodsName());
		// In DEBUG the amount sent is "1"; otherwise it is sdk_order_amount from the order data.
		params.put("order_amount", ConstNB.DEBUG ? "1" : data.optString("sdk_order_amount"));
		NBHTTP.getInstance().post("https://sdk.example/pf/weixin/order-info", NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
			@Override
			public void onFailed(JSONObject result) {
				// On failure no dialog is shown; the user sees a toast and the caller receives
				// 305.
				NBLoading.getInstance().hide();
				Toast.makeText(sContext, "下单失败，请稍候再试", Toast.LENGTH_SHORT).show();
				nbpayResult.onResult(305, NBResult.DEFAULT_RESULT);
			}

			@Override
			public void onSuccess(JSONObject result) {
				NBLoading.getInstance().hide();
				// The payment page address is read from the response's data object as pay_url.
				String url = result.optJSONObject("data").optString("pay_url");
				webviewShow(url, nbpayResult);
			}
		});
	}
}
