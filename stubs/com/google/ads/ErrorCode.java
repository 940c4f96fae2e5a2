// Stand-in for the ad service's error codes (a stand-in: the ad service is not rebuilt here).
package com.google.ads;

public enum ErrorCode {
    INVALID_REQUEST,
    NO_FILL,
    NETWORK_ERROR,
    INTERNAL_ERROR
}
