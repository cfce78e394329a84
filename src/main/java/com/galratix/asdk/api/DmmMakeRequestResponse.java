package com.galratix.asdk.api;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * makeRequest の REST レスポンスです。
 */
public class DmmMakeRequestResponse extends DmmResponse<DmmMakeRequest> {

    public DmmMakeRequestResponse(DmmMakeRequest request, HttpResponse response, Context context) throws IOException {
        super(request, response, context);
    }

    /**
     * makeRequest のレスポンス本文は読みません。
     */
    @Override
    protected void loadJson(String json) {

    }

}
