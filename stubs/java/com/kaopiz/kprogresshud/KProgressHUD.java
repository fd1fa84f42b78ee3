// Stand-in for KProgressHUD (not served here): a dialog showing a progress bar, a label and details.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    /**
     * Only the spinner and bar styles exist in this stub; the library also offers pie and annular
     * determinate styles and draws its own progress views rather than a platform ProgressBar.
     */
    public enum Style {
        SPIN_INDETERMINATE, BAR_DETERMINATE
    }

    private final Context mContext;
    private final Dialog mDialog;
    private final LinearLayout mContainer;
    private final TextView mLabel;
    private final TextView mDetails;
    private ProgressBar mBar;
    private Style mStyle;
    private int mMax = 100;
    private int mProgress;

    private KProgressHUD(Context context) {
        mContext = context;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        int pad = dp(16);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        mContainer.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(dp(10));
        mContainer.setBackground(background);

        mLabel = newText(16);
        mDetails = newText(13);
        mContainer.addView(mLabel);
        mContainer.addView(mDetails);
        setStyle(Style.SPIN_INDETERMINATE);

        mDialog.setContentView(mContainer);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** Replaces the progress bar: horizontal with max/progress, or a spinner. */
    public KProgressHUD setStyle(Style style) {
        if (style == mStyle) {
            return this;
        }
        mStyle = style;
        if (mBar != null) {
            mContainer.removeView(mBar);
        }
        LinearLayout.LayoutParams lp;
        if (style == Style.BAR_DETERMINATE) {
            mBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
            mBar.setIndeterminate(false);
            mBar.setMax(mMax);
            mBar.setProgress(mProgress);
            lp = new LinearLayout.LayoutParams(dp(200), LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            mBar = new ProgressBar(mContext);
            mBar.setIndeterminate(true);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        mContainer.addView(mBar, 0, lp);
        return this;
    }

    public KProgressHUD setLabel(String label) {
        setText(mLabel, label);
        return this;
    }

    public KProgressHUD setDetailsLabel(String details) {
        setText(mDetails, details);
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setDimAmount(dimAmount);
        }
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        mDialog.setCancelable(cancellable);
        mDialog.setCanceledOnTouchOutside(cancellable);
        return this;
    }

    public KProgressHUD setMaxProgress(int max) {
        mMax = max;
        if (mStyle == Style.BAR_DETERMINATE) {
            mBar.setMax(max);
        }
        return this;
    }

    public KProgressHUD setProgress(int progress) {
        mProgress = progress;
        if (mStyle == Style.BAR_DETERMINATE) {
            mBar.setProgress(progress);
        }
        return this;
    }

    public KProgressHUD show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private TextView newText(float sizeSp) {
        TextView view = new TextView(mContext);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, dp(8), 0, 0);
        view.setVisibility(TextView.GONE);
        return view;
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? TextView.GONE : TextView.VISIBLE);
    }

    private int dp(int value) {
        return Math.round(value * mContext.getResources().getDisplayMetrics().density);
    }
}
