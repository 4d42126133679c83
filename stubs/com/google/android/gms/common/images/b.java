/*
 * Stand-in for the play-services class that ImageManager's field names; empty.
 */
package com.google.android.gms.common.images;

class b {
}
