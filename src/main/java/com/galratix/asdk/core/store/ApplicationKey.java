package com.galratix.asdk.core.store;

/**
 * アプリケーションID+ハッシュキーJavaBean
 */
public class ApplicationKey {

    /** アプリケーションID */
    private String applicationId;

    /** ハッシュキー */
    private String hashKey;

    /**
     * @return applicationId
     */
    public String getApplicationId() {
        // Nothing is validated: either value stays null until its setter runs, and any string,
        // including empty, is accepted.
        return applicationId;
    }

    /**
     * @param applicationId
     *            設定する applicationId
     */
    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * @return hashKey
     */
    public String getHashKey() {
        return hashKey;
    }

    /**
     * @param hashKey
     *            設定する hashKey
     */
    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

}
