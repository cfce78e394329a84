/*
 * Sends a message. setMessage stores a DmmMessage, getJson encodes it as the request body, and
 * buildEndpoint builds the path messages/@me/outbox.
 */
package com.galratix.asdk.api;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * メッセージ送信の REST リクエストです。
 */
public class DmmMessageRequest extends DmmRequest<DmmMessageResponse> {

    /** 送信するメッセージ */
    private DmmMessage message;

    public DmmMessageRequest(DmmApi api) {
        super(api);
    }

    @Override
    protected String getJson() {
        return getJsonEncoder().format(message);
    }

    @Override
    protected DmmMessageResponse getDmmResponse(HttpResponse response, Context context) {
        try {
            return new DmmMessageResponse(this, response, context);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void buildEndpoint(Uri.Builder builder) {
        builder.appendPath("messages");
        // appendEncodedPath keeps the @ as written, whereas appendPath would percent-encode it to
        // %40.
        builder.appendEncodedPath("@me");
        builder.appendEncodedPath("outbox");
    }

    /**
     * 送信するメッセージをセットします。
     *
     * @param message メッセージ
     */
    public void setMessage(DmmMessage message) {
        this.message = message;
    }

}
