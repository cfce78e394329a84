/*
 * Gson-mapped reply of the login call, extending ApiResult. Its data object carries unique_id,
 * secure_id, grade and url; any key missing from the reply leaves the matching field null.
 */
package com.galratix.asdk.core.sandbox.login;

import com.google.gson.annotations.SerializedName;

/**
 * ログインAPI(Auth.LoginSmartPhone)のレスポンス.
 */
public class LoginResult extends ApiResult {

    /**
     * Gson fills the fields by reflection through SerializedName, which is why there are no
     * setters.
     */
    @SerializedName(value = "data")
    private Data data;

    /**
     * @return data
     */
    public Data getData() {
        return data;
    }

    /**
     * ログイン結果のデータ.
     */
    public static class Data {

        @SerializedName(value = "unique_id")
        private String uniqueId;

        @SerializedName(value = "secure_id")
        private String secureId;

        @SerializedName(value = "grade")
        private String grade;

        @SerializedName(value = "url")
        private String url;

        /**
         * @return uniqueId
         */
        public String getUniqueId() {
            return uniqueId;
        }

        /**
         * @return secureId
         */
        public String getSecureId() {
            return secureId;
        }

        /**
         * @return grade
         */
        public String getGrade() {
            return grade;
        }

        /**
         * @return エラー時に開くURL
         */
        public String getUrl() {
            return url;
        }
    }
}
