// Stand-in for MoPub's native-ad request targeting (com.mopub.nativeads.RequestParameters); offline, nothing is sent.
package com.mopub.nativeads;

public class RequestParameters {

    private final String keywords;

    private RequestParameters(String keywords) {
        this.keywords = keywords;
    }

    @Override
    public String toString() {
        return "keywords " + keywords;
    }

    /**
     * Keeps only keywords; MoPub's builder also takes location and assets.
     */
    public static class Builder {
        private String keywords;

        public Builder keywords(String keywords) {
            this.keywords = keywords;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(keywords);
        }
    }
}
