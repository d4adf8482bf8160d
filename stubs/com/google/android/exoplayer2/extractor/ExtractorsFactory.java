/* Stand-in for ExoPlayer 2.0 (not served): the container parsers a source may use; none here. */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
