package com.tencent.analytics.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridetra.standin.StandInViews;

/**
 * Stand-in for the Hemedia SDK's entry point (Adx_Tool), with the static members HemediaAdManager
 * calls. Everything is answered on the main looper.
 * <ul>
 * <li>adInit answers onAdInitSucessed after the fixed load time; ad_getSplashView then hands out
 * the splash placeholder for the app to show, which answers onAdPresent once it is on screen.</li>
 * <li>adIntervalInit and adNativeInit load an interstitial or a native ad and answer
 * onAdInitSucessed after the fixed load time; adIntervalShow and adNativeShow show a loaded ad over
 * the activity (the native one at the given margins and size), answer onAdPresent and load the next
 * one. Without a loaded ad nothing is shown.</li>
 * <li>adBannerAdd shows the banner over the activity (at its top for position 1, else at its
 * bottom) after the fixed load time and answers onAdPresent; adBannerRemove takes it away and drops
 * a pending load.</li>
 * </ul>
 * A click on a placeholder answers onAdClick; splash and interstitial then close with onAdClosed
 * (they have no separate close button), while for banner and native a long click stands for the
 * close button: it takes the placeholder away and answers onAdClosed.
 */
public class Adx_Tool {
	private static final int COLOR_SPLASH = 0xFF4A148C;
	private static final int COLOR_INTERVAL = 0xFFAD1457;
	private static final int COLOR_NATIVE = 0xFF880E4F;
	private static final int COLOR_BANNER = 0xFFC62828;

	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** The init whose success was answered last, for ad_getSplashView. */
	private static Activity splashActivity;
	private static Listener splashListener;

	private static Listener intervalListener;
	private static boolean intervalLoaded;
	private static final Runnable intervalLoad = new Runnable() {
		@Override
		public void run() {
			intervalLoaded = true;
			if (intervalListener != null) {
				intervalListener.onAdInitSucessed("interval");
			}
		}
	};

	private static Listener nativeListener;
	private static boolean nativeLoaded;
	private static TextView nativeView;
	private static final Runnable nativeLoad = new Runnable() {
		@Override
		public void run() {
			nativeLoaded = true;
			if (nativeListener != null) {
				nativeListener.onAdInitSucessed("native");
			}
		}
	};

	private static TextView bannerView;
	private static Runnable bannerLoad;

	public static void adInit(final Activity activity, final Listener listener) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					splashActivity = activity;
					splashListener = listener;
					listener.onAdInitSucessed("init");
				}
			}
		}, StandInViews.LOAD_TIME_MS);
	}

	/**
	 * The splash placeholder for the last init answered with a listener, or null before one.
	 */
	public static View ad_getSplashView() {
		if (splashActivity == null) {
			return null;
		}
		final Listener listener = splashListener;
		final TextView view = StandInViews.placeholder(splashActivity, COLOR_SPLASH, "Hemedia splash", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAdClick("splash");
				if (v.getParent() != null) {
					StandInViews.remove(v);
					listener.onAdClosed("splash");
				}
			}
		});
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				v.removeOnAttachStateChangeListener(this);
				listener.onAdPresent("splash");
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
			}
		});
		return view;
	}

	public static void adIntervalInit(Activity activity, Listener listener) {
		intervalListener = listener;
		handler.removeCallbacks(intervalLoad);
		handler.postDelayed(intervalLoad, StandInViews.LOAD_TIME_MS);
	}

	/**
	 * @param type not used by the stand-in
	 */
	public static void adIntervalShow(Activity activity, int type) {
		if (!intervalLoaded) {
			return;
		}
		intervalLoaded = false;
		final Listener listener = intervalListener;
		View view = StandInViews.placeholder(activity, COLOR_INTERVAL, "Hemedia interstitial", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAdClick("interval");
				if (v.getParent() != null) {
					StandInViews.remove(v);
					listener.onAdClosed("interval");
				}
			}
		});
		showOver(activity, view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		listener.onAdPresent("interval");
		handler.removeCallbacks(intervalLoad);
		handler.postDelayed(intervalLoad, StandInViews.LOAD_TIME_MS);
	}

	public static void adNativeInit(Activity activity, Listener listener) {
		nativeListener = listener;
		handler.removeCallbacks(nativeLoad);
		handler.postDelayed(nativeLoad, StandInViews.LOAD_TIME_MS);
	}

	/**
	 * Shows the loaded native ad in place of the one shown before.
	 *
	 * @param flag not used by the stand-in
	 * @param type not used by the stand-in
	 */
	public static void adNativeShow(Activity activity, int left, int top, int width, int height,
			boolean flag, int type) {
		if (!nativeLoaded) {
			return;
		}
		nativeLoaded = false;
		final Listener listener = nativeListener;
		StandInViews.remove(nativeView);
		nativeView = StandInViews.placeholder(activity, COLOR_NATIVE, "Hemedia native", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAdClick("native");
			}
		});
		nativeView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				StandInViews.remove(v);
				listener.onAdClosed("native");
				return true;
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.leftMargin = left;
		params.topMargin = top;
		showOver(activity, nativeView, params);
		listener.onAdPresent("native");
		handler.removeCallbacks(nativeLoad);
		handler.postDelayed(nativeLoad, StandInViews.LOAD_TIME_MS);
	}

	/**
	 * Shows the banner in place of the one shown before.
	 */
	public static void adBannerAdd(final Activity activity, final int position, final Listener listener) {
		adBannerRemove(activity);
		bannerLoad = new Runnable() {
			@Override
			public void run() {
				bannerView = StandInViews.placeholder(activity, COLOR_BANNER, "Hemedia banner", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onAdClick("banner");
					}
				});
				bannerView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						StandInViews.remove(v);
						listener.onAdClosed("banner");
						return true;
					}
				});
				showOver(activity, bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, position == 1 ? Gravity.TOP : Gravity.BOTTOM));
				listener.onAdPresent("banner");
			}
		};
		handler.postDelayed(bannerLoad, StandInViews.LOAD_TIME_MS);
	}

	public static void adBannerRemove(Activity activity) {
		if (bannerLoad != null) {
			handler.removeCallbacks(bannerLoad);
			bannerLoad = null;
		}
		StandInViews.remove(bannerView);
		bannerView = null;
	}

	/** 盖在 Activity 内容之上 */
	private static void showOver(Activity activity, View view, FrameLayout.LayoutParams params) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(view, params);
	}
}
