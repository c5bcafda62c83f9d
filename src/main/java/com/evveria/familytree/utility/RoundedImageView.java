/*
 * ImageView that rounds the corners of any bitmap-backed picture before showing it, using the
 * AppUtils helper. Pictures loaded from a URI take the same path, because the drawable the
 * superclass loaded is set again through the override.
 */
package com.evveria.familytree.utility;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture with rounded corners.
 */
public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Non-bitmap drawables, such as vectors, pass through unchanged.
        if (drawable instanceof BitmapDrawable) {
            drawable = new BitmapDrawable(getResources(),
                    AppUtils.Companion.getRoundedCornerBitmap(getContext(), ((BitmapDrawable) drawable).getBitmap()));
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        // Re-setting the loaded drawable sends it through the rounding in setImageDrawable.
        setImageDrawable(getDrawable());
    }
}
