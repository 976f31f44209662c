/*
 * Shows the user's notifications, with an empty state whose button goes back to shopping.
 * onCreateView sets up the toolbar and list, shows a progress overlay and starts the load.
 * onNotificationsLoaded fills the list, recounts unread items into PreferencesManager and hides
 * the overlay. onNotificationsError hides the overlay and shows a toast chosen by status code. A
 * tap asks ReadApi to mark the item read, lowers the stored unread count once for items not yet
 * read, and opens the item's own intent.
 */
package rs.netlink.android.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.entities.NotificationInfo;
import rs.netlink.android.misc.AppHelper;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.old.account.ApiClient;
import rs.netlink.android.old.account.NotificationsApi;
import rs.netlink.android.old.account.ReadApi;

public class NotificationsFragment extends Fragment implements NotificationsApi.NotificationsCallback,
        ReadApi.ReadCallback, NotificationAdapter.OnNotificationClickListener {

    RecyclerView recyclerView;
    LinearLayout emptyView;
    Button startShoppingButton;
    ArrayList<NotificationInfo> notifications;
    NotificationAdapter adapter;
    ProgressBar progressBar;

    NotificationsApi notificationLoader;
    ReadApi notificationMarker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        ((AppCompatActivity)getActivity()).getSupportActionBar().
                setTitle(R.string.notifications_toolbar_title);

        emptyView = view.findViewById(R.id.layout_no_notifications);
        startShoppingButton = view.findViewById(R.id.button_start_shopping);
        recyclerView = view.findViewById(R.id.recycler_notifications);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Both API objects report back to this fragment through the callback interfaces it
        // implements.
        notificationLoader = new NotificationsApi(getActivity(), this);
        notificationMarker = new ReadApi(getActivity(), this);

        // The overlay stays visible until a load succeeds or onNotificationsError runs.
        progressBar = AppHelper.addProgressOverlay(getActivity());
        progressBar.setVisibility(View.VISIBLE);

        // Toolbar changes apply only when the fragment sits inside MainActivity; any other host
        // just keeps its action bar title.
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.hideOptionalMenuItems();
            activity.setToolbarVisible(true);
        }

        // The load starts before the click listener is set; results arrive later through the
        // callbacks.
        notificationLoader.load();

        startShoppingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onNotificationsLoaded(ArrayList<NotificationInfo> notificationInfos) {

        // A null result is treated as an empty list, so the empty state is shown instead of the
        // list.
        if (notificationInfos == null) {
            notificationInfos = new ArrayList<>();
        }
        notifications = notificationInfos;

        if (notifications == null || notifications.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // Unread means isRead is false; the stored count is rewritten from the full list on
        // each load.
        int newNotificationCount = 0;

        for(NotificationInfo notificationInfo : notificationInfos) {
            if(!notificationInfo.isRead()) {
                newNotificationCount++;
            }
        }

        // Stored through setNotificationCount, which clamps negative values to 0.
        PreferencesManager.getInstance(getContext()).setNotificationCount(newNotificationCount);

        // A new adapter is made on each load, wrapping the same list that taps later change.
        adapter = new NotificationAdapter(getActivity(), notifications, this);
        recyclerView.setAdapter(adapter);

        progressBar.setVisibility(View.GONE);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNotificationsError(int statusCode) {

        progressBar.setVisibility(View.GONE);

        String errorMessage = "";

        // Status 1 means a parse error and 2 means no connection. Status 3 shows the first server
        // message when there is one; otherwise, for example 3 with no messages, the generic text
        // with the code is used.
        if (statusCode == 1) {
            errorMessage = getString(R.string.error_parsing);
        } else if (statusCode == 2) {
            errorMessage = getString(R.string.error_no_connection);
        } else if (statusCode == 3 && notificationLoader.getMessages() != null &&
                notificationLoader.getMessages().size() > 0) {

            ApiClient.Message message = notificationLoader.getMessages().get(0);
            errorMessage = message.getText();
        } else {
            errorMessage = getString(R.string.error_loading, statusCode);
        }

        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this screen as the active one in MainActivity's indicator.
        MainActivity.showIndicator("NOTIFICATIONS_FRAGMENT");
    }

    @Override
    public void onItemClick(View view, int position) {

        // The read request is sent on every tap, even for items already read.
        notificationMarker.markRead(notifications.get(position).getId());

        // Only unread items lower the count, so tapping the same item twice lowers it once;
        // clamping keeps it from going below 0.
        if (!notifications.get(position).isRead()) {
            PreferencesManager pref = PreferencesManager.getInstance(getContext());
            int notificationCount = pref.getNotificationCount();
            pref.setNotificationCount(notificationCount - 1);
            // The local flag is flipped, and the row is redrawn with the badge hidden and gray
            // text.
            notifications.get(position).setRead(true);
            adapter.notifyItemChanged(position);
        }

        Intent intent = notifications.get(position).createIntent(getContext());
        intent.removeExtra("notification_alert"); // the count is lowered above; the extra is for taps on system notifications
        startActivity(intent);
    }

    @Override
    public void onMarkedRead() {

    }

    @Override
    public void onError(int statusCode) {

    }
}
