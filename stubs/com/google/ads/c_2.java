// Stand-in for the ad service's banner listener (a stand-in: the ad service is not rebuilt here).
package com.google.ads;

public interface c_2 {

    /** The ad failed to load. */
    void a(e error);

    /** An ad was received and shown. */
    void a();
}
