package com.bridetra.standin;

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
 * Shared by the ad SDK stand-ins, not a member of any SDK: the fixed load time and the placeholder
 * view the stand-in ads show (one solid colour per network and format, white text naming both).
 */
public final class StandInViews {
    /** 固定加载时长 */
    public static final long LOAD_TIME_MS = 2000;

    public static final int YUMI_BANNER = 0xFF388E3C;
    public static final int YUMI_INTERSTITIAL = 0xFF00796B;
    public static final int UNIPLAY_BANNER = 0xFF455A64;
    public static final int UNIPLAY_INTERSTITIAL = 0xFF827717;
    public static final int UNIPLAY_SPLASH = 0xFF616161;
    public static final int YEZI_BANNER = 0xFFE65100;
    public static final int YEZI_INTERSTITIAL = 0xFFBF360C;
    public static final int YEZI_SPLASH = 0xFF6D4C41;
    public static final int GDT_BANNER = 0xFF1976D2;
    public static final int GDT_INTERSTITIAL = 0xFF303F9F;
    public static final int GDT_NATIVE = 0xFF0097A7;
    public static final int GDT_SPLASH = 0xFF512DA8;

    private StandInViews() {
    }

    public static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public static TextView placeholder(Context context, int color, String text, View.OnClickListener onClick) {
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
    public static void showOver(Activity activity, View view) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static void remove(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
