/*
 * Opens an Alipay H5 payment page in a full-screen dialog that hosts a WebView, and reports the
 * outcome through one NBResult callback. start builds the page address from the order data and
 * goods info, then shows the dialog and a loading indicator before loading the page. The
 * WebViewClient hides the indicator when a page finishes or fails, and it intercepts every
 * navigation. Any page address ending in the success suffix reports 304, the fail suffix reports
 * 305, and the close button reports 306; each of these first dismisses the dialog.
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

import com.belsano.helper.NBLoading;
import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBUtils;
import com.belsano.manifest.R;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 支付宝H5支付：在WebView中打开支付页，页面地址以 belsano_e9jGvY8C_success / belsano_e9jGvY8C_fail 结尾时回调支付结果。
 */
@SuppressLint("SetJavaScriptEnabled")
class NBPayAli {
	private final String TAG = "NBAliPay";
	private Activity sContext;
	/**
	 * Created on the first start call and reused afterwards; it is set before the page loads, so
	 * the handlers that dismiss it can rely on it.
	 */
	private Dialog mPayDialog;

	protected NBPayAli(Activity context) {
		sContext = context;
	}

	protected void start(NBPayInfo info, JSONObject data, final NBResult nbpayResult) {
		NBUtils.log(TAG, getClass().getName() + "开始:" + data.optString("sdk_order_id"));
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
				// 支付宝客户端协议交给系统打开
				if (url.startsWith("alipays:") || url.startsWith("alipay")) {
					try {
						sContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
					} catch (Exception e) {
					}
				}
				// Checked after the scheme hand-off; a matching http(s) address still reaches the
				// loadUrl below after the dialog is dismissed.
				if (url.endsWith("belsano_e9jGvY8C_success")) {
					mPayDialog.dismiss();
					nbpayResult.onResult(304, NBResult.DEFAULT_RESULT);
				} else if (url.endsWith("belsano_e9jGvY8C_fail")) {
					mPayDialog.dismiss();
					nbpayResult.onResult(305, NBResult.DEFAULT_RESULT);
				}
				if (url.startsWith("http://") || url.startsWith("https://")) {
					view.loadUrl(url);
				}
				// Returning true stops the WebView from navigating by itself, so only http(s)
				// addresses are loaded and any other scheme ends here.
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
		// The first call sizes the dialog to the display's full pixel width and height; later
		// calls only swap in the newly inflated view and keep that size.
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
		try {
			// Goods name and description are URL-encoded as UTF-8, so "A B" becomes "A+B"; the
			// amount is "1" when DEBUG is set, otherwise sdk_order_amount is passed unencoded.
			String url = String.format("%s%s?sdk_order_id=%s&goods_name=%s&goods_desc=%s&order_amount=%s", "https://sdk.example", "/pf/alipay-new/", data.optString("sdk_order_id"), URLEncoder.encode(info.getGoodsName(), "UTF-8"),
					URLEncoder.encode(info.getGoodsDesc(), "UTF-8"), ConstNB.DEBUG ? "1" : data.optString("sdk_order_amount"));
			NBLoading.getInstance().setLable("加载中...").show();
			mWebView.loadUrl(url);
		} catch (Exception e) {
			mPayDialog.dismiss();
			nbpayResult.onResult(305, NBResult.DEFAULT_RESULT);
		}
	}
}
