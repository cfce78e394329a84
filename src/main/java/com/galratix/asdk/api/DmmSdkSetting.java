/*
 * Holds the configuration read from an XML resource, which the package-private constructor called
 * by DmmSdk.initialize parses once. parseXml flattens the file into a map keyed by second-level
 * tag name, and the constructor then validates and converts each entry. developmentMode picks the
 * release or sandbox credential set, required values throw DmmSdkInitializationException when
 * absent or invalid, and optional ones fall back to defaults. Comma-separated ID lists become
 * lists of Long through splitIdList. After construction the object is read through getters; user
 * ID and adult status are not stored here but are fetched from DmmSdkCore on each call.
 */
package com.galratix.asdk.api;

import android.graphics.drawable.Drawable;

import com.galratix.asdk.api.ui.DmmUIWidget;
import com.galratix.asdk.core.DmmSdkCore;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * DMM SDKの設定値を保持します。
 * <p/>
 * このクラス自体はライブラリ利用者がインスタンスを生成できないようになっています。
 * DMM SDK利用時に必要な設定値はdmm_asdk_configuration.xmlに記述して、DmmSdk#initializeメソッドを使用してロードされ、
 * その際にシングルトンインスタンスが生成されるため、ライブラリ利用者はアクセッサメソッドを使用して設定値を取得します。
 *
 * @see DmmSdk#getSettings()
 */
public class DmmSdkSetting implements Serializable {

    private static final long serialVersionUID = -5368523387209623424L;

    // 配列区切り文字
    private static final String DELIMETER = ",";

    /**
     * Accepted developmentMode values, matched ignoring case; the two guest modes read the same
     * credential keys as their non-guest counterparts.
     */
    public static final String DEVELOPMENT_MODE_SANDBOX = "sandbox";
    public static final String DEVELOPMENT_MODE_RELEASE = "release";
    public static final String DEVELOPMENT_MODE_GUEST_SANDBOX = "guest_sandbox";
    public static final String DEVELOPMENT_MODE_GUEST_RELEASE = "guest_release";

    // 起動先環境名
    public static final String ENVIRONMENT_PRODUCTION = "prod";
    /**
     * The constructor uses only prod, as the default; any other environment string in the XML is
     * stored without being checked against these names.
     */
    public static final String ENVIRONMENT_STAGING = "stg";
    public static final String ENVIRONMENT_DEVELOP = "dev";

    // ゲストユーザフラグ
    private boolean isNotUseNativeImplementation;

    // Guest カラーパス
    public static final String GUESTCOLOR_PINK = "pink";
    /**
     * The constructor defaults guestColor to pink but does not check an explicit value against
     * these four.
     */
    public static final String GUESTCOLOR_YELLOW = "yellow";
    public static final String GUESTCOLOR_BLUE = "blue";
    public static final String GUESTCOLOR_GREEN = "green";

    // Guest 縦横パス
    public static final int GUEST_ORIENTATION_PORTRAIT = 0x9000;
    /**
     * getGuestOrientation returns one of these; the constructor picks landscape when the XML asks
     * for it and portrait otherwise.
     */
    public static final int GUEST_ORIENTATION_LANDSCAPE = 0x9001;

    // GuestUser画面遷移 webViewタイムアウト秒数
    private Long webViewTimeoutValue;

    /**
     * appId, consumerKey and consumerSecret come from one set of keys: the plain names for the
     * release modes, or the names ending in Sandbox for the sandbox modes.
     */
    private String appId;
    private String consumerKey;
    private String consumerSecret;
    private String developmentMode;
    private String environment;
    /**
     * Holds a DmmUIWidget theme constant, not the string from the XML.
     */
    private int themeColor;
    /**
     * Resource name chosen from the guest orientation at construction; setGuestOrientation does
     * not update it.
     */
    private String guestBackground;
    private int guestOrientation;
    private String guestColor;
    private String gameName;
    private String oauthSignaturePublicKey;
    /**
     * These initial lists are replaced in the constructor by lists from splitIdList, which are
     * empty when the key is missing.
     */
    private List<Long> firstBootEventIds = new ArrayList<Long>();
    private List<Long> bootEventIds = new ArrayList<Long>();
    private List<Long> signUpEventIds = new ArrayList<Long>();
    private List<Long> spendEventIds = new ArrayList<Long>();
    private boolean isUIWidget;

    /**
     * True when all four event ID lists are non-empty.
     */
    private boolean isSetEventId = false;

    DmmSdkSetting(XmlPullParser in) {
        Map<String, String> settings;

        try {
            // Any failure while parsing, including XmlPullParserException and IOException, is
            // wrapped so that callers see a single exception type.
            settings = parseXml(in);
        } catch (Exception e) {
            throw new DmmSdkInitializationException(e);
        }

        // ネイティブ実装を使わないか
        isNotUseNativeImplementation = Boolean.parseBoolean(settings
                .get("isNotUseNativeImplementation"));
        // 開発モード
        {
            // Matching ignores case, but the stored value is the lower-case constant. For example,
            // Guest_Sandbox becomes guest_sandbox with the SANDBOX target, so the appIdSandbox,
            // consumerKeySandbox and consumerSecretSandbox keys are read.
            String developmentMode = settings.get("developmentMode");
            if (developmentMode == null) {
                throw new DmmSdkInitializationException(
                        "developmentMode is not found in dmm_asdk_configuration.xml.");
            }
            DevelopmentTarget developmentTarget = DevelopmentTarget.UNKNOWN;
            if (developmentMode.equalsIgnoreCase(DEVELOPMENT_MODE_RELEASE)) {
                this.developmentMode = DEVELOPMENT_MODE_RELEASE;
                developmentTarget = DevelopmentTarget.RELEASE;
            } else if (developmentMode.equalsIgnoreCase(DEVELOPMENT_MODE_GUEST_RELEASE)) {
                this.developmentMode = DEVELOPMENT_MODE_GUEST_RELEASE;
                developmentTarget = DevelopmentTarget.RELEASE;
            } else if (developmentMode.equalsIgnoreCase(DEVELOPMENT_MODE_SANDBOX)) {
                this.developmentMode = DEVELOPMENT_MODE_SANDBOX;
                developmentTarget = DevelopmentTarget.SANDBOX;
            } else if (developmentMode.equalsIgnoreCase(DEVELOPMENT_MODE_GUEST_SANDBOX)) {
                this.developmentMode = DEVELOPMENT_MODE_GUEST_SANDBOX;
                developmentTarget = DevelopmentTarget.SANDBOX;
            } else {
                developmentTarget = DevelopmentTarget.UNKNOWN;
            }
            // The final else and this check reject every other string, including one that differs
            // only by surrounding spaces, because equalsIgnoreCase does not trim.
            if (developmentTarget == DevelopmentTarget.UNKNOWN) {
                throw new DmmSdkInitializationException(
                        "developmentMode must be 'sandbox' or 'release' or 'guest_sandbox' or 'guest_release'.");
            }

            // アプリID・コンシューマキー
            if (developmentTarget == DevelopmentTarget.RELEASE) {
                appId = settings.get("appId");
                consumerKey = settings.get("consumerKey");
                consumerSecret = settings.get("consumerSecret");
            } else if (developmentTarget == DevelopmentTarget.SANDBOX) {
                appId = settings.get("appIdSandbox");
                consumerKey = settings.get("consumerKeySandbox");
                consumerSecret = settings.get("consumerSecretSandbox");
            }
            // The same message is used whichever of the three chosen values is missing.
            if (appId == null || consumerKey == null || consumerSecret == null) {
                throw new DmmSdkInitializationException(
                        "appId is not found in dmm_asdk_configuration.xml.");
            }
        }
        // テーマカラー
        {
            String themeColor = settings.get("themeColor");
            // White is the default when themeColor is absent; a present value other than white or
            // black, in any letter case, fails initialization.
            this.themeColor = DmmUIWidget.THEME_WHITE;
            if (themeColor != null) {
                if (themeColor.equalsIgnoreCase("white")) {
                    this.themeColor = DmmUIWidget.THEME_WHITE;
                } else if (themeColor.equalsIgnoreCase("black")) {
                    this.themeColor = DmmUIWidget.THEME_BLACK;
                } else {
                    throw new DmmSdkInitializationException(
                            "themeColor must be 'black' or 'white'.");
                }
            }
            // UIウィジット or ネイティブUI切り替え
            isUIWidget = Boolean.parseBoolean(settings.get("isDMMUIWidget"));
        }
        // ゲーム名
        {
            // gameName is required and is stored exactly as written.
            String gameName = settings.get("gameName");
            if (gameName == null) {
                throw new DmmSdkInitializationException(
                        "gameName is not found in dmm_asdk_configuration.xml.");
            }
            this.gameName = gameName;
        }
        // 環境
        {
            // A missing key means prod; a present value is not checked against the ENVIRONMENT_
            // constants.
            String environment = settings.get("environment");
            if (environment == null) {
                environment = ENVIRONMENT_PRODUCTION;
            }
            this.environment = environment;
        }
        // Guestカラー
        {
            String guestColor = settings.get("guestColor");
            if (guestColor == null) {
                guestColor = GUESTCOLOR_PINK;
            }
            this.guestColor = guestColor;
        }


        // 公開鍵
        oauthSignaturePublicKey = settings.get("oauthSignaturePublicKey");
        // イベント識別ID(登録なしは空配列)
        firstBootEventIds = splitIdList(settings.get("firstBootEventId"),
                DELIMETER);
        // Each key may hold comma-separated IDs, or several same-named tags that parseXml has
        // already joined with commas; for example, 10, 20 becomes [10, 20]. A non-numeric entry
        // makes Long.parseLong throw NumberFormatException out of this constructor without
        // wrapping.
        bootEventIds = splitIdList(settings.get("bootEventId"), DELIMETER);
        signUpEventIds = splitIdList(settings.get("signUpEventId"), DELIMETER);
        spendEventIds = splitIdList(settings.get("spendEventId"), DELIMETER);

        // 全てのイベントIDが登録されている場合のみtrue
        isSetEventId = !firstBootEventIds.isEmpty() && !bootEventIds.isEmpty()
                && !signUpEventIds.isEmpty() && !spendEventIds.isEmpty();


        // GuestUser画面遷移のタイムアウト秒を取得
        String webViewTimeoutVal = settings.get("webViewTimeoutValue");
        // A missing key and a value that Long.parseLong rejects both give 0; a value of 30 gives
        // 30.
        if (webViewTimeoutVal == null) {
            webViewTimeoutValue = (long) 0;
        } else {
            try {
                webViewTimeoutValue = Long.parseLong(webViewTimeoutVal);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                webViewTimeoutValue = (long) 0;
            }
        }

        String guestOrientation = settings.get("guestOrientation");
        // Only landscape, in any letter case, selects landscape; a missing or different value
        // falls back to portrait.
        if (guestOrientation != null
                && guestOrientation.equalsIgnoreCase("landscape")) {
            // 横向きモードの表示対応をする
            this.guestBackground = "guest_bg_land";
            this.guestOrientation = GUEST_ORIENTATION_LANDSCAPE;
        } else {
            // 縦向きモードの表示対応をする
            this.guestBackground = "guest_bg_port";
            this.guestOrientation = GUEST_ORIENTATION_PORTRAIT;
        }


    }

    /**
     * dmm_asdk_configuration.xmlに指定されたゲーム名を取得します。
     *
     * @return ゲーム名<br/>
     */
    public String getGameName() {
        return gameName;
    }

    /**
     * dmm_asdk_configuration.xmlに指定された動作設定を取得します。
     *
     * @return 動作設定<br/>
     * ●sandbox：サンドボックスモード<br/>
     * ●release：リリースモード<br/>
     * ●guest_sandbox：ゲストモード(サンドボックス)<br/>
     * ●guest_release：ゲストモード(リリース)<br/>
     */
    public String getDevelopmentMode() {
        return developmentMode;
    }

    /**
     * dmm_asdk_configuration.xmlに指定された環境設定を取得します。
     *
     * @return 環境設定
     */
    public String getEnvironment() {
        return environment;
    }

    /**
     * dmm_asdk_configuration.xmlに指定されたappIdを取得します。
     * 動作設定に応じてリリース用またはサンドボックス用のappIdを取得します。
     *
     * @return assdkアプリID
     * @see #getDevelopmentMode() 動作設定
     */
    public String getAppId() {
        return appId;
    }

    /**
     * dmm_asdk_configuration.xmlに指定されたguestColorを取得します。
     *
     * @return Guest画面用色設定<br/>
     * ●pink<br/>
     * ●yellow<br/>
     * ●blue<br/>
     * ●green<br/>
     */
    public String getGuestColor() {
        return guestColor;
    }

    /**
     * ユーザIDを取得します
     *
     * @return ユーザID
     */
    public String getUserId() {
        // Read from DmmSdkCore's settings on each call, not from the parsed XML.
        return DmmSdkCore.getSettings().getUserId();
    }

    /**
     * 成年かどうか
     *
     * @return true:成年、false:未成年
     */
    public boolean isAdult() {
        // Like getUserId, this delegates to DmmSdkCore on each call.
        return DmmSdkCore.getSettings().isAdult();
    }

    /**
     * UI ウィジットを表示するかを返却
     *
     * @return true：表示、false：非表示
     */
    public boolean isUIWidget() {
        return isUIWidget;

    }

    /**
     * テーマカラーを戻します。
     *
     * @return テーマカラー<br/>
     * ●0：white<br/>
     * ●1：black
     */
    public int getThemeColor() {
        return themeColor;
    }

    /**
     * ゲストの背景画像の名前を取得
     *
     * @return ゲスト画面の背景画像名
     */
    public String getGuestBackground() {
        return guestBackground;
    }

    /**
     * ゲスト背景の変更(未対応)
     *
     * @param bg
     *            ゲストUIの背景Drawabl
     */
    public void setGuestBackground(Drawable bg) {
        throw new UnsupportedOperationException();
    }

    /**
     * ゲスト縦横モード
     *
     * @return <br/>
     * ●DmmSdkSetting.GUEST_ORIENTATION_PORTRAIT：縦向き<br/>
     * ●DmmSdkSetting.GUEST_ORIENTATION_LANDSCAPE：横向き
     */
    public int getGuestOrientation() {
        return guestOrientation;
    }

    /**
     * ゲストモードの縦横モードを変更
     *
     * @param guestOrientation
     *            設定する縦横モード<br/>
     *            <br/>
     *            DmmSdkSetting.GUEST_ORIENTATION_PORTRAIT：縦向き<br/>
     *            DmmSdkSetting.GUEST_ORIENTATION_LANDSCAPE 横向き
     */
    public void setGuestOrientation(int guestOrientation) {
        // Stores any int without checking it against the two constants, and leaves guestBackground
        // as chosen at construction.
        this.guestOrientation = guestOrientation;
    }


    /**
     * AIAD(First Boot)送信設定
     *
     * @return 最初の起動用 イベントIDの配列
     */
    public List<Long> getFirstBootEventIds() {
        // Returns the stored list itself, so changes a caller makes are seen by later callers; the
        // same holds for the other three event ID getters.
        return firstBootEventIds;
    }

    /**
     * AIAD(Purchase)送信設定
     *
     * @return 課金用 イベントIDの配列
     */
    public List<Long> getSpendEventIds() {
        return spendEventIds;
    }

    /**
     * AIAD(Boot)送信設定
     *
     * @return ブート用 イベントIDの配列
     */
    public List<Long> getBootEventIds() {
        return bootEventIds;
    }

    /**
     * AIAD(SignUp)送信設定
     *
     * @return サインアップ用 イベントIDの配列
     */
    public List<Long> getSignUpEventIds() {
        return signUpEventIds;
    }

    /**
     * AIADイベント設定が登録されているかを返却
     *
     * @return データ有り:true データ無し:false
     */
    public boolean isSetAiadEventId() {
        // Computed once in the constructor, so it does not follow later changes made to the lists.
        return isSetEventId;
    }

    /**
     * oAuth用の公開鍵を取得
     *
     * @return oAuth用公開鍵
     */
    public String getOauthSignaturePublicKey() {
        return oauthSignaturePublicKey;
    }

    /**
     * コンシューマキーを取得します。
     */
    public String getConsumerKey() {
        return consumerKey;
    }

    /**
     * コンシューマシークレットを取得します。
     */
    public String getConsumerSecret() {
        return consumerSecret;
    }


    /**
     * GuestUser画面遷移 webViewタイムアウト秒数 を取得
     *
     * @return webViewタイムアウト秒数
     */
    public Long getWebViewTimeoutValue() {
        // Set on every constructor path and never null afterwards; it is 0 when the key was
        // missing or could not be parsed.
        return webViewTimeoutValue;
    }

    /**
     * Guestユーザのネイティブ実装有無を取得します。
     *
     * @return true：ネイティブ実装を使用しない
     */
    public boolean isNotUseNativeImplementation() {
        return isNotUseNativeImplementation;
    }


    /**
     * Maps each second-level tag name to its text, counting the root element as level one; for
     * example, <root><gameName>x</gameName></root> gives gameName=x. Repeated tags are merged with
     * commas, so two bootEventId tags holding 1 and 2 give 1,2.
     */
    private static Map<String, String> parseXml(XmlPullParser in)
            throws XmlPullParserException, IOException {
        final int DEPTH_VALUE_NAME = 2;
        int type = in.getEventType();
        String name = "";
        // Starts at -1 and becomes 0 on START_DOCUMENT, so the root tag raises it to 1 and the
        // root's children raise it to 2.
        int depth = -1;
        Map<String, String> settings = new HashMap<String, String>();

        while (true) {
            if (type == XmlPullParser.END_DOCUMENT) {
                break;
            }
            switch (type) {
                case XmlPullParser.START_DOCUMENT:
                    depth = 0;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    depth = -1;
                    break;
                case XmlPullParser.START_TAG: {
                    depth++;
                    // name keeps the last second-level tag seen, so text inside deeper nested
                    // tags, or after a closing tag, is filed under that same key.
                    if (depth == DEPTH_VALUE_NAME) {
                        name = in.getName();
                    }
                    break;
                }
                case XmlPullParser.TEXT:
                    // The first text for a key is stored as is; later text for the same key is
                    // appended after a comma.
                    if (!settings.containsKey(name)) {
                        settings.put(name, in.getText());
                    } else {
                        settings.put(name, settings.get(name) + DELIMETER + in.getText());
                    }

                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
            }
            type = in.next();
        }

        return settings;
    }

    /**
     * Returns an empty list for null input, trims each piece and skips blank ones, so "1,,2 "
     * gives [1, 2].
     */
    private static ArrayList<Long> splitIdList(String idList, String delim) {
        String[] ids;
        ArrayList<Long> result = new ArrayList<Long>();

        if (idList == null) {
            return result;
        }
        // 配列に分割
        ids = idList.split(delim);
        // idsのデータをresultに変換
        for (int i = 0; i < ids.length; i++) {
            // 入力が有るかチェック
            if (ids[i].trim().length() > 0) {
                result.add(Long.parseLong(ids[i].trim()));
            }
        }
        return result;
    }

    /**
     * 公開鍵を取得します。
     *
     * @return oAuth用公開鍵
     */
    public String getPublicKey() {
        return getOauthSignaturePublicKey();
    }

    /**
     * 動作設定。
     *
     * @see #getDevelopmentMode()
     */
    public enum DevelopmentTarget {
        /**
         * The constructor uses this to pick the credential set; UNKNOWN marks an unrecognised
         * developmentMode and makes initialization fail.
         */
        UNKNOWN, RELEASE, SANDBOX
    }

}
