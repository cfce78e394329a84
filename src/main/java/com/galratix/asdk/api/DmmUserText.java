/*
 * JSON-mapped bean for one stored text: the IDs of the text, app, author and owner, the text
 * itself, a status code, and the creation and modification times. JSONHint annotations bind each
 * getter and setter pair to its JSON property name.
 */
package com.galratix.asdk.api;

import java.io.Serializable;
import java.util.Date;

import net.arnx.jsonic.JSONHint;

public class DmmUserText implements Serializable {

    /**
     * Values for status; nothing in this class checks that a decoded status is one of these four.
     */
    public static final int STATUS_PENDING = 0;

    public static final int STATUS_COMPLETED = 1;

    public static final int STATUS_DELETED = 2;

    public static final int STATUS_DENIED = 3;

    private static final long serialVersionUID = -5423146074933303339L;

    private String textId;

    private String appId;

    private String authorId;

    private String ownerId;

    private String data;

    private int status;

    /**
     * Filled from the ctime property, as modifiedTime is from mtime, following the JSONHint names
     * on their accessors.
     */
    private Date createdTime;

    private Date modifiedTime;

    @JSONHint(name = "textId")
    public String getTextId() {
        return textId;
    }

    @JSONHint(name = "textId")
    public void setTextId(String textId) {
        this.textId = textId;
    }

    @JSONHint(name = "appId")
    public String getAppId() {
        return appId;
    }

    @JSONHint(name = "appId")
    public void setAppId(String appId) {
        this.appId = appId;
    }

    @JSONHint(name = "authorId")
    public String getAuthorId() {
        return authorId;
    }

    @JSONHint(name = "authorId")
    public void setAuthorId(String authorId){
    	this.authorId =  authorId;
    }

    @JSONHint(name = "ownerId")
    public String getOwnerId() {
        return ownerId;
    }

    @JSONHint(name = "ownerId")
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    @JSONHint(name = "data")
    public String getData() {
        return data;
    }

    @JSONHint(name = "data")
    public void setData(String data) {
        this.data = data;
    }

    @JSONHint(name = "status")
    public int getStatus() {
        return status;
    }

    @JSONHint(name = "status")
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * ctime in the JSON maps to createdTime here; the getter and setter both carry the hint, so
     * encoding and decoding use the same name.
     */
    @JSONHint(name = "ctime")
    public Date getCreatedTime() {
        return createdTime;
    }

    @JSONHint(name = "ctime")
    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    @JSONHint(name = "mtime")
    public Date getModifiedTime() {
        return modifiedTime;
    }

    @JSONHint(name = "mtime")
    public void setModifiedTime(Date modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

}
