/* Stand-in for ExoPlayer 2.0 (not served): buffering policy; the stand-in player buffers nothing. */
package com.google.android.exoplayer2;

public interface LoadControl {
}
