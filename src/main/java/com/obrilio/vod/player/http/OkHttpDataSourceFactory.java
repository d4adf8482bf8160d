/*
 * Builds ExoPlayer HTTP data sources backed by OkHttp, giving each new OkHttpDataSource the same
 * call factory, user agent, transfer listener and optional cache control.
 */
package com.obrilio.vod.player.http;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.CacheControl;
import okhttp3.Call;

public final class OkHttpDataSourceFactory implements HttpDataSource.Factory {

    private final Call.Factory callFactory;
    private final String userAgent;
    private final TransferListener<? super DataSource> transferListener;
    private final CacheControl cacheControl;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener<? super DataSource> listener) {
        // Delegates with a null CacheControl, so sources from this factory are built without one.
        this(callFactory, userAgent, listener, null);
    }

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent, TransferListener<? super DataSource> listener, CacheControl cacheControl) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.transferListener = listener;
        this.cacheControl = cacheControl;
    }

    @Override
    public OkHttpDataSource createDataSource() {
        // Each call yields a new source from the stored settings; the third argument is always
        // null, so this factory never supplies a value there.
        return new OkHttpDataSource(callFactory, userAgent, null, transferListener, cacheControl);
    }
}
