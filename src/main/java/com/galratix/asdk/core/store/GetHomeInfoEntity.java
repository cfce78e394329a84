/*
 * Describes the JSON reply of the GetHomeInfo call for Gson, on top of the common ApiResult
 * fields. The root holds one Data object whose fields are lists of banners, bonus titles and app
 * lists. Each of these is typed by a nested class matched to the JSON field by field through
 * @SerializedName. The classes only hold parsed values: a few getters turn raw strings into flags
 * or an enum, and Banner alone has a setter, for where. A key absent from the JSON leaves its
 * field null, or 0 for where.
 */
package com.galratix.asdk.core.store;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * GetHomeInfo APIレスポンス用Json Entity定義.
 */
public class GetHomeInfoEntity extends ApiResult {

    /**
     * データ読み取り用のData.
     */
    @SerializedName(value = "data")
    private Data data;

    /**
     * @return data
     */
    public Data getData() {
        // Null when the reply has no data key.
        return data;
    }

    /**
     * 配信中ボーナスタイトルのEntity群.
     */
    public class Before implements Serializable {

        /**
         * defaultserialversionuid.
         */
        private static final long serialVersionUID = 2009207818653962679L;

        /**
         * These fields stay raw strings exactly as sent; none is converted.
         */
        @SerializedName(value = "link")
        private String link;

        @SerializedName(value = "ico")
        private String ico;

        @SerializedName(value = "title")
        private String title;

        @SerializedName(value = "image_url")
        private String imageUrl;

        @SerializedName(value = "description")
        private String description;

        @SerializedName(value = "app_id")
        private String appId;

        /**
         * top_disp is kept as a string, and no getter interprets it.
         */
        @SerializedName(value = "top_disp")
        private String topDisp;

        /**
         * @return appId
         */
        public String getAppId() {
            return appId;
        }

        /**
         * @return title
         */
        public String getTitle() {
            return title;
        }

        /**
         * @return description
         */
        public String getDescription() {
            return description;
        }

        /**
         * @return ico
         */
        public String getIco() {
            return ico;
        }

        /**
         * @return imageUrl
         */
        public String getImageUrl() {
            return imageUrl;
        }

        /**
         * @return link
         */
        public String getLink() {
            return link;
        }

        /**
         * @return top_disp
         */
        public String getTopDisp() {
            return topDisp;
        }
    }

    /**
     * バナータイトルのEntity群.
     */
    public static class Banner {

        /**
         * 種類定義.
         */
        public enum Type {
            /**
             * One constant per type string that getType knows; GENRE stands for the wire value
             * keyword.
             */
            URL, APP, MAKER, GENRE, AUTHOR, SERIES, FREEAPP, FREEAPP_MAKER
        }

        @SerializedName(value = "type")
        private String type;

        @SerializedName(value = "image_url")
        private String imageUrl;

        @SerializedName(value = "id")
        private String id;
        
        @SerializedName(value = "word")
        private String word;

        private int where;

        /**
         * @return imageUrl
         */
        public String getImageUrl() {
            return imageUrl;
        }

        /**
         * @return type
         */
        public Type getType() {
            // Matches the wire string exactly and case-sensitively, so "keyword" gives GENRE and
            // "Keyword" gives null.
            if ("url".equals(type)) {
                return Type.URL;
            } else if ("app".equals(type)) {
                return Type.APP;
            } else if ("maker".equals(type)) {
                return Type.MAKER;
            } else if ("keyword".equals(type)) {
                return Type.GENRE;
            } else if ("author".equals(type)) {
                return Type.AUTHOR;
            } else if ("series".equals(type)) {
                return Type.SERIES;
            } else if ("freeapp".equals(type)) {
                return Type.FREEAPP;
            } else if ("freeapp_maker".equals(type)) {
                return Type.FREEAPP_MAKER;
            }
            // An unknown or missing type returns null, so callers must check for it before
            // switching on the result.
            return null;
        }

        /**
         * @return id
         */
        public String getId() {
            return id;
        }
        
        /**
         * @return word
         */
        public String getWord() {
            return word;
        }

        /**
         * @return where
         */
        public int getWhere() {
            return where;
        }

        /**
         * @param where where
         */
        public void setWhere(int where) {
            this.where = where;
        }
    }

    /**
     * トップバナータイトルのEntity群.
     */
    public class TopBanner implements Serializable {

        /**
         * defaultserialversionuid.
         */
        private static final long serialVersionUID = 4103457633194088532L;

        /**
         * Unlike Banner, a top banner carries a direct url and a thumbnail URL rather than a type
         * and id.
         */
        @SerializedName(value = "app_id")
        private String appId;
        @SerializedName(value = "url")
        private String url;
        @SerializedName(value = "image_url")
        private String imageUrl;
        @SerializedName(value = "thumbnail_url")
        private String thumbnailUrl;

        /**
         * @return imageUrl
         */
        public String getImageUrl() {
            return imageUrl;
        }

        /**
         * サムネイルurlを取得.
         * 
         * @return サムネイルurl.
         */
        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        /**
         * @return appId
         */
        public String getAppId() {
            return appId;
        }

        /**
         * @return url
         */
        public String getUrl() {
            return url;
        }
    }

    /**
     * おすすめアプリのEntity群.
     */
    public class Recommended {

        /**
         * Null if the list key is missing; an empty JSON array gives an empty list.
         */
        @SerializedName(value = "list")
        private List<Application> list;

        /**
         * @return list
         */
        public List<Application> getList() {
            return list;
        }

    }

    /**
     * おすすめアプリ個別情報のEntity群.
     */
    public class Application {
        @SerializedName(value = "content_id")
        private String contentId;
        @SerializedName(value = "title")
        private String title;
        /**
         * Price is kept as the server's string; no number parsing happens here.
         */
        @SerializedName(value = "price")
        private String price;
        @SerializedName(value = "image_url")
        private String imageUrl;

        /**
         * コンテンツIDを取得.
         * 
         * @return コンテンツID.
         */
        public String getContentId() {
            return contentId;
        }

        /**
         * タイトルを取得.
         * 
         * @return タイトル.
         */
        public String getTitle() {
            return title;
        }

        /**
         * 値段を取得.
         * 
         * @return 値段.
         */
        public String getPrice() {
            return price;
        }

        /**
         * 画像のurlを返却する.
         * 
         * @return 画像.
         */
        public String getImageUrl() {
            return imageUrl;
        }

    }

    /**
     * 無料おすすめアプリのEntity群.
     */
    public class FreeRecommended {

        @SerializedName(value = "list")
        private List<FreeApplication> list;
        /**
         * key_visual_url and key_app describe one featured app, apart from the list.
         */
        @SerializedName(value = "key_visual_url")
        private String keyVisualUrl;
        @SerializedName(value = "key_app")
        private FreeApplication keyApplication;

        /**
         * @return list
         */
        public List<FreeApplication> getList() {
            return list;
        }

        /**
         * @return key_visual_url
         */
        public String getKeyVisualUrl() {
            return keyVisualUrl;
        }

        /**
         * @return key_app
         */
        public FreeApplication getKeyApplication() {
            return keyApplication;
        }
    }

    /**
     * 無料アプリ個別情報のEntity群.
     */
    public class FreeApplication {
        @SerializedName(value = "app_id")
        private String appId;
        @SerializedName(value = "title")
        private String title;
        @SerializedName(value = "image_url")
        private String imageUrl;
        /**
         * Raw flag string, read by isNew below.
         */
        @SerializedName(value = "is_new")
        private String isNew;
        /**
         * Raw type code, read by isAndroidApp and isBrowserGame.
         */
        @SerializedName(value = "app_type")
        private String appType;

        /**
         * アプリIDを取得.
         * 
         * @return アプリID.
         */
        public String getAppId() {
            return appId;
        }

        /**
         * タイトルを取得.
         * 
         * @return タイトル.
         */
        public String getTitle() {
            return title;
        }

        /**
         * 画像のurlを取得.
         * 
         * @return 画像のurl.
         */
        public String getImageUrl() {
            return imageUrl;
        }

        /**
         * Newなバッヂを付けるか.
         * 
         * @return true:付ける.
         */
        public boolean isNew() {
            // Only "1" counts; "0", any other value or a missing key gives false.
            return "1".equals(isNew);
        }

        /**
         * Androidアプリの場合.
         * 
         * @return Androidアプリかブラウザゲームか (true:アプリ false:ブラウザ).
         */
        public boolean isAndroidApp() {
            // "0" means an Android app.
            return "0".equals(appType);
        }

        /**
         * ブラウザゲームの場合.
         * 
         * @return Androidアプリかブラウザゲームか (true:Browser false:アプリ).
         */
        public boolean isBrowserGame() {
            // "1" means a browser game; any other code, including null, makes both this and
            // isAndroidApp false.
            return "1".equals(appType);
        }
    }

    /**
     * GetHomeInfoの返却データ群.
     */
    public class Data {

        /**
         * 配信中ボーナスリストのEntity.
         */
        @SerializedName(value = "before")
        private ArrayList<Before> before;

        /**
         * おすすめアプリのEntity.
         */
        @SerializedName(value = "recommended")
        private Recommended recommended;

        /**
         * トップバナーのEntity群.
         */
        @SerializedName(value = "top_banners")
        private List<TopBanner> topBaners;

        /**
         * ピックアップバナーのEntity群.
         */
        @SerializedName(value = "pickup_banners")
        private List<Banner> pickupBaners;

        /**
         * ボトムバナーのEntity群.
         */
        @SerializedName(value = "bottom_banners")
        private List<Banner> bottomBaners;

        /**
         * フリーアプリのEntity.
         */
        @SerializedName(value = "recommended_free")
        private FreeRecommended freeRecommended;

        /**
         * @return freeRecommended
         */
        public FreeRecommended getFreeRecommended() {
            return freeRecommended;
        }

        /**
         * @return recommended
         */
        public Recommended getRecommended() {
            return recommended;
        }

        /**
         * @return topBaners
         */
        public List<TopBanner> getTopBaners() {
            // The field and getter keep the spelling Baners, while the JSON key is top_banners.
            return topBaners;
        }

        /**
         * @return bottomBaners
         */
        public List<Banner> getBottomBaners() {
            // Bottom and pickup banners share the Banner type, so both resolve their kind through
            // getType.
            return bottomBaners;
        }

        /**
         * @return pickupBaners
         */
        public List<Banner> getPickupBaners() {
            return pickupBaners;
        }

        /**
         * @return before
         */
        public ArrayList<Before> getBefore() {
            // Returns the list itself, not a copy, so changes a caller makes show up in this
            // entity.
            return before;
        }
    }

}
