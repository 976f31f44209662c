/*
 * Stand-in for the PhotoView library (com.github.chrisbanes.photoview), which the registry does
 * not serve. It holds only what this app calls: an ImageView that shows the image it is given and
 * reports double taps to the listener set with setOnDoubleTapListener. The app calls no zoom
 * member, so the image is shown at the scale type the layout gives it.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        gestureDetector.setOnDoubleTapListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event of the gesture only if the down event is taken here.
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
