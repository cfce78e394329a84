/*
 * Typed response paired with DmmMessageRequest: the constructor passes everything to DmmResponse,
 * and the empty loadJson override means this class parses no fields from the body.
 */
package com.galratix.asdk.api;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * メッセージ送信の REST レスポンスです。
 */
public class DmmMessageResponse extends DmmResponse<DmmMessageRequest> {

    public DmmMessageResponse(DmmMessageRequest request, HttpResponse response, Context context) throws IOException {
        super(request, response, context);
    }

    /**
     * メッセージ送信のレスポンス本文は読みません。
     */
    @Override
    protected void loadJson(String json) {

    }

}
