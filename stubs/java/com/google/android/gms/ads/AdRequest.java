// Stand-in for the ad SDK's AdRequest: no ad server is reached here, so a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
}
