/*
 * Image button that toggles the activity's DmmDrawerLayout. When attached, it finds the drawer
 * among the direct children of the activity content view. Each click then closes the drawer if it
 * is showing, or unlocks and opens it otherwise, on the side the drawer reports.
 */
package com.galratix.asdk.api.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class DmmMenuButton extends ImageButton implements View.OnClickListener {
    private DmmDrawerLayout mDrawerLayout;

    public DmmMenuButton(Context context) {
        super(context);
        init(null, 0);
    }

    public DmmMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DmmMenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Assumes the context is an Activity. Only direct children are searched, so a drawer
        // nested deeper is not found and clicks do nothing.
        ViewGroup contentView = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
        int childCount = contentView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = contentView.getChildAt(i);
            if (child instanceof DmmDrawerLayout) {
                mDrawerLayout = (DmmDrawerLayout) child;
                break;
            }
        }
    }

    public void onClick(View v) {
        if (mDrawerLayout != null) {
            // Any gravity other than Gravity.RIGHT is handled as the left side.
            if (mDrawerLayout.getDrawerGravity() == Gravity.RIGHT) {
                // Closing is done by locking the drawer closed. This also leaves swipes disabled
                // until the next click unlocks it, whatever slideEnabled says.
                if (mDrawerLayout.isDrawerVisible(Gravity.RIGHT)) {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                else {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
            } else {
                if (mDrawerLayout.isDrawerVisible(Gravity.LEFT)) {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                else {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        }
    }
}
