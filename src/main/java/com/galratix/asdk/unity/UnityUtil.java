package com.galratix.asdk.unity;

import android.content.Context;

/**
 * com/galratix/asdk/unity/UnityUtil.java
 *
 * Unityプラグイン用ユーティリティ
 */
public class UnityUtil {

    /**
     * アプリのリソースIDを名前から取得します。
     *
     * @param context
     *            コンテキスト
     * @param type
     *            リソースの種類 (id, layout, ...)
     * @param name
     *            リソース名
     * @return リソースID (見つからない場合は0)
     */
    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
