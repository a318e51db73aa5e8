// Stand-in for Google Mobile Ads' AdRequest: only the members this app calls. Nothing is fetched,
// so the test devices change nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
