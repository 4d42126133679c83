/*
 * Holds per-instance Android context, handler, executor and three maps, plus two static members
 * shared across every ImageManager instance.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.b.uy;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class ImageManager {

    static final Object a = new Object();

    Context c;
    Handler d;
    ExecutorService e;
    /**
     * These maps are raw types, so keys and values are unchecked.
     */
    Map h;
    Map i;
    Map j;
    uy g;
    b f;
    static HashSet b = new HashSet();

}
