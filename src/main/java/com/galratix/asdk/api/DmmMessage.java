/*
 * Serializable message value object. JSONHint maps its four fields to the JSON keys title, body,
 * recipients and urls, so DmmMessageRequest can encode it as a request body. Each getter and
 * setter pair carries the same hint, so encoding and decoding use one name.
 */
package com.galratix.asdk.api;

import java.io.Serializable;
import java.util.List;

import net.arnx.jsonic.JSONHint;

/**
 * メッセージの値オブジェクトです。
 */
public class DmmMessage implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized forms readable for as long as it stays unchanged.
     */
    private static final long serialVersionUID = -3275063214520940384L;

    private String title;

    private String body;

    /**
     * Held by reference; the setter stores the caller's list as given.
     */
    private List<String> recipients;

    private List<DmmUrl> urls;

    @JSONHint(name = "title")
    public String getTitle() {
        return title;
    }

    @JSONHint(name = "title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JSONHint(name = "body")
    public String getBody() {
        return body;
    }

    @JSONHint(name = "body")
    public void setBody(String body) {
        this.body = body;
    }

    @JSONHint(name = "recipients")
    public List<String> getRecipients() {
        return recipients;
    }

    @JSONHint(name = "recipients")
    public void setRecipients(List<String> recipients) {
        this.recipients = recipients;
    }

    @JSONHint(name = "urls")
    public List<DmmUrl> getUrls() {
        return urls;
    }

    @JSONHint(name = "urls")
    public void setUrls(List<DmmUrl> urls) {
        this.urls = urls;
    }

}
