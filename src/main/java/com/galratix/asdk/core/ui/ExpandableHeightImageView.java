/*
 * Sizes a Volley NetworkImageView so its height follows the width it is given, at the loaded
 * image's aspect ratio. When no drawable with a known pixel size is set, measuring falls back to
 * the parent class's rules.
 */
package com.galratix.asdk.core.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 幅に合わせて、画像の縦横比を保ったまま高さを伸縮するNetworkImageViewです。
 */
public class ExpandableHeightImageView extends NetworkImageView {

    public ExpandableHeightImageView(Context context) {
        super(context);
    }

    public ExpandableHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // 画像サイズが分かる場合のみ縦横比で高さを決める(ColorDrawable等は-1を返す)
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The spec's size is used whatever its mode, and the multiply comes before the divide
            // so integer math keeps precision. For example, a width of 300 with a 400x200 image
            // gives 300*200/400 = 150.
            int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
