package com.yumi.android.sdk.ads.self.ads.s;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Yumi SDK's splash (SplashAD), with the members YumiAdManager calls. Creating it
 * requests the splash; after the fixed load time of 2 s it puts its placeholder (a solid colour
 * with white text, like the other Yumi stand-in ads) into the given container at the given size
 * and answers onSplashShow, on the main looper. A click on the placeholder answers onSplashClick
 * and closes it with onSplashClose (the placeholder has no separate skip button). destory takes
 * the placeholder away and drops a pending request.
 */
public class SplashAD {
    private static final long LOAD_TIME_MS = 2000;
    private static final int COLOR_SPLASH = 0xFF689F38;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView placeholder;

    public SplashAD(final Activity activity, String slotId, final ViewGroup container, final int width, final int height, final SplashADListener listener) {
        // Always shows after 2 s and never calls onSplashFailed, while the real SDK loads the
        // splash over the network and can fail.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                placeholder = new TextView(activity);
                placeholder.setBackgroundColor(COLOR_SPLASH);
                placeholder.setTextColor(Color.WHITE);
                placeholder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setText("Yumi splash");
                placeholder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSplashClick();
                        if (placeholder != null) {
                            destory();
                            listener.onSplashClose();
                        }
                    }
                });
                container.addView(placeholder, width, height);
                listener.onSplashShow();
            }
        }, LOAD_TIME_MS);
    }

    public void destory() {
        handler.removeCallbacksAndMessages(null);
        if (placeholder != null && placeholder.getParent() instanceof ViewGroup) {
            ((ViewGroup) placeholder.getParent()).removeView(placeholder);
        }
        placeholder = null;
    }
}
