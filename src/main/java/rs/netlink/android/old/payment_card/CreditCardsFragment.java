/*
 * Shows the user's saved payment cards, or a placeholder when there are none, and hosts the
 * confirm-delete dialog for CreditCardListAdapter. onCreateView requests the card list, and
 * onCardsLoaded builds a new adapter over the returned cards, attaches it and asks it to pick a
 * default card. The fragment is the adapter's delete callback. A delete request opens a confirm
 * dialog whose positive button calls requestDelete, and a completed delete fetches the list again,
 * which replaces the adapter.
 */
package rs.netlink.android.old.payment_card;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.api.CreditCardRequests;
import rs.netlink.android.entities.CreditCardSuccessfulResponse;
import rs.netlink.android.entities.CreditCardUnsuccessfulResponse;
import rs.netlink.android.misc.ToastUtils;

public class CreditCardsFragment extends Fragment implements CardSelectionListener, CreditCardRequests.CreditCardsCallback, CreditCardListAdapter.CreditCardDeleteCallback {
    private TextView titleView;
    private TextView placeholderView;
    private RecyclerView recyclerView;
    private CreditCardListAdapter adapter;
    /**
     * Dialog opened from the title info icon, kept so that its close icon can dismiss it.
     */
    private AlertDialog infoDialog;
    /**
     * Set when a confirm dialog is first shown; onDeleteCompleted reloads only when it is set.
     */
    private AlertDialog deleteDialog;
    private ArrayList<CreditCardSuccessfulResponse.CreditCard> creditCards;
    private ProgressBar progressBar;
    private ImageView infoIcon;

    /**
     * Builds a new non-cancelable confirm dialog on each call, so back presses and outside taps do
     * not close it; the positive button hands the delete to the adapter.
     */
    private void showDeleteDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_card);

        builder.setPositiveButton(getActivity().getString(R.string.delete_item), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // adapter stays null until the first non-empty card list has arrived.
                if(adapter != null){
                    adapter.requestDelete();
                }
            }
        });
        builder.setNegativeButton(R.string.let_it_go,new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        deleteDialog = builder.create();
        deleteDialog.setCancelable(false);
        deleteDialog.show();
    }

    /**
     * Required by CardSelectionListener; the fragment takes no action on a card selection.
     */
    @Override
    public void onCardSelected(CreditCardSuccessfulResponse.CreditCard creditCard, int position) {
    }

    /**
     * Cancelable, unlike the confirm dialog, so back presses and outside taps also close it.
     */
    private void showInfoDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.primary_card_dialog, null);
        builder.setView(dialogView);

        ImageView close = dialogView.findViewById(R.id.closeDialog);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoDialog.dismiss();
            }
        });

        infoDialog = builder.create();
        infoDialog.setCancelable(true);
        infoDialog.show();
    }

    /**
     * Shows either the placeholder or the title, info icon and list. runOnUiThread runs the body
     * at once when it is already on the UI thread, as it is when called from onCardsLoaded.
     */
    private void showPlaceholder(boolean shouldShow){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(shouldShow){
                    placeholderView.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.GONE);
                    infoIcon.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                }else{
                    placeholderView.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);
                    infoIcon.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the "CREDIT_CARDS" key to MainActivity.showIndicator each time the fragment
        // resumes.
        MainActivity.showIndicator("CREDIT_CARDS");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDeleteRequested() {
        showDeleteDialog();
    }

    @Override
    public void onDeleteCompleted() {
        // Fetches the list again before dismissing the confirm dialog; the reply builds a new
        // adapter over the new list.
        if(deleteDialog != null){
            CreditCardRequests.getCreditCards(getActivity(),this);
            deleteDialog.dismiss();
        }
    }

    @Override
    public void onError(int statusCode) {
       // Reports a failed card-list request with the generic loading error toast.
       ToastUtils.showToast(getString(R.string.error_loading), getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credit_cards, container,false);

        titleView = view.findViewById(R.id.title);
        infoIcon = view.findViewById(R.id.infoIcon);
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog();
            }
        });

        placeholderView = view.findViewById(R.id.placeholder);
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.myCreditCardsRecyclerView);

        // The host's optional menu items are hidden only when it is MainActivity.
        if(getActivity() instanceof MainActivity){
            ((MainActivity)getActivity()).hideOptionalMenuItems();
        }

        // The request starts only after the views are looked up, because its reply in
        // onCardsLoaded uses recyclerView and progressBar.
        CreditCardRequests.getCreditCards(getActivity(),this);
        return view;
    }

    @Override
    public void onCardsLoaded(CreditCardSuccessfulResponse response) {
        // Moved to the UI thread because the reply builds an adapter and changes views.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!response.getResponseData().getCreditCards().isEmpty()){
                    creditCards = response.getResponseData().getCreditCards();
                    // The fragment is passed both as the selection listener and as the delete
                    // callback; a new adapter is created on every load.
                    adapter = new CreditCardListAdapter(getActivity(),creditCards, recyclerView, CreditCardsFragment.this, progressBar,CreditCardsFragment.this);

                    recyclerView.setAdapter(adapter);
                    // Called after setAdapter; it sends a primary-flag request only when no card
                    // is flagged "1".
                    adapter.selectDefaultCard();
                    showPlaceholder(false);
                }else{
                    showPlaceholder(true);
                }
            }
        });

    }

    @Override
    public void onUnsuccess(CreditCardUnsuccessfulResponse response) {
        // Shows the server's message collection as text, in its toString form.
        ToastUtils.showToast(response.getResponseData().getMessages().toString(), getActivity());
    }
}
