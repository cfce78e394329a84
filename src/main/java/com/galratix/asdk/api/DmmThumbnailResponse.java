/*
 * Reads the thumbnail API reply: loadJson decodes the JSON body into a holder whose entry list
 * becomes the thumbnails returned by getThumbnails.
 */
package com.galratix.asdk.api;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import net.arnx.jsonic.JSON;

import org.apache.http.HttpResponse;

public class DmmThumbnailResponse extends DmmResponse<DmmThumbnailRequest> {

    private List<DmmThumbnail> thumbnails;

    public DmmThumbnailResponse(DmmThumbnailRequest request, HttpResponse response, Context context) throws IOException {
        super(request, response, context);
    }

    @Override
    protected void loadJson(String json) {
        // For a failed response nothing is decoded, and getThumbnails returns null.
        if (isSuccess()) {
            JsonObject data = JSON.decode(json, JsonObject.class);
            thumbnails = data.getEntry();
        }
    }

    /**
     * サムネイル画像データの配列を取得します。
     *
     * @return サムネイル画像データの配列
     */
    public List<DmmThumbnail> getThumbnails() {
        return thumbnails;
    }

    /**
     * Private holder matching the reply's top-level object; only its entry property is read.
     */
    private static class JsonObject {

        private List<DmmThumbnail> entry;

        public List<DmmThumbnail> getEntry() {
            return entry;
        }

        public void setEntry(List<DmmThumbnail> entry) {
            this.entry = entry;
        }

    }

}
