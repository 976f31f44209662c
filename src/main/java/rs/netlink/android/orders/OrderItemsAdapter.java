package rs.netlink.android.orders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import rs.netlink.android.R;
import rs.netlink.android.entities.OrderItem;
import rs.netlink.android.entities.OrderLine;
import rs.netlink.android.entities.StatusInfo;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.old.adapters.items.BasketItem;
import rs.netlink.android.old.adapters.items.CheckoutInfo;

/**
 * Lists an order's basket items with number, name, price and image. When the order has track and trace,
 * each row can also show a status, and tapping it passes that row's lines to the listener.
 */
public class OrderItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<BasketItem> items;
    Context context;
    private CheckoutInfo order;
    private OrderItemsAdapter.OnStatusClickListener listener;

    public interface OnStatusClickListener {
        void onStatusClick(ArrayList<OrderLine> itemLines);
    }

    public OrderItemsAdapter(Context context, ArrayList<BasketItem> items, CheckoutInfo order, OrderItemsAdapter.OnStatusClickListener listener) {
        this.items = items;
        this.context = context;
        this.order = order;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_order_details_item, parent, false);

        return new OrderItemsAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final OrderItemsAdapter.ItemViewHolder viewHolder = (OrderItemsAdapter.ItemViewHolder) holder;
        BasketItem item = items.get(position);

        // The shown number is 1-based.
        viewHolder.numberText.setText(String.valueOf(position + 1));

        // A name may come through as the literal text "null". Both that and a real null fall back
        // to the item code.
        if (item.getName() != null && !"null".equals(item.getName())) {
            viewHolder.titleText.setText(item.getName());
        } else {
            viewHolder.titleText.setText(item.getCode());
        }

        viewHolder.priceText.setText(AppHelper.formatDoubleWithSuffix(item.getMpPrice(), "RSD"));

        // Path is folder / medium size name / file name, with the size name taken from a string
        // resource.
        String url = "https://static.retailer.example/UserFiles/products/"
                + item.getImageDir()
                + "/" + context.getString(R.string.image_type_medium)
                + "/" + item.getImageUrl();

        Glide.with(context)
                .load(url)
                .into(viewHolder.productImage);

        // getTrackAndTrace(), getTrackAndTraceStatuses() and items are read by the same position, so they
        // must be in the same order and at least as long as items.
        if (order.getTrackAndTrace() != null) {
            OrderItem orderItem = order.getTrackAndTrace().get(position);

            // The label is set only when the item's last status id matches an entry in
            // getStatusNames(). With no match, the label stays hidden.
            viewHolder.statusText.setVisibility(View.GONE);
            for (StatusInfo status : order.getStatusNames()) {
                if (orderItem.getLastStatus().equals(status.getStatusId())) {
                    viewHolder.statusText.setText(status.getShortName().toUpperCase());
                    viewHolder.statusText.setVisibility(View.VISIBLE);
                    break;
                }
            }
        } else {
            viewHolder.statusText.setVisibility(View.GONE);
        }

        // Taps do nothing when the order has no track and trace.
        viewHolder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (order.getTrackAndTrace() != null) {
                    listener.onStatusClick(order.getTrackAndTraceStatuses().get(position));
                }
            }
        });
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout frame;
        public TextView numberText;
        public ImageView productImage;
        public TextView priceText;
        public TextView statusText;
        public TextView titleText;

        public ItemViewHolder(View view) {
            super(view);

            this.frame = view.findViewById(R.id.mainFrameDetails);
            this.numberText = view.findViewById(R.id.productNumber);
            this.productImage = view.findViewById(R.id.productImage);
            this.priceText= view.findViewById(R.id.productPrice);
            this.statusText = view.findViewById(R.id.orderStatus);
            this.titleText = view.findViewById(R.id.productTitle);
        }
    }
}
