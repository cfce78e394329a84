/*
 * Keeps the reply of a makeRequest call as raw text: loadJson stores the text it is given without
 * parsing it, and getBody returns it.
 */
package com.galratix.asdk.api;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * makeRequest の REST レスポンスです。
 */
public class DmmMakeRequestResponse extends DmmResponse<DmmMakeRequest> {

    /**
     * Null until loadJson has run.
     */
    private String body;

    public DmmMakeRequestResponse(DmmMakeRequest request, HttpResponse response, Context context) throws IOException {
        super(request, response, context);
    }

    /**
     * makeRequest のレスポンス本文 (ゲームサーバーの応答) を保持します。
     */
    @Override
    protected void loadJson(String json) {
        body = json;
    }

    /**
     * ゲームサーバーの応答本文を返します。
     *
     * @return the body
     */
    public String getBody() {
        return body;
    }

}
