/*
 * Stand-in for the old support library (com.android.support:support-compat, not served here), which
 * transitionseverywhere 1.8.1 was built against: hands on to androidx.collection, as Jetifier would.
 */
package android.support.v4.util;

public class LongSparseArray<E> extends androidx.collection.LongSparseArray<E> {
}
