/*
 * Describes a thumbnail API call: the app ID and PID list form the request path, while format,
 * size and adjustVga live in the parameter map inherited from DmmRequest. buildEndpoint appends
 * the path segments, and getDmmResponse turns the HTTP reply into a DmmThumbnailResponse.
 */
package com.galratix.asdk.api;

import android.content.Context;
import android.net.Uri;

import com.galratix.asdk.core.util.Util;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.List;

import org.apache.http.HttpResponse;

public class DmmThumbnailRequest extends DmmRequest<DmmThumbnailResponse> {

    // サムネイル画像サイズ(小)
    public static final String SIZE_SMALL = "small";

    // サムネイル画像サイズ(標準)
    public static final String SIZE_NORMAL = "normal";

    // サムネイル画像サイズ(大)
    public static final String SIZE_LARGE = "large";

    // サムネイル画像サイズ(特大)
    public static final String SIZE_HUGE = "huge";

    private String appId = "@app";
    /**
     * Null until setPid is called, and setPid rejects null, so it must be set before the endpoint
     * is built.
     */
    private List<String> pid;

    public DmmThumbnailRequest(DmmApi api) {
        super(api);
    }

    @Override
    protected String getJson() {
        return super.getJson();
    }

    @Override
    protected DmmThumbnailResponse getDmmResponse(HttpResponse response, Context context) {
        try {
            // An IOException from building the response is printed and rethrown unchecked, because
            // this method declares no checked exceptions.
            return new DmmThumbnailResponse(this, response, context);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void buildEndpoint(Uri.Builder endpointBuilder) {
        // Three segments in order: the literal thumbnail, then appId, then the PIDs passed through
        // Util.join with a comma; the last two are appended without encoding.
        endpointBuilder.appendPath("thumbnail");
        endpointBuilder.appendEncodedPath(appId);
        endpointBuilder.appendEncodedPath(Util.join(pid, ","));
    }

    /**
     * リクエストを投げるアプリIDを取得する
     *
     * @return ゲームのアプリID
     */
    public String getAppId() {
        return appId;
    }

    /**
     * リクエストを投げるアプリIDを指定する
     *
     * @param appId サーバ・データ通信設定に設定したアプリのアプリID
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * APIの利用を許可されたアプリのPID（配列にて指定）
     *
     * @return PIDの配列
     */
    public List<String> getPid() {
        return pid;
    }

    /**
     * APIの利用を許可されたアプリのPIDをセットします。（配列にて指定）
     *
     * @param pid セットするPIDの配列
     */
    public void setPid(List<String> pid) {
        if (pid == null) {
            throw new InvalidParameterException();
        }
        this.pid = pid;
    }

    /**
     * 画像拡張子
     *
     * @return 画像拡張子『format』の値
     */
    String getFormat() {
        // Package-private pair with setFormat; both work on the format entry of the inherited
        // parameter map.
        return (String)getParameters().get("format");
    }

    /**
     * 画像拡張子をセットします。
     *
     * @param format セットする画像拡張子『format』の値
     */
    void setFormat(String format) {
        getParameters().put("format", format);
    }

    /**
     * サイズ<br/>
     * {@link #SIZE_SMALL}、{@link #SIZE_NORMAL}、{@link #SIZE_LARGE}、{@link #SIZE_HUGE}
     *
     * @return サイズ『size』の値
     */
    public String getSize() {
        return (String)getParameters().get("size");
    }

    /**
     * サイズをセットします。<br/>
     * {@link #SIZE_SMALL}、{@link #SIZE_NORMAL}、{@link #SIZE_LARGE}、{@link #SIZE_HUGE}
     *
     * @param size セットするサイズ『size』の値
     */
    public void setSize(String size) {
        getParameters().put("size", size);
    }

    /**
     * VGAサイズに変換するかどうか
     *
     * @return VGAサイズに変換する場合はtrue そうでなければfalse
     */
    public boolean isAdjustVga() {
        // True only for the exact string on; a missing entry or any other value reads as false.
        String value = (String)getParameters().get("adjustVga");
        if (value == null || !value.equals("on")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * VGAサイズに変換するかの指定
     *
     * @param adjustVga VGAサイズに変換する場合はtrue
     */
    public void setAdjustVga(boolean adjustVga) {
        // Turning it off removes the entry rather than storing another value, so the map holds
        // adjustVga only while it is on.
        if (adjustVga) {
            getParameters().put("adjustVga", "on");
        } else {
            getParameters().remove("adjustVga");
        }
    }


}
