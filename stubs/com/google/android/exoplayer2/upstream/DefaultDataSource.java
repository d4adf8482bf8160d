/* Stand-in for ExoPlayer 2.0 (not served): reads local files itself and hands other URIs to its base source. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class DefaultDataSource implements DataSource {

    private final DataSource baseDataSource;
    private RandomAccessFile file;
    private Uri uri;

    /** The listener is not told about file reads in this stand-in. */
    public DefaultDataSource(Context context, TransferListener<? super DataSource> listener,
            DataSource baseDataSource) {
        this.baseDataSource = baseDataSource;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        // Only file URIs and URIs without a scheme are read here; the real DefaultDataSource also
        // reads asset and content URIs itself and hands only the remaining schemes to its base
        // source.
        if (scheme != null && !"file".equals(scheme)) {
            return baseDataSource.open(dataSpec);
        }
        file = new RandomAccessFile(dataSpec.uri.getPath(), "r");
        file.seek(dataSpec.position);
        uri = dataSpec.uri;
        return file.length() - dataSpec.position;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return file != null ? file.read(buffer, offset, readLength) : baseDataSource.read(buffer, offset, readLength);
    }

    @Override
    public Uri getUri() {
        return file != null ? uri : baseDataSource.getUri();
    }

    @Override
    public void close() throws IOException {
        if (file != null) {
            file.close();
            file = null;
        } else {
            baseDataSource.close();
        }
    }
}
