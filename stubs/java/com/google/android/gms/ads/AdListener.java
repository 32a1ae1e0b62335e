// Stand-in for the ad SDK's AdListener, for the app to override.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
