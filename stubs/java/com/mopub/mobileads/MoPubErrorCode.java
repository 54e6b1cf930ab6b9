// Stand-in for MoPub's ad error codes (com.mopub.mobileads.MoPubErrorCode); the offline stand-ins never fail, so none is named.
package com.mopub.mobileads;

public enum MoPubErrorCode {
}
