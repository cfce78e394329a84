package com.zaltavik;

/**
 * Immutable result of one POST: the HTTP status, the server-returned id, and whether a browser
 * sync should follow.
 */
class ResponseModel {
    private final int responseCode;
    private final String id;
    private final boolean doSync;

    public ResponseModel(int responseCode, String id, boolean doSync) {
        this.responseCode = responseCode;
        this.id = id;
        this.doSync = doSync;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getId() {
        return id;
    }

    public boolean isDoSync() {
        return doSync;
    }
}
