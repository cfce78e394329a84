/*
 * Builds the people endpoint as people/{guid}/{selector}, adding /{pid} when one is set. There is
 * no getJson override, so the body comes from DmmRequest. For example, @me with @friends gives
 * people/@me/@friends.
 */
package com.galratix.asdk.api;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * ユーザー情報（People）の REST リクエストです。
 */
public class DmmPeopleRequest extends DmmRequest<DmmPeopleResponse> {

    /** 対象ユーザーのID（@me など） */
    private String guid;

    /** 対象の範囲（@self、@friends） */
    private String selector;

    /** 範囲の中の対象ユーザーのID */
    private String pid;

    public DmmPeopleRequest(DmmApi api) {
        super(api);
    }

    @Override
    protected DmmPeopleResponse getDmmResponse(HttpResponse response, Context context) {
        try {
            return new DmmPeopleResponse(this, response, context);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void buildEndpoint(Uri.Builder builder) {
        builder.appendPath("people");
        // Appended unencoded so that @ values stay as written; guid and selector must both be set
        // first.
        builder.appendEncodedPath(guid);
        builder.appendEncodedPath(selector);

        // A pid narrows the request to one user within the selected group.
        if (pid != null) {
            builder.appendEncodedPath(pid);
        }
    }

    /**
     * 対象ユーザーのIDをセットします。
     *
     * @param guid ユーザーID（@me など）
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * 対象の範囲をセットします。
     *
     * @param selector @self または @friends
     */
    public void setSelector(String selector) {
        this.selector = selector;
    }

    /**
     * 範囲の中の対象ユーザーのIDをセットします。
     *
     * @param pid ユーザーID
     */
    public void setPid(String pid) {
        this.pid = pid;
    }

}
