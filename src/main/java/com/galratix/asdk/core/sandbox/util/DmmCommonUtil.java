package com.galratix.asdk.core.sandbox.util;

/**
 * 共通ユーティリティクラス.
 */
public final class DmmCommonUtil {

    /**
     * private constructor.
     */
    private DmmCommonUtil() {
        // インスタンス化させない.
    }

    /**
     * 文字列が空か判定.
     *
     * @param str
     *            対象文字列
     * @return nullまたは空文字の場合true
     */
    public static boolean isEmpty(final String str) {
        return str == null || str.length() == 0;
    }
}
