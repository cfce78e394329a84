/*
 * Thumbnail value object that pairs the PID given in the request with the URL of the thumbnail at
 * the requested size. Both fields are mapped to JSON through JSONHint.
 */
package com.galratix.asdk.api;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * サムネイル画像データの値オブジェクトです。
 */
public class DmmThumbnail implements Serializable {

    private static final long serialVersionUID = 2948107351624870213L;

    private String id;

    private String url;

    /**
     * リクエストで指定したPID
     */
    @JSONHint(name = "id")
    public String getId() {
        return id;
    }

    @JSONHint(name = "id")
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 指定したサイズのサムネイル画像のURL
     */
    @JSONHint(name = "url")
    public String getUrl() {
        return url;
    }

    @JSONHint(name = "url")
    public void setUrl(String url) {
        this.url = url;
    }

}
