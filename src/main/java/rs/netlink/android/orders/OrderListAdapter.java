/*
 * Binds a list of order summaries to rows. Each row shows the order's status text, a status icon
 * and color, and the order date formatted from its timestamp. A tap reports the row's view and
 * position to the OnOrderClickListener, and the owner resolves the order from that position.
 */
package rs.netlink.android.orders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import rs.netlink.android.R;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.old.adapters.items.OrderSummary;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is kept by reference. getItemCount and binding read it directly, so changes to it
     * show only after the owner notifies the adapter.
     */
    ArrayList<OrderSummary> orders;
    OnOrderClickListener listener;

    /**
     * Gets the tapped view and the adapter position at bind time. The receiver looks up the order
     * in its own copy of the list.
     */
    public interface OnOrderClickListener {
        void onOrderClick(View v, int position);
    }

    public OrderListAdapter(Context ctx, ArrayList<OrderSummary> orders, OnOrderClickListener listener) {
        this.orders = orders;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_order_item, parent, false);
        return new OrderListAdapter.OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final OrderListAdapter.OrderViewHolder viewHolder = (OrderListAdapter.OrderViewHolder) holder;

        // The status text comes from getStatusShortName(), or from getStatus() when that is null. If both
        // are null, toUpperCase throws.
        String status = "";
        if (orders.get(position).getStatusShortName() != null) {
            status = orders.get(position).getStatusShortName();
        } else {
            status = orders.get(position).getStatus();
        }

        status = status.toUpperCase();

        viewHolder.statusText.setText(status);
        // AppHelper maps the upper-cased status to icons. Index 0 is the image resource, and index
        // 1 is the color resource for the side view.
        ArrayList<Integer> statusIcons = AppHelper.getOrderStatusIcons(status);
        viewHolder.statusImage.setImageResource(statusIcons.get(0));
        viewHolder.statusColorView.setBackgroundResource(statusIcons.get(1));

        Calendar calendar = Calendar.getInstance();
        // The timestamp is read as milliseconds since the epoch and shown in the default time zone
        // and locale, for example as "05. March 2021.".
        calendar.setTimeInMillis(orders.get(position).getTimestamp());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd. MMMM yyyy.");
        String timestamp = simpleDateFormat.format(calendar.getTime());

        viewHolder.titleText.setText(timestamp);

        // The position is captured when the row is bound. If items are inserted or removed without
        // a rebind, the listener receives the old position.
        viewHolder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOrderClick(v, position);
            }
        });
    }

    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout frame;
        public TextView titleText;
        public View statusColorView;
        public ImageView statusImage;
        public TextView statusText;

        public OrderViewHolder(View view) {
            super(view);
            this.frame = view.findViewById(R.id.frame_order_item);
            this.titleText = view.findViewById(R.id.text_view_order_title);
            this.statusText = (TextView) view. findViewById(R.id.orderStatus);
            this.statusColorView = view.findViewById(R.id.view_order_status_color);
            this.statusImage = view.findViewById(R.id.image_view_order_status);
        }
    }
}
