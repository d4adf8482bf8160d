/* Stand-in for ExoPlayer 2.0 (not served): where a source reads its bytes from. */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    interface Factory {

        DataSource createDataSource();
    }

    /** Returns the number of bytes that can be read, or C.LENGTH_UNSET. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the number of bytes read, or C.RESULT_END_OF_INPUT. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
