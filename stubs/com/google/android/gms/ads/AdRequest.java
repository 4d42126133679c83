/*
 * Stand-in for the ads SDK's AdRequest (ad services are not rebuilt): a request that asks for nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        /**
         * Drops deviceId; the SDK records it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
