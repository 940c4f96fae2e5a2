// Stand-in for the ad service's banner listener (a stand-in: the ad service is not rebuilt here).
package com.google.ads;

public interface AdListener {

    /** The ad failed to load. */
    void onFailedToReceiveAd(ErrorCode error);

    /** An ad was received and shown. */
    void onReceiveAd();
}
