// Stand-in for AerServ's ad events (com.aerserv.sdk.AerServEvent).
package com.aerserv.sdk;

public enum AerServEvent {
    PRELOAD_READY, AD_LOADED, AD_FAILED, AD_IMPRESSION
}
