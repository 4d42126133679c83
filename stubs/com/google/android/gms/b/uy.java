/*
 * Stand-in for the play-services class that ImageManager's field names; empty.
 */
package com.google.android.gms.b;

public class uy {
}
