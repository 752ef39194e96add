package com.qq.e.comm.util;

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
 * Part of the GDT SDK stand-in, not a member of the SDK: the fixed load time and the placeholder
 * view the stand-in ads show (one solid colour per format, white text naming network and format).
 */
public final class StandInViews {
  /** 固定加载时长 */
  public static final long LOAD_TIME_MS = 2000;
  public static final int COLOR_BANNER = 0xFF1976D2;
  public static final int COLOR_INTERSTITIAL = 0xFF303F9F;
  public static final int COLOR_NATIVE = 0xFF0097A7;
  public static final int COLOR_SPLASH = 0xFF512DA8;

  private StandInViews() {
  }

  public static Handler mainHandler() {
    return new Handler(Looper.getMainLooper());
  }

  public static TextView placeholder(Context context, int color, String text,
      View.OnClickListener onClick) {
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
