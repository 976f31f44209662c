/*
 * Binds a list of OrderLine entries into rows of three text cells: status, date and time.
 * onCreateViewHolder inflates one row layout, and StatusViewHolder caches its three views so
 * binding does not search for them again. onBindViewHolder fills the cells, giving the first row a
 * yellow background and every later row a gray rounded one. The date and time cells both come from
 * the same BbisDate string, split at spaces.
 */
package rs.netlink.android.orders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rs.netlink.android.R;
import rs.netlink.android.entities.OrderLine;
import rs.netlink.android.misc.AppHelper;

public class TrackAndTraceStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the caller's list itself and is not copied; getItemCount reads its size directly, so
     * changes to that list show up only after the adapter is notified.
     */
    private ArrayList<OrderLine> statuses;

    public class StatusViewHolder extends RecyclerView.ViewHolder {
        public TextView statusText;
        public TextView dateText;
        public TextView timeText;

        public StatusViewHolder(View view) {
            super(view);
            statusText = view.findViewById(R.id.statusValue);
            dateText = view.findViewById(R.id.dateValue);
            timeText = view.findViewById(R.id.timeValue);
        }
    }

    /**
     * The context parameter is not stored; inflation uses the parent's context instead.
     */
    public TrackAndTraceStatusAdapter(Context context, ArrayList<OrderLine> listOfStatuses) {
        statuses = listOfStatuses;
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.track_and_trace_statuses_list_item, parent, false);
        return new StatusViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StatusViewHolder statusViewHolder = (StatusViewHolder)holder;
        OrderLine status = statuses.get(position);
        // Both branches set a background on every bind because RecyclerView reuses holders, and a
        // reused holder would otherwise keep the colour of the row it showed before.
        if(position == 0) {
            statusViewHolder.statusText.setBackgroundResource(R.drawable.background_yelow_table_status);
            statusViewHolder.statusText.setText(status.getStatus());
            statusViewHolder.dateText.setBackgroundResource(R.drawable.background_yelow_table_status);
            // For a value of the form "D T", the date cell gets formatDate(D) and the time cell
            // gets trimTime(T).
            statusViewHolder.dateText.setText(AppHelper.formatDate(status.getBbisDate().split(" ")[0]));
            statusViewHolder.timeText.setBackgroundResource(R.drawable.background_yelow_table_status);
            statusViewHolder.timeText.setText(AppHelper.trimTime(status.getBbisDate().split(" ")[1]));
        } else {
            statusViewHolder.statusText.setBackgroundResource(R.drawable.background_gray_round);
            statusViewHolder.statusText.setText(status.getStatus());
            statusViewHolder.dateText.setBackgroundResource(R.drawable.background_gray_round);
            statusViewHolder.dateText.setText(AppHelper.formatDate(status.getBbisDate().split(" ")[0]));
            statusViewHolder.timeText.setBackgroundResource(R.drawable.background_gray_round);
            statusViewHolder.timeText.setText(AppHelper.trimTime(status.getBbisDate().split(" ")[1]));
        }
    }
}
