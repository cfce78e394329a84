/*
 * Lets an activity hosting a Unity player report widget placement: listeners registered through
 * addOnWidgetLayoutListener receive an OnLayoutEvent carrying the widget's on-screen Rect.
 */
package com.galratix.asdk.unity;

import android.graphics.Rect;

/**
 * com/galratix/asdk/unity/IUnityPlayerActivity.java
 *
 * UnityPlayerを表示するアクティビティ
 */
public interface IUnityPlayerActivity {

    /**
     * ウィジェットの配置変更を受け取るリスナーを登録します。
     *
     * @param listener
     *            配置変更の通知先
     */
    void addOnWidgetLayoutListener(OnLayoutEventListener listener);

    /**
     * ウィジェットの配置変更の通知先
     */
    interface OnLayoutEventListener {
        void onLayout(OnLayoutEvent event);
    }

    /**
     * ウィジェットの配置変更イベント
     */
    class OnLayoutEvent {

        private final Rect rect;

        /**
         * The Rect is stored and returned as the same object, not a copy, so changes made to it
         * are seen by every holder.
         */
        public OnLayoutEvent(Rect rect) {
            this.rect = rect;
        }

        /**
         * @return ウィジェットの画面上の矩形
         */
        public Rect getRect() {
            return rect;
        }
    }
}
