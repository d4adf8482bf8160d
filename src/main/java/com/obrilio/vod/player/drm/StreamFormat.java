/*
 * Pairs each stream format with a MIME content type for media source parameters and a proxy media
 * source type. PDCF and M4F carry identical values, so these getters cannot tell the two apart.
 */
package com.obrilio.vod.player.drm;

public enum StreamFormat {

    DASH("application/dash+xml", "DASH"),
    HLS("application/vnd.apple.mpegurl", "HLS"),
    PDCF("video/mp4", "SINGLE_FILE"),
    M4F("video/mp4", "SINGLE_FILE"),
    DCF("application/vnd.oma.drm.dcf", "SINGLE_FILE"),
    BBTS("video/mp2t", "SINGLE_FILE");

    private String mediaSourceParamsContentType = null;
    private String proxyMediaSourceType = null;

    StreamFormat(String mediaSourceParamsContentType, String proxyMediaSourceType) {
        this.mediaSourceParamsContentType = mediaSourceParamsContentType;
        this.proxyMediaSourceType = proxyMediaSourceType;
    }

    public String getMediaSourceParamsContentType() {
        return mediaSourceParamsContentType;
    }

    public String getProxyMediaSourceType() {
        return proxyMediaSourceType;
    }

}
