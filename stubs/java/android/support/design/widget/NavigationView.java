/*
 * サポートライブラリ (android.support.design.widget.NavigationView) のスタンドイン。
 * ドロワーの中身を置く FrameLayout。
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * In this stub it is a plain FrameLayout with no menu or header inflation, unlike the library
 * view.
 */
public class NavigationView extends FrameLayout {

    public NavigationView(Context context) {
        super(context);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
