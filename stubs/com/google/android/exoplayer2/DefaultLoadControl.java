/* Stand-in for ExoPlayer 2.0 (not served): the default buffering policy. */
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {
}
