// Stand-in for the ad service's banner view: no ad network is reachable here, so every load
// reports NETWORK_ERROR to the listener.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private AdListener listener;

    public AdView(Activity activity) {
        super(activity);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(ErrorCode.NETWORK_ERROR);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
