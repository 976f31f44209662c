package rs.netlink.android.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import rs.netlink.android.misc.Logger;

/**
 * ViewPager for pages that zoom with two fingers (the product image gallery). While a page's
 * PhotoView handles a pinch, ViewPager can receive a pointer index that no longer exists, and its
 * touch handling then throws IllegalArgumentException ("pointerIndex out of range"). Such an event
 * is dropped here instead of crashing the screen.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Not intercepting leaves the event to the zooming page.
            Logger.logMessage("HackyViewPager intercept dropped " + e);
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Logger.logMessage("HackyViewPager touch dropped " + e);
            return false;
        }
    }
}
