package com.yumi.android.sdk.ads.publish;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Part of the Yumi SDK stand-in, not a member of the SDK: the fixed load time and the placeholder
 * view the stand-in ads show (one solid colour per format, white text naming network and format).
 */
final class StandInViews {
    /** 固定加载时长 */
    static final long LOAD_TIME_MS = 2000;
    static final int COLOR_BANNER = 0xFF388E3C;
    static final int COLOR_INTERSTITIAL = 0xFF00796B;

    private StandInViews() {
    }

    static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    static TextView placeholder(Context context, int color, String text, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setBackgroundColor(color);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        view.setOnClickListener(onClick);
        return view;
    }

    /** 盖在 Activity 内容之上 */
    static void showOver(Activity activity, View view) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    static void remove(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
