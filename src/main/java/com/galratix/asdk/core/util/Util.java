/*
 * Stateless SDK helpers: mode checks against DmmSdk settings, string joining, numeric lookup in
 * maps, a depth-first search for the navigation view, a one-shot first-launch flag in
 * SharedPreferences, and truncation of TextView text to a line count. The only state they keep is
 * that preference file.
 */
package com.galratix.asdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galratix.asdk.api.DmmSdk;
import com.galratix.asdk.api.DmmSdkSetting;
import com.galratix.asdk.api.ui.DmmNavigationView;

import java.util.Iterator;
import java.util.Map;

/**
 * SDK内で共通に使用するユーティリティです。
 */
public final class Util {

    // 初回起動判定用のプリファレンス名・キー
    private static final String PREF_FIRST_BOOT = "IsFirstBootKey";

    private Util() {
    }

    /**
     * 本番環境のリリースモードで動作しているかを判定します。
     *
     * @return true：リリースモード(release・guest_release)かつ環境がprod
     * @throws com.galratix.asdk.api.DmmSdkNotInitializedException DmmSdk#initialize前に呼び出した場合
     */
    public static boolean isProductionRelease() {
        DmmSdkSetting settings = DmmSdk.getSettings();
        String mode = settings.getDevelopmentMode();
        // guest_release counts as release here and as guest mode in isGuestMode. Calling equals on
        // the constants means a null mode or environment gives false instead of throwing.
        boolean isRelease = DmmSdkSetting.DEVELOPMENT_MODE_RELEASE.equals(mode)
                || DmmSdkSetting.DEVELOPMENT_MODE_GUEST_RELEASE.equals(mode);
        return isRelease && DmmSdkSetting.ENVIRONMENT_PRODUCTION.equals(settings.getEnvironment());
    }

    /**
     * 要素を区切り文字で連結します。
     *
     * @param items     連結する要素
     * @param delimiter 区切り文字
     * @return 連結した文字列
     */
    public static String join(Iterable<?> items, String delimiter) {
        StringBuilder builder = new StringBuilder();
        Iterator<?> it = items.iterator();
        while (it.hasNext()) {
            builder.append(it.next());
            // The delimiter is added only when another item follows. So a, b, c with "," gives
            // "a,b,c", one item gives no delimiter, an empty iterable gives "", and a null item is
            // appended as "null".
            if (it.hasNext()) {
                builder.append(delimiter);
            }
        }
        return builder.toString();
    }

    /**
     * マップから数値を取得します。
     *
     * @param map          対象のマップ
     * @param key          キー
     * @param defaultValue 値が無い場合の値
     * @return 数値
     */
    public static int getInt(Map<String, Object> map, String key, int defaultValue) {
        Object value = map.get(key);
        // A missing key, a null value or a non-number such as the String "5" gives defaultValue. A
        // Long or Double is narrowed by intValue, so 3.9 becomes 3.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return defaultValue;
    }

    /**
     * ビュー階層からDmmNavigationViewを探します。
     *
     * @param parent 探索を開始するビュー
     * @return 見つかったDmmNavigationView、無い場合はnull
     */
    public static DmmNavigationView getNavigationView(ViewGroup parent) {
        // The search is depth-first in child order. Each child is tested before its own children
        // are searched, and the first match at any depth ends the search.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof DmmNavigationView) {
                return (DmmNavigationView) child;
            }
            if (child instanceof ViewGroup) {
                DmmNavigationView navigationView = getNavigationView((ViewGroup) child);
                if (navigationView != null) {
                    return navigationView;
                }
            }
        }
        return null;
    }

    /**
     * インストール後の初回起動かを判定します。
     * 判定と同時に起動済みを記録するため、trueを返すのは一度だけです。
     *
     * @param context コンテキスト
     * @return true：初回起動
     */
    public static boolean isFirstBoot(Context context) {
        // The same string serves as both the preference file name and the key.
        SharedPreferences prefs = context.getSharedPreferences(PREF_FIRST_BOOT, Context.MODE_PRIVATE);
        boolean isFirstBoot = prefs.getBoolean(PREF_FIRST_BOOT, true);
        if (isFirstBoot) {
            // commit writes synchronously, so the false flag is stored before this returns.
            // Clearing the app's data removes it, and the next call returns true again.
            prefs.edit().putBoolean(PREF_FIRST_BOOT, false).commit();
        }
        return isFirstBoot;
    }

    /**
     * ゲストモード(guest_sandbox・guest_release)で動作しているかを判定します。
     *
     * @return true：ゲストモード
     */
    public static boolean isGuestMode() {
        // Only the two guest modes qualify; any other mode, including null, gives false.
        String mode = DmmSdk.getSettings().getDevelopmentMode();
        return DmmSdkSetting.DEVELOPMENT_MODE_GUEST_SANDBOX.equals(mode)
                || DmmSdkSetting.DEVELOPMENT_MODE_GUEST_RELEASE.equals(mode);
    }

    /**
     * TextViewのテキストを指定行数に収まるよう省略します。
     *
     * @param textView 対象のTextView(レイアウト済みであること)
     * @param lines    行数
     * @param where    省略位置
     * @return 省略したテキスト
     */
    public static CharSequence multilineEllipsize(TextView textView, int lines, TextUtils.TruncateAt where) {
        CharSequence text = textView.getText();
        TextPaint paint = textView.getPaint();
        // This is the width available for text. Before layout getWidth is 0, which is why the view
        // must already be laid out.
        int width = textView.getWidth() - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        // The layout uses no extra line spacing (multiplier 1.0, add 0.0) and no font padding, so
        // its line breaks come from the text width alone.
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        // Text that already fits within lines lines comes back as the same object, unchanged.
        if (layout.getLineCount() <= lines) {
            return text;
        }
        // 最終行以降を1行分の幅で省略して、それより前の行と繋げる
        int lastLineStart = layout.getLineStart(lines - 1);
        CharSequence lastLine = TextUtils.ellipsize(text.subSequence(lastLineStart, text.length()), paint, width, where);
        // TextUtils.concat keeps spans from both pieces when they are Spanned.
        return TextUtils.concat(text.subSequence(0, lastLineStart), lastLine);
    }
}
