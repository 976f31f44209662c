/*
 * An ItemTouchHelper callback for swipeable product rows. A finished swipe is forwarded to
 * SwipeActionListener. The other overrides hand only the holder's foregroundLayout to
 * ItemTouchHelper's default UI helper, so the rest of the row's views stay put. Every holder is
 * cast to SwipeProductViewHolder, so it works only with adapters that produce that type.
 */
package rs.netlink.android;

import android.graphics.Canvas;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import rs.netlink.android.holders.SwipeProductViewHolder;

public class SwipeCallback extends ItemTouchHelper.SimpleCallback {

    private SwipeActionListener listener;

    /**
     * The drag and swipe direction flags go straight to SimpleCallback.
     */
    public SwipeCallback(int dragDirs, int swipeDirs, SwipeActionListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    /**
     * Returns the superclass result unchanged.
     */
    @Override
    public int convertToAbsoluteDirection(int dragFlags, int swipeFlags) {
        return super.convertToAbsoluteDirection(dragFlags, swipeFlags);
    }

    /**
     * Always returns true and changes nothing.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Forwards the holder, the direction and the holder's getAdapterPosition() value to the listener.
        listener.onItemSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The holder may be null here, and the guard skips the cast in that case.
        if (viewHolder != null) {
            LinearLayout foregroundView = ((SwipeProductViewHolder) viewHolder).foregroundLayout;
            ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                  float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Only the foreground layout is passed along, so the views behind it stay in place.
        LinearLayout foregroundView = ((SwipeProductViewHolder) viewHolder).foregroundLayout;
        ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        LinearLayout foregroundView = ((SwipeProductViewHolder) viewHolder).foregroundLayout;
        ItemTouchHelper.Callback.getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        LinearLayout foregroundView = ((SwipeProductViewHolder) viewHolder).foregroundLayout;
        ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Implemented by the screen that owns the list, which decides what a swipe does to the item.
     */
    public interface SwipeActionListener {
        void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
