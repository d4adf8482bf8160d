/* Stand-in for ExoPlayer 2.0 (not served): a yes/no test, e.g. on a response's content type. */
package com.google.android.exoplayer2.util;

public interface Predicate<T> {

    boolean evaluate(T input);
}
