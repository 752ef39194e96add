package com.qq.e.ads.nativ;

import com.bridetra.standin.StandInViews;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;


/**
  * Stand-in for the GDT SDK's native express ad view (NativeExpressADView), handed out by
  * NativeExpressAD. The app puts the view into its container; render puts the placeholder into it
  * and answers onRenderSuccess, then onADExposure. A click on the placeholder answers onADClicked; a
  * long click stands for the close button: it takes the placeholder away and answers onADClosed.
  * destroy takes the placeholder away.
  */
public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private TextView placeholder;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
    }

    public void render() {
        StandInViews.remove(placeholder);
        placeholder = StandInViews.placeholder(getContext(), StandInViews.GDT_NATIVE, "GDT native",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked(NativeExpressADView.this);
                    }
                });
        placeholder.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                destroy();
                listener.onADClosed(NativeExpressADView.this);
                return true;
            }
        });
        addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listener.onRenderSuccess(this);
        listener.onADExposure(this);
    }

    public void destroy() {
        StandInViews.remove(placeholder);
        placeholder = null;
    }
}
