package com.qq.e.ads.nativ;

import com.bridetra.standin.StandInViews;
import android.app.Activity;
import android.os.Handler;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
  * Stand-in for the GDT SDK's native express ad (NativeExpressAD), with the members
  * GuangdAdManager calls. loadAD(count) is answered on the main looper after the fixed load time
  * with onADLoaded and count NativeExpressADView views; each view shows its placeholder when it is
  * rendered.
  */
public class NativeExpressAD {
    /** The native ad events. */
    public interface NativeExpressADListener {
        void onNoAD(AdError adError);

        void onADLoaded(List<NativeExpressADView> list);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);
    }

    private final Activity activity;
    private final NativeExpressADListener listener;
    private final Handler handler = StandInViews.mainHandler();

    /**
      * @param size not used by the stand-in: a view takes the size its container gives it
      */
    public NativeExpressAD(Activity activity, ADSize size, String appId, String posId,
            NativeExpressADListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
      * @param option not used by the stand-in: its placeholder is no video
      */
    public void setVideoOption(VideoOption option) {
    }

    public void loadAD(final int count) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                List<NativeExpressADView> views = new ArrayList<NativeExpressADView>();
                for (int i = 0; i < count; i++) {
                    views.add(new NativeExpressADView(activity, listener));
                }
                listener.onADLoaded(views);
            }
        }, StandInViews.LOAD_TIME_MS);
    }
}
