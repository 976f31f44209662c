/*
 * Lists order summaries in a single-column vertical RecyclerView. onCreateView inflates the
 * layout, creates an OrdersApi with this fragment as its callback, shows a progress bar and starts
 * the load. The loader answers through one of two methods: onOrdersLoaded stores the list and
 * builds the adapter, and onError hides the bar and shows a toast. Row taps come back through
 * onOrderClick, which reads the same stored list to open OrderDetailsActivity.
 */
package rs.netlink.android.orders;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.old.account.OrdersApi;
import rs.netlink.android.old.adapters.items.OrderSummary;

public class OrdersFragment extends Fragment implements OrdersApi.OrdersCallback, OrderListAdapter.OnOrderClickListener {

    RecyclerView recyclerView;
    OrderListAdapter adapter;
    ArrayList<OrderSummary> orders;
    OrdersApi ordersLoader;
    ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.orders_order_details_toolbar_title);

        recyclerView = view.findViewById(R.id.recycler_orders);
        // A staggered grid with a single span lays rows out as a plain vertical list.
        StaggeredGridLayoutManager sglm = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(sglm);

        // The loader is kept in a field because onError later reads its server messages when the
        // error code is 3.
        ordersLoader = new OrdersApi(getActivity(), this);
        progressBar = AppHelper.addProgressOverlay(getActivity());
        progressBar.setVisibility(View.VISIBLE);
        // recyclerView is already assigned before loading starts, so either callback can use it
        // whenever it arrives.
        ordersLoader.load();

        if(getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity)getActivity();
            activity.hideOptionalMenuItems();
            activity.setToolbarVisible(true);
        }

        return  view;
    }

    @Override
    public void onOrderClick(View view, int position) {
        Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
        // position indexes the same list that was handed to the adapter, so orders is set by the
        // time a row can be tapped.
        intent.putExtra("orderId", orders.get(position).getOrderId());
        intent.putExtra("totalPrice", orders.get(position).getTotalPrice());
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onError(int errorCode) {
        progressBar.setVisibility(View.GONE);
        String message;
        // Codes 1 and 2 map to fixed strings, and code 3 uses the first server message. Code 3
        // with no messages, or any other code, falls through to the generic text formatted with
        // the number; for example, code 3 with an empty message list shows the generic text with
        // 3.
        if(errorCode == 1) {
            message = getString(R.string.error_parsing);
        } else if (errorCode == 2) {
            message = getString(R.string.error_no_connection);
        } else if(errorCode == 3 && ordersLoader.getMessages() != null && ordersLoader.getMessages().size() > 0) {
            message = ordersLoader.getMessages().get(0).getText();
        } else {
            message  = getString(R.string.error_loading, errorCode);
        }

        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.showIndicator("ORDERS_FRAGMENT");
    }

    @Override
    public void onOrdersLoaded(ArrayList<OrderSummary> orders) {
        // The list is kept so onOrderClick can map a row position back to that order's id and
        // total price.
        this.orders = orders;
        adapter = new OrderListAdapter(getActivity(), this.orders, this);
        recyclerView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
    }
}
