/*
 * Stand-in for the ads SDK's AdListener (ad services are not rebuilt): a() is the callback that the
 * app's listeners override; the stand-in never calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }
}
