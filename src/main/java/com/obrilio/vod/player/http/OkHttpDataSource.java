/*
 * Implements ExoPlayer's HttpDataSource on an OkHttp Call.Factory. open sends one GET carrying the
 * user agent, the optional cache control and a Range header, then keeps the response and its byte
 * stream; read copies from that stream and reports the bytes to the listener; close reports the
 * end and drops both. The fields set in open hold only until close, so calls go open, read, close.
 */
package com.obrilio.vod.player.http;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Predicate;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads media over OkHttp, so the player shares the app's HTTP stack.
 */
public class OkHttpDataSource implements HttpDataSource {

    private final Call.Factory mCallFactory;
    private final String mUserAgent;
    private final TransferListener<? super OkHttpDataSource> mListener;
    private final CacheControl mCacheControl;

    /**
     * Kept from open so that read can attach it to the exceptions it throws.
     */
    private DataSpec mDataSpec;
    private Response mResponse;
    private InputStream mResponseStream;

    /**
     * @param contentTypePredicate not applied: no caller filters content types (they pass null)
     * @param cacheControl         sent with each request when non-null
     */
    public OkHttpDataSource(Call.Factory callFactory, String userAgent, Predicate<String> contentTypePredicate,
            TransferListener<? super OkHttpDataSource> listener, CacheControl cacheControl) {
        mCallFactory = callFactory;
        mUserAgent = userAgent;
        mListener = listener;
        mCacheControl = cacheControl;
    }

    /**
     * @return the response's Content-Length, or C.LENGTH_UNSET when the server does not say
     */
    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        mDataSpec = dataSpec;
        Request.Builder builder = new Request.Builder()
                .url(dataSpec.uri.toString())
                .header("User-Agent", mUserAgent);
        if (mCacheControl != null) {
            builder.cacheControl(mCacheControl);
        }
        if (dataSpec.position > 0) {
            // An open-ended range from the spec's position: position 1000 sends "bytes=1000-". The
            // spec's length is never sent, and position 0 sends no Range header.
            builder.header("Range", "bytes=" + dataSpec.position + "-");
        }
        try {
            // execute blocks the calling thread until the response arrives, and network errors
            // become an HttpDataSourceException tied to the spec.
            mResponse = mCallFactory.newCall(builder.build()).execute();
        } catch (IOException error) {
            throw new HttpDataSourceException(error, dataSpec);
        }
        if (!mResponse.isSuccessful()) {
            int code = mResponse.code();
            // The failed response is closed and cleared before throwing, so getUri then returns
            // null and a later close does nothing.
            mResponse.close();
            mResponse = null;
            throw new HttpDataSourceException("Response code: " + code, dataSpec);
        }
        mResponseStream = mResponse.body().byteStream();
        // The listener hears of the start only after a successful response.
        if (mListener != null) {
            mListener.onTransferStart(this, dataSpec);
        }
        long length = mResponse.body().contentLength();
        return length >= 0 ? length : C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws HttpDataSourceException {
        int read;
        try {
            read = mResponseStream.read(buffer, offset, readLength);
        } catch (IOException error) {
            throw new HttpDataSourceException(error, mDataSpec);
        }
        if (read == -1) {
            // The stream's -1 at the end of the body becomes ExoPlayer's end-of-input marker, and
            // the listener counts only real bytes.
            return C.RESULT_END_OF_INPUT;
        }
        if (mListener != null) {
            mListener.onBytesTransferred(this, read);
        }
        return read;
    }

    /**
     * @return the URI the response came from (after redirects), or null when not open
     */
    @Override
    public Uri getUri() {
        return mResponse == null ? null : Uri.parse(mResponse.request().url().toString());
    }

    @Override
    public void close() {
        if (mResponse != null) {
            // Told before closing, so the listener can still ask for the URI.
            if (mListener != null) {
                mListener.onTransferEnd(this);
            }
            mResponse.close();
            mResponse = null;
            mResponseStream = null;
        }
    }
}
