/*
 * Wraps the Adx_Tool SDK for splash, interstitial, native and banner ads behind one eagerly
 * created singleton. For each ad kind, the caller's listener and activity are kept in fields, and
 * a long-lived SDK Listener for that kind reads those fields when events arrive, so the latest
 * show call receives the events. Splash, interstitial and native results reach a TimeOutListener
 * at most once, through its hadReturned flag. Show calls with such a listener also post a
 * main-thread timeout that fails the caller if nothing has answered first. Ad events are also sent
 * to AdReporter, with report codes chosen per ad kind.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bridetra.alone.ssp.data.NativeADInfo;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.TimeOutListener;
import com.bridetra.alone.ssp.listener.ViewClickListener;
import com.tencent.analytics.sdk.Adx_Tool;
import com.tencent.analytics.sdk.Listener;

/**
 * hemedia 广告管理类
 * 
 */
public class HemediaAdManager {

	private static final String TAG = "HC";
	private static final HemediaAdManager instance = new HemediaAdManager();
	/**
	 * Listener from the latest showSplash; the splash SDK callbacks read it when they fire, not
	 * when the listener is created.
	 */
	private ViewClickListener splashListener;

	/**
	 * Listener from the latest showInterval; intervalAdListener reads it when each event arrives.
	 */
	private ViewClickListener intervalListener;

	/**
	 * Listener from the latest showNative; nativeAdListener reads it when each event arrives.
	 */
	private ViewClickListener nativeListener;
    
	private ViewGroup splashContainer;
    private ViewEntity viewEntity;
	/**
	 * Activity passed to the interstitial reports; set by initInterval and replaced by each
	 * showInterval.
	 */
	private Activity intervalActivity;
	private Activity nativeActivity;
	private Activity bannerActivity;
	
	/**
	 * Bound to the main looper, so the timeout runnables run on the UI thread whichever thread
	 * called show.
	 */
	private Handler mainHandler;
	private ViewClickListener bannerListener;

	 /**
	  * Chooses the banner slot and the banner report codes. It starts true, and showBanner keeps
	  * the previous value when it is given a null viewEntity.
	  */
	 boolean isPosition2=true;
	public static HemediaAdManager getInstance() {
		return instance;
	}

	private HemediaAdManager() {
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 初始化广告SDK
	 * 
	 */
	public synchronized void init(Activity context) {
        Adx_Tool.adInit(context, null);
	}

	/**
	 * 开屏广告展示
	 */
	public void showSplash(final Activity context, final ViewGroup container, final ViewClickListener listener) {
		splashListener = listener;
		splashContainer = container;
		Adx_Tool.adInit(context, new Listener() {
			@Override
			public void onAdFailed(String message) {
				AdLogger.error(TAG, "闪屏展示失败:" + message);
				notifyFailed(splashListener, 20001);
                AdEventReporter.reportSplash("hemedia", false);
                AdReporter.getInstance().report(context, 1062303, "", "hemedia"); //请求失败
            }
			@Override
			public void onAdPresent(String message) {
				AdLogger.debug(TAG, "闪屏展示成功:" + message);
				if (splashListener != null) {
                    // A TimeOutListener gets success only if no failure or timeout answered first;
                    // marking it answered then keeps the later timeout runnable silent.
                    if (splashListener instanceof TimeOutListener) {
                        if (!((TimeOutListener) splashListener).hadReturned) {
                            ((TimeOutListener) splashListener).hadReturned = true;
                            splashListener.onSuccess("");
                        }
                    } else {
                        splashListener.onSuccess("");
                    }
				}
                AdEventReporter.reportSplash("hemedia", true);
				AdReporter.getInstance().report(context, 1062302, "", "hemedia"); //展示成功
            }
			@Override
			public void onAdClick(String message) {
				AdLogger.error(TAG, "闪屏广告点击:" + message);
				if (splashListener != null) {
					splashListener.onClick(2);
				}
                AdReporter.getInstance().report(context, 1062400, "", "hemedia"); //广告点击
            }
			@Override
			public void onAdClosed(String message) {
				AdLogger.error(TAG, "闪屏关闭:" + message);
				if (splashListener != null) {
					// onClick(1) signals a close and onClick(2) a click in all of this class's
					// listeners.
					splashListener.onClick(1);
				}
                AdReporter.getInstance().report(context, 1062503, "", "hemedia"); //关闭
            }
			@Override
			public void onAdNoAd(String message) {
				AdLogger.debug(TAG, "闪屏展示失败:无 " + message);
				notifyFailed(splashListener, 20001);
                AdEventReporter.reportSplash("hemedia", false);
                AdReporter.getInstance().report(context, 1062303, "", "hemedia"); //请求失败
            }
			@Override
			public void onAdInitSucessed(String message) {
				AdLogger.error(TAG, "初始化成功:" + message);
				View reSplashView = Adx_Tool.ad_getSplashView();
				if (reSplashView != null && container != null) {
					container.addView(reSplashView);
				} else if (reSplashView != null && context != null) {
					context.setContentView(reSplashView);
				}else if (reSplashView == null) {
                    notifyFailed(listener, 20003);
                }else {
                    notifyFailed(listener, 20002);
                }
            }
			@Override
			public void onAdInitFailed(String message) {
				AdLogger.error(TAG, "初始化失败:" + message);
				notifyFailed(splashListener, 20001);
			}
		});
		// With a TimeOutListener, the runnable fires after the configured "HC" timeout. Its
		// notifyFailed call does nothing if the ad has already answered, and the timeout report is
		// sent only when it had not.
		if (listener != null && listener instanceof TimeOutListener) { //超时返回失败
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // hadReturned is read before notifyFailed sets it.
                    boolean timedOut = !((TimeOutListener) listener).hadReturned;
                    notifyFailed(listener, 11004);
                    if (timedOut) {
                        AdReporter.getInstance().report(context,1082100,"","HC"); //广告拉取超时
                    }
                }
            }, AdConfigReader.getTimeout(context, "HC"));
        }
    }

	/**
	 * 初始化插页
	 * 
	 */
	public void initInterval(Activity context) {
		// Registers the shared intervalAdListener with the SDK; this must happen before
		// showInterval, so that interstitial events have a receiver.
		this.intervalActivity = context;
		Adx_Tool.adIntervalInit(context, intervalAdListener);
	}
    
	/**
	 * Created once per manager and reused for every interstitial; failure and no-ad are handled
	 * alike, with code 10004 and the same failure report code.
	 */
	private Listener intervalAdListener=new Listener() {
		@Override
		public void onAdFailed(String message) {
			AdLogger.error(TAG, "failed:" + message);
			notifyFailed(intervalListener, 10004);
            AdEventReporter.reportInterstitial("hemedia", false);
            AdReporter.getInstance().report(intervalActivity, 1051303, "", "hemedia"); //请求失败
		}
		
		@Override
		public void onAdPresent(String message) {
			AdLogger.debug(TAG, "adPresent:" + message);
			if (intervalListener != null) {
                if (intervalListener instanceof TimeOutListener) {
                    if (!((TimeOutListener) intervalListener).hadReturned) {
                        ((TimeOutListener) intervalListener).hadReturned = true;
                        intervalListener.onSuccess("");
                    }
                } else {
                    intervalListener.onSuccess("");
                }
				
			}
            AdEventReporter.reportInterstitial("hemedia", true);
			AdReporter.getInstance().report(intervalActivity, 1051302, "", "hemedia"); //展示成功
        }
		
		@Override
		public void onAdClick(String message) {
			AdLogger.debug(TAG, "click:" + message);
			if (intervalListener != null) {
				intervalListener.onClick(2);
			}
			AdReporter.getInstance().report(intervalActivity, 1051400, "", "hemedia"); //广告点击
		}
		
		@Override
		public void onAdClosed(String message) {
			AdLogger.debug(TAG, "close:" + message);
			if (intervalListener != null) {
				intervalListener.onClick(1);
			}
			AdReporter.getInstance().report(intervalActivity, 1051502, "", "hemedia"); //关闭
		}

		@Override
		public void onAdNoAd(String message) {
			AdLogger.debug(TAG, "noAd:" + message);
			notifyFailed(intervalListener, 10004);
            AdEventReporter.reportInterstitial("hemedia", false);
            AdReporter.getInstance().report(intervalActivity, 1051303, "", "hemedia"); //请求失败

		}
		
		// Init events for the interstitial are only logged and are not passed to the caller.
		@Override
		public void onAdInitSucessed(String message) {
			AdLogger.debug(TAG, "initSuccess:" + message);
		}

		@Override
		public void onAdInitFailed(String message) {
			AdLogger.error(TAG, "initFailed:" + message);
		}
	};
	
	public void initNative(Activity context) {
		this.nativeActivity = context;
		Adx_Tool.adNativeInit(context,  nativeAdListener);
	}
    /**
     * Same pattern as the interstitial listener, reading nativeListener and nativeActivity when
     * each event arrives; its init events are ignored.
     */
    Listener nativeAdListener = new Listener() {

        @Override
        public void onAdInitSucessed(String message) {
        }

        @Override
        public void onAdInitFailed(String message) {
        }

        @Override
        public void onAdPresent(String message) {
            AdLogger.debug(TAG, "原生展示成功:" + message);
            if (nativeListener != null) {
                if (nativeListener instanceof TimeOutListener) {
                    if (!((TimeOutListener) nativeListener).hadReturned) {
                        ((TimeOutListener) nativeListener).hadReturned = true;
                        nativeListener.onSuccess("");
                    }
                } else {
                    nativeListener.onSuccess("");
                }
            }
            AdEventReporter.reportNative("hemedia", true);
            AdReporter.getInstance().report(nativeActivity, 1072302, "", "hemedia"); //展示成功
        }

        @Override
        public void onAdNoAd(String message) {
            AdLogger.debug(TAG, "原生展示失败:无 " + message);
            notifyFailed(nativeListener, 10004);
            AdEventReporter.reportNative("hemedia", false);
            AdReporter.getInstance().report(nativeActivity, 1072303, "", "hemedia"); //请求失败
        }

        @Override
        public void onAdFailed(String message) {
            AdLogger.error(TAG, "原生展示失败:" + message);
            notifyFailed(nativeListener, 10004);
            AdEventReporter.reportNative("hemedia", false);
            AdReporter.getInstance().report(nativeActivity, 1072303, "", "hemedia"); //请求失败
        }

        @Override
        public void onAdClosed(String message) {
            if (nativeListener != null) {
                nativeListener.onClick(1);
            }
            AdReporter.getInstance().report(nativeActivity, 1072502, "", "hemedia"); //关闭
        }

        @Override
        public void onAdClick(String message) {
            AdLogger.error(TAG, "闪屏广告点击:" + message);
            if (nativeListener != null) {
                nativeListener.onClick(2);
            }
            AdReporter.getInstance().report(nativeActivity, 1072400, "", "hemedia"); //广告点击
			}
		};

	/**
	 * 插页展示
	 * 
	 */
	public void showInterval(final Activity context,  ViewEntity viewEntity,final ViewClickListener listener) {
		intervalListener = listener;
		this.viewEntity=viewEntity;
		intervalActivity=context;
		Adx_Tool.adIntervalShow(context, 0);
		if (listener != null && listener instanceof TimeOutListener) { //超时返回失败
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean timedOut = !((TimeOutListener) listener).hadReturned;
                    notifyFailed(listener, 11004);
                    if (timedOut) {
                        AdReporter.getInstance().report(context,1082101,"","HC"); //广告拉取超时
                    }
                }
            }, AdConfigReader.getTimeout(context, "HC"));
        }
    }
	
	/**
	 *原生展示
	 */
	public void showNative(final Activity  context,NativeADInfo info,final ViewClickListener listener) {
		nativeListener = listener;
		nativeActivity=context;
		// info must not be null, because its margins and size are read directly to place the
		// native view.
		Adx_Tool.adNativeShow(context,info.leftMargin,info.topMargin,info.width,info.height, true, 4);
		if (listener != null && listener instanceof TimeOutListener) { //超时返回失败
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean timedOut = !((TimeOutListener) listener).hadReturned;
                    notifyFailed(listener, 11004);
                    if (timedOut) {
                        AdReporter.getInstance().report(context,1082103,"","HC"); //广告拉取超时
                    }
                }
            }, AdConfigReader.getTimeout(context, "HC"));
        }
	}

	/**
	 * Banner展示
	 * 
	 */
	public void showBanner(Activity context, ViewEntity viewEntity,ViewClickListener viewClickListener) {
		if (viewEntity != null) {
			// For example, position 2 gives SDK slot argument 1 and report codes such as 1020303
			// on failure; any other position gives 0 and 1040303.
			isPosition2 = 2 == viewEntity.getPostion();
		}
		this.bannerActivity=context;
		this.bannerListener=viewClickListener;
		Adx_Tool.adBannerAdd(context,isPosition2 ?1:0, bannerAdListener);
	}
   
	/**
	 * 移除Banner展示
	 * 
	 */
	public void removeBanner(Activity context) {
		// closeOtherAds calls this for every network except hemedia.
		Adx_Tool.adBannerRemove(context);
	}
	/**
	 * Banner events bypass the hadReturned guard and call bannerListener directly, so each
	 * repeated event reaches it. The report codes switch on isPosition2 as it stands when the
	 * event fires.
	 */
	private Listener bannerAdListener=new Listener() {
		@Override
		public void onAdInitSucessed(String message) {
			AdLogger.debug(TAG, "initSuccess:" + message);
		}

		@Override
		public void onAdInitFailed(String message) {
			AdLogger.error(TAG, "initFailed:" + message);
		}

		@Override
		public void onAdNoAd(String message) {
			AdLogger.debug(TAG, "noAd:" + message);
			if (bannerListener != null) {
				bannerListener.onFailed(10004);
			}
            AdEventReporter.reportBanner("hemedia", false);
			if (isPosition2) {
                AdReporter.getInstance().report(bannerActivity, 1020303, "", "hemedia"); //请求失败

            } else {
                AdReporter.getInstance().report(bannerActivity, 1040303, "", "hemedia"); //请求失败
            }
		}

		@Override
		public void onAdClosed(String message) {
			AdLogger.debug(TAG, "close:" + message);
			if (bannerListener != null) {
				bannerListener.onClick(1);
			}
			if (isPosition2) {
                AdReporter.getInstance().report(bannerActivity, 1020502, "", "hemedia"); //关闭
			} else {
                AdReporter.getInstance().report(bannerActivity, 1040502, "", "hemedia"); //关闭
			}
		}

		@Override
		public void onAdClick(String message) {
			AdLogger.debug(TAG, "click:" + message);
			if (bannerListener != null) {
				bannerListener.onClick(2);
			}
			if (isPosition2) {
                AdReporter.getInstance().report(bannerActivity, 1020400, "", "hemedia"); //广告点击
			} else {
                AdReporter.getInstance().report(bannerActivity, 1040400, "", "hemedia"); //广告点击
			}
		}

		@Override
		public void onAdFailed(String message) {
			AdLogger.error(TAG, "failed:" + message);
			if (bannerListener != null) {
				bannerListener.onFailed(10004);
			}
            AdEventReporter.reportBanner("hemedia", false);
			if (isPosition2) {
                AdReporter.getInstance().report(bannerActivity, 1020303, "", "hemedia"); //请求失败
            } else {
                AdReporter.getInstance().report(bannerActivity, 1040303, "", "hemedia"); //请求失败
            }
		}

		@Override
		public void onAdPresent(String message) {
			AdLogger.debug(TAG, "adPresent:" + message);
			if (bannerListener != null) {
				bannerListener.onSuccess("");
			}
            AdEventReporter.reportBanner("hemedia", true);
			if (isPosition2) {
                AdReporter.getInstance().report(bannerActivity, 1020302, "", "hemedia"); //展示成功
            } else {
                AdReporter.getInstance().report(bannerActivity, 1040302, "", "hemedia"); //展示成功
            }
		}
	};

    /**
     * A TimeOutListener receives only the first failure, because that call sets hadReturned and
     * later ones are dropped; other listeners receive every failure, and a null listener is
     * ignored. For example, a no-ad event at 2 s followed by the timeout at 5 s delivers only
     * 10004.
     */
    private void notifyFailed(ViewClickListener listener, int errorCode) {
        if (listener != null) {
            if (listener instanceof TimeOutListener) {
                TimeOutListener timeOutListener = (TimeOutListener) listener;
                if (!timeOutListener.hadReturned) {
                    timeOutListener.hadReturned = true;
                    listener.onFailed(errorCode);
                }
            } else {
                listener.onFailed(errorCode);
            }
        }
    }

}
