/*
 * Drawer layout whose sliding can be turned off by the slideEnabled XML attribute. It also reports
 * the side its navigation view opens from.
 */
package com.galratix.asdk.api.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;

import com.galratix.asdk.core.util.Util;
import com.galratix.games.ovegene.resources.R;

public class DmmDrawerLayout extends DrawerLayout {

    private boolean isSlideEnabled = true;

    public DmmDrawerLayout(Context context) {
        super(context);
        init(null, 0);
    }

    public DmmDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DmmDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * With null attrs, as from the code-only constructor, the attribute is absent and the default
     * true applies. When it is false, the drawer is locked closed so a swipe cannot open it,
     * though DmmMenuButton still unlocks it when tapped.
     */
    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.DmmDrawerLayout, defStyle, 0);

        isSlideEnabled = a.getBoolean(R.styleable.DmmDrawerLayout_slideEnabled, true);
        if (!isSlideEnabled) {
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        a.recycle();
    }

    public boolean isSlideEnabled() {
        return isSlideEnabled;
    }

    /**
     * Uses the layout gravity of the navigation view that Util.getNavigationView finds, and falls
     * back to Gravity.LEFT when none is found.
     */
    public int getDrawerGravity() {
        DmmNavigationView navigationView = Util.getNavigationView(this);
        if (navigationView != null) {
            return navigationView.getLayoutGravity();
        }
        return Gravity.LEFT;
    }

}
