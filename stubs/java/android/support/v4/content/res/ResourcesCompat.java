/*
 * サポートライブラリ (android.support.v4.content.res.ResourcesCompat) のスタンドイン。
 */
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {

    private ResourcesCompat() {
    }

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) throws Resources.NotFoundException {
        // Passes the theme on every API level, whereas the support library calls the unthemed
        // Resources.getDrawable(id) below API 21.
        return res.getDrawable(id, theme);
    }
}
