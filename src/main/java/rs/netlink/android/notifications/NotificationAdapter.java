/*
 * Renders NotificationInfo entries in a RecyclerView, each with a title, alert text, a new-item
 * badge and read or unread text colors, and forwards row taps to a listener. The adapter reads
 * straight from the list it was given, so changes the owner makes to those objects appear once it
 * notifies the adapter. Badge, colors and click handling are set again on every bind because row
 * views are recycled.
 */
package rs.netlink.android.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rs.netlink.android.R;
import rs.netlink.android.entities.NotificationInfo;

/**
 * Lists notifications; an item whose read flag is false counts as unread and gets the badge and
 * black text.
 */
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<NotificationInfo> notifications;

    OnNotificationClickListener listener;

    public NotificationAdapter(Context context, ArrayList<NotificationInfo> notifications, OnNotificationClickListener listener) {
        this.context = context;
        // The list is kept by reference; the owner changes items in place and then calls
        // notifyItemChanged.
        this.notifications = notifications;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not consulted.
        return new NotificationAdapter.NotificationViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_notification_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The cast relies on onCreateViewHolder producing only NotificationViewHolder.
        NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
        // The message is the title; a null or empty message falls back to the date string.
        String title = notifications.get(position).getMessage();
        if (title == null || title.isEmpty()) {
            title = notifications.get(position).getDate();
        }
        // The date fallback applies only to this row, and the stored message is left as it was.
        notificationViewHolder.titleView.setText(title);
        notificationViewHolder.descriptionView.setText(notifications.get(position).getAlertText());
        // A read item has the badge hidden and gray text; an unread one shows the badge.
        if(!notifications.get(position).isRead()) {
            notificationViewHolder.newBadge.setVisibility(View.VISIBLE);
        } else {
            notificationViewHolder.newBadge.setVisibility(View.GONE);
        }

        // The click reports the position captured at bind time to the listener.
        notificationViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });

        // Both text colors are reset on each bind, so a recycled row never keeps the previous
        // item's color.
        if (notifications.get(position).isRead()) {
            notificationViewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.notification_read_gray));
            notificationViewHolder.descriptionView.setTextColor(ContextCompat.getColor(context, R.color.notification_read_gray));
        } else {
            notificationViewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.black));
            notificationViewHolder.descriptionView.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
    }

    /**
     * Looks up the row's four views once, so binding does no further view lookups.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView descriptionView;
        public LinearLayout mainLayout;
        public ImageView newBadge;

        public NotificationViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.text_view_title);
            descriptionView = v.findViewById(R.id.text_view_description);
            mainLayout = v.findViewById(R.id.linear_notification_main);
            newBadge = v.findViewById(R.id.image_new_notification);
        }
    }

    /**
     * Receives the clicked row view and its adapter position.
     */
    public interface OnNotificationClickListener {
        void onItemClick(View view, int position);
    }
}
