/*
 * Builds a makeRequest call. The setters put url, postData and st into the parameter map inherited
 * from DmmRequest, buildEndpoint adds the makeRequest path segment, and getDmmResponse wraps the
 * HTTP reply in a DmmMakeRequestResponse. getJson just returns the parent's body unchanged.
 */
package com.galratix.asdk.api;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;

/**
 * makeRequest の REST リクエストです。
 * <p>
 * サーバーを経由して、ゲームのサーバーのURLへデータを POST します。
 * </p>
 */
public class DmmMakeRequest extends DmmRequest<DmmMakeRequestResponse> {

    public DmmMakeRequest(DmmApi api) {
        super(api);
    }

    @Override
    protected String getJson() {
        return super.getJson();
    }

    @Override
    protected DmmMakeRequestResponse getDmmResponse(HttpResponse response, Context context) {
        try {
            return new DmmMakeRequestResponse(this, response, context);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void buildEndpoint(Uri.Builder builder) {
        builder.appendPath("makeRequest");
    }

    /**
     * POST 先のURLをセットします。
     *
     * @param callbackUrl ゲームのサーバーのURL
     */
    public void setCallbackUrl(String callbackUrl) {
        getParameters().put("url", callbackUrl);
    }

    /**
     * POST するデータをセットします。
     *
     * @param postData パラメータ名と値
     */
    public void setPostData(HashMap<String, String> postData) {
        // The whole map is stored as one nested value under the postData key, not flattened into
        // separate parameters.
        getParameters().put("postData", postData);
    }

    /**
     * セキュリティトークンをセットします。
     *
     * @param st セキュリティトークン
     */
    public void setSt(String st) {
        getParameters().put("st", st);
    }

}
