/*
 * Stand-in for the support library class whose lock ArrayMap takes around its array caches.
 */
package android.support.v4.collection;

final class CacheLock {
}
