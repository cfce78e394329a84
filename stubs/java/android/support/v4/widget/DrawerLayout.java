/*
 * サポートライブラリ (android.support.v4.widget.DrawerLayout) のスタンドイン。
 * layout_gravity が左右 (LEFT/START, RIGHT/END) の子ビューをドロワーとし、
 * openDrawer で表示、LOCK_MODE_LOCKED_CLOSED で閉じる FrameLayout。
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    private int lockMode = LOCK_MODE_UNLOCKED;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // ドロワーは閉じた状態で置く
        if (getDrawerSide(child) != 0) {
            child.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * ロックモードを設定する。LOCK_MODE_LOCKED_CLOSED ではドロワーを閉じ、開かせない。
     */
    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (getDrawerSide(child) != 0) {
                    child.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void openDrawer(int gravity) {
        // Unlike the library, where a locked-closed drawer can still be opened from code, this
        // stub returns without opening it.
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            return;
        }
        View drawer = findDrawer(gravity);
        // This stub ignores a missing drawer, whereas the library throws IllegalArgumentException.
        if (drawer != null) {
            drawer.setVisibility(View.VISIBLE);
        }
    }

    public boolean isDrawerVisible(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == View.VISIBLE;
    }

    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getDrawerSide(child) == side) {
                return child;
            }
        }
        return null;
    }

    /**
     * @return ドロワーなら Gravity.LEFT か Gravity.RIGHT、ドロワーでなければ 0
     */
    private int getDrawerSide(View child) {
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (side == Gravity.LEFT || side == Gravity.RIGHT) {
            return side;
        }
        return 0;
    }
}
