/*
 * Drives VideoSdk rewarded and interstitial videos through a singleton, using a static state field
 * to track how ready the SDK is. requestVideo answers the caller's CallBackListener at once if a
 * video can already play; otherwise it re-initialises or waits, and it schedules a timeout. The
 * SDK's ready listener later answers the same callback. showInterstitial and showStimulate then
 * play the video, and the play listener passes completion, failure, click and close to the stored
 * callback and to AdReporter.
 */
package com.bridetra.alone.ssp.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.CallBackListener;
import com.lm.listener.OnPlayListenner;
import com.lm.listener.OnReadyListenner;
import com.lm.videosdkshell.VideoSdk;

public class LanmeiVideoManager {
    private static final String TAG = "蓝莓";
	/**
	 * Set to 1 by init, to 2 when the SDK is ready or can play, and to 3 when preparation fails;
	 * requestVideo re-initialises only at 0 or 3.
	 */
	private static int state = 0;
	/**
	 * When true, the next ready event from the SDK is passed to the callback as onReady, unless the
	 * callback has had its answer (a timeout). It is cleared when play ends, fails or closes, and
	 * when preparation fails.
	 */
	private static boolean waitingToPlay = false;
	/**
	 * Set by playVideo and cleared by the first play failure, so onPlayFail reports only once per
	 * play call.
	 */
	private static boolean playRequested = false;

    /**
     * 调试模式开关，与全局调试配置同时开启时生效。
     * SDK状态：0、未初始化；1、初始化中；2、可以播放；3、初始化失败。
     */
    public static boolean debugMode = true;
    private final static LanmeiVideoManager instance = new LanmeiVideoManager();
    private CallBackListener callback;
    private Context context;
    private Handler mainHandler;
    private ViewEntity viewEntity;
    public static LanmeiVideoManager getInstance(){
    	return instance;
    }
    private LanmeiVideoManager(){
    	mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * An empty key returns early without changing state, so a later requestVideo at state 0 calls
     * init again and returns the same way. The ready listener is registered right after SDK init.
     */
    public void init(Context context) {
        AdLogger.debug(TAG, "蓝莓初始化中");
        String appKey = AdConfigReader.getLanmeiKey(context);
        if (TextUtils.isEmpty(appKey)) { //未配置开发者Key
            AdLogger.error(AdReporter.class.getSimpleName(), "请在后台配置蓝莓开发者Key");
            return;
        }
        state = 1;
        this.context = context;
        VideoSdk.init(context.getApplicationContext(), appKey, "bridetra");
        VideoSdk.inReady(readyListener);
        VideoSdk.setDebugModel(AdConfig.debug && debugMode);
    }

    /**
     * 提前拉取视频，超时后返回失败。
     */
    public void requestVideo(Context context,CallBackListener callbackListener) {
        this.callback = callbackListener;
        // If the SDK can already play, the callback is answered at once.
        if (VideoSdk.isCanPlay()) {
            state = 2;
            if (callback != null) {
                // hadReturned is set before onReady, so the pending timeout runnable finds the
                // callback answered and stays silent.
                callback.hadReturned = true;
                callback.onReady();
            }
            waitingToPlay = false;
        }
        else if(state == 3||state==0){ //初始化异常或者未初始化，重新初始化
    		if (context != null) {
        		AdLogger.error(TAG, "蓝莓重新初始化");
        		waitingToPlay = true;
        		this.init(context.getApplicationContext());
			}else {
				notifyFailed(callbackListener, "\"context\" is null");
			}
    		
        } else {
        	// State 1 means initialisation is still running; the ready event or the timeout
        	// answers the callback later.
        	waitingToPlay=true;
            AdLogger.error(TAG, "视频正在下载中");
        }
	// A null callbackListener schedules no timeout.
	if (callbackListener != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Fails with 11004 after the configured "LM" timeout unless a ready event, a
                    // preparation failure or an earlier answer has already set hadReturned.
                    if (callbackListener != null && !callbackListener.hadReturned) {
                 callbackListener.onFailed(11004);
   			callbackListener.hadReturned = true;
                        AdReporter.getInstance().report(context, 1082102, "", "LM"); //广告拉取超时
                     }
                }
            }, AdConfigReader.getTimeout(context, "LM"));
        }
    }

    /**
     * 播放插屏视频
     */
    public void showInterstitial(final Activity context,final ViewEntity entity) {
        this.viewEntity = entity;
        // Direction 1 passes Vertical as false and any other direction passes true; entity must
        // not be null.
        playVideo(context, 1 != entity.getDirection(), false);
    }

    /**
     * 播放激励视频
     */
    public void showStimulate(final Activity context,final ViewEntity entity) {
        this.viewEntity = entity;
        playVideo(context, 1 != entity.getDirection(), true);
    }
    
    
    /**
     * When no video can play, this calls the callback stored by the last requestVideo directly, so
     * it depends on that call having set one.
     */
    public void playVideo(Activity context,boolean Vertical,boolean stimulate) {
        playRequested = true;
        AdLogger.debug(TAG, "视频调用播放");
        if (VideoSdk.isCanPlay()) {
        	 if (stimulate) {
				VideoSdk.playStimulateVideo(Vertical, playListener);
			}else {
				VideoSdk.playInterstitialVideo(Vertical, playListener);
			}
        	 
        }else {
        	 callback.onFailMsg("视频未准备完成");
			
		}
    }



    private OnReadyListenner readyListener = new OnReadyListenner() {
        @Override
        public void onIsReady() {
            if (callback != null) {
            	if(waitingToPlay && !callback.hadReturned){
                    callback.onReady();
                    callback.hadReturned = true;
            	}
			}
            state = 2;
            AdLogger.error(TAG, "视频准备完成_"+VideoSdk.isCanPlay());
        }

        @Override
        public void onNotReady(String msg) {
        	// State 3 makes the next requestVideo run init again.
        	state = 3;
        	notifyFailed(callback, "视频准备异常");
        	waitingToPlay = false;
            AdLogger.error(TAG, "视频准备失败:" + msg);
        }
    };

    private OnPlayListenner playListener = new OnPlayListenner() {
        @Override
        public void onPlayFinish() {
            AdLogger.error(TAG, "视频播放完成");
            if (callback != null) {
				callback.onComplete();
			}
            AdReporter.getInstance().report(context, 1064610, "", "lanmei"); //播放完成
            AdEventReporter.reportVideo("lanmei", true);
            waitingToPlay = false;
        }

        @Override
        public void onPlayFail(String msg) {
			if (playRequested) {
				AdLogger.error(TAG, "视频播放失败/未完成" + msg);
				playRequested = false;
				if (callback != null) {
					callback.onFailMsg("Code:30003" + " msg:" + msg);
				}
                AdReporter.getInstance().report(context, 1064203, "", "lanmei"); //播放失败
                AdEventReporter.reportVideo("lanmei", false);
            }
			waitingToPlay = false;
		}

        @Override
        public void onDownloadAction() {
            AdLogger.error(TAG, "视频广告点击");
            if (callback != null) {
				callback.onClick(2);
			}
        }

        @Override
        public void onVideoDetailClose() {
            AdLogger.error(TAG, "视频播放关闭");
            if (callback != null) {
				callback.onClick(1);
			}
			waitingToPlay = false;
            AdReporter.getInstance().report(context, 1064502, "", "lanmei"); //关闭
        }

    };

    /**
     * 统一回调处理
     */
    private void notifyFailed(CallBackListener listener, String msg) {
        if (listener != null ) {
        	if (!listener.hadReturned) {
				listener.hadReturned = true;
            	listener.onFailMsg(msg);
			}
        }
    }
}
