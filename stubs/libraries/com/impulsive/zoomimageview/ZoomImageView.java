/*
 * Stand-in for the ZoomImageView library (com.impulsive.zoomimageview), which the registry does
 * not serve. The app only finds it in a layout and loads an image into it with Glide, so this is
 * an ImageView that shows the image it is given; the library's own layout attributes are not read.
 */
package com.impulsive.zoomimageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomImageView extends AppCompatImageView {

    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
