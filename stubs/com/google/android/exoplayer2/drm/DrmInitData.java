/* Stand-in for ExoPlayer 2.0 (not served): DRM data of a format; the stand-ins pass none. */
package com.google.android.exoplayer2.drm;

public final class DrmInitData {
}
