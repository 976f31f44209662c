/*
 * Shows the user's saved cards with a brand image, masked number, checkbox, delete button and info
 * icon, and turns checkbox and delete actions into server requests. A busy flag blocks new actions
 * while a request is in flight. Every request path shows the progress bar and sets busy, and every
 * reply handler hides the bar and clears busy on the UI thread. Checking a card stores it in
 * pendingCard and asks for its primary status; a positive reply makes it the only card flagged
 * "1". Deleting stores cardToDelete and lets the callback confirm; requestDelete then sends the
 * request, and onDeleted reports completion back.
 */
package rs.netlink.android.old.payment_card;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rs.netlink.android.R;
import rs.netlink.android.api.CreditCardRequests;
import rs.netlink.android.entities.CreditCardSuccessfulResponse;
import rs.netlink.android.misc.ToastUtils;

public class CreditCardListAdapter extends RecyclerView.Adapter<CreditCardListAdapter.MyCardViewHolder> implements CreditCardRequests.PrimaryCardStatusCallback, CreditCardRequests.CardDeleteCallback, CreditCardRequests.PrimaryCardFlagCallback {
    private ArrayList<CreditCardSuccessfulResponse.CreditCard> cards;
    /**
     * Card whose checkbox was last checked; onPrimaryStatus makes it the only "1" when the
     * server's reply is positive.
     */
    private CreditCardSuccessfulResponse.CreditCard pendingCard;
    /**
     * Set by a delete button click and read by requestDelete; it stays null until a delete button
     * has been pressed.
     */
    private CreditCardSuccessfulResponse.CreditCard cardToDelete;
    private CreditCardDeleteCallback callback;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * True from sending a request until its reply handler runs. Checkbox clicks, delete clicks and
     * requestDelete all do nothing while it is set.
     */
    private boolean busy = false;
    private Activity activity;

    /**
     * Lets the host confirm a delete before requestDelete is called, and tells it when the server
     * reports the card removed.
     */
    public interface CreditCardDeleteCallback{
        void onDeleteRequested();
        void onDeleteCompleted();
    }

    public CreditCardListAdapter(Activity activity, ArrayList<CreditCardSuccessfulResponse.CreditCard> cards, RecyclerView recyclerView, CardSelectionListener listener, ProgressBar progressBar, CreditCardDeleteCallback callback) {
        this.activity = activity;
        this.cards = cards;
        this.recyclerView = recyclerView;
        this.progressBar = progressBar;
        this.callback = callback;
    }

    /**
     * True as soon as any card's selected value equals "1"; false for an empty list.
     */
    private boolean hasSelectedCard(){
        for(CreditCardSuccessfulResponse.CreditCard c: cards){
            if(c.getSelected().equals("1")){
                return true;
            }
        }
        return false;
    }

    /**
     * Runs only when no card holds "1" and the list is not empty; busy stays true until onPrimary
     * or onError reports.
     */
    public void selectDefaultCard(){
        if(!hasSelectedCard()){
            if(cards.size() > 0){
                busy = true;
                progressBar.setVisibility(View.VISIBLE);
                CreditCardRequests.getPrimaryCardFlag(activity,cards.get(0).getCreditCardId(),this);
            }
        }
    }

    /**
     * Clears the checkbox of every attached row except the one at the given adapter position; card
     * flags are not changed here.
     */
    public void uncheckOthers(int position){
        for(int i = 0; i<recyclerView.getChildCount(); i++){
            if(recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i)) != position){
                CheckBox checkBox = recyclerView.getChildAt(i).findViewById(R.id.cardCheckBox);
                checkBox.setChecked(false);
            }
        }
    }

    @Override
    public void onPrimaryStatus(boolean flag) {
        // Reply handlers post their work to the UI thread because they change views and notify the
        // adapter.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(flag){
                    // Cards are compared by reference: with cards A, B, C and pendingCard B, the
                    // flags become "0", "1", "0".
                    for(CreditCardSuccessfulResponse.CreditCard c: cards) c.setSelected(c == pendingCard ? "1" : "0");
                    progressBar.setVisibility(View.GONE);
                    busy = false;
                    notifyDataSetChanged();
                }else{
                    progressBar.setVisibility(View.GONE);
                    busy = false;
                    // Rebinding redraws every checkbox from the unchanged flags, so the box the
                    // user just checked turns off again and the earlier selection shows again.
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sends the delete for the card stored by the last delete button click; ignored while busy.
     */
    public void requestDelete(){
        if(!busy){
            progressBar.setVisibility(View.VISIBLE);
            busy = true;
            CreditCardRequests.deleteCreditCard(activity,cardToDelete.getCreditCardId(),this);
        }
    }

    @Override
    public void onPrimaryStatusError(int statusCode) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the generic loading error; card flags stay as they were.
                ToastUtils.showToast(activity.getString(R.string.error_loading), activity);
                progressBar.setVisibility(View.GONE);
                busy = false;
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull MyCardViewHolder holder, int position) {
        final CreditCardSuccessfulResponse.CreditCard card = cards.get(position);

        // Payment types are matched case-insensitively; other types leave the image background as
        // it was.
        if(card.getPaymentType().equalsIgnoreCase("visa")){
            holder.cardImage.setBackgroundResource(R.drawable.visa_card);
        }else if(card.getPaymentType().equalsIgnoreCase("amex")){
            holder.cardImage.setBackgroundResource(R.drawable.american_express);
        }else if(card.getPaymentType().equalsIgnoreCase("mastercard")){
            holder.cardImage.setBackgroundResource(R.drawable.master_card);
        }else if(card.getPaymentType().equalsIgnoreCase("dina")){
            holder.cardImage.setBackgroundResource(R.drawable.dina_card);
        }else if(card.getPaymentType().equalsIgnoreCase("maestro")){
            holder.cardImage.setBackgroundResource(R.drawable.maestro_card);
        }

        if(card.getSelected().equals("1")){
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }

        holder.cardNumber.setText("************"+card.getTokenNumber());

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Clicks are ignored while a request is pending.
               if(!busy){
                   if(holder.checkBox.isChecked()){
                       // A checked box starts the primary-status request for this card; the flags
                       // change only in onPrimaryStatus, after the reply arrives.
                       pendingCard = card;
                       uncheckOthers(position);
                       progressBar.setVisibility(View.VISIBLE);
                       busy = true;
                       CreditCardRequests.getPrimaryCardStatus(activity,card.getCreditCardId(), CreditCardListAdapter.this);
                   }else{
                       // With a single card, its box is forced back on; with several cards, the
                       // uncheck changes no flag.
                       if(cards.size() == 1){
                           holder.checkBox.setChecked(true);
                       }
                   }
               }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only records the card and asks the host to confirm; the request itself
                // waits for requestDelete.
                if(!busy){
                    cardToDelete = card;
                    callback.onDeleteRequested();
                }
            }
        });

        holder.infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreditCardInfoDialog.showInfo(activity);
            }
        });
    }

    @NonNull
    @Override
    public MyCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_credit_card_row_item, parent,false);
        return new MyCardViewHolder(view);
    }

    @Override
    public void onDeleted(boolean success) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On success the host is told so it can reload the list; this adapter does not
                // remove the card from its own list.
                if(success){
                    busy = false;
                    progressBar.setVisibility(View.GONE);
                    callback.onDeleteCompleted();
                }else{
                    ToastUtils.showToast(activity.getString(R.string.error_loading), activity);
                    progressBar.setVisibility(View.GONE);
                    busy = false;
                }
            }
        });
    }

    @Override
    public void onError(int statusCode) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the generic loading error, hides the progress bar and clears busy without
                // touching card flags.
                ToastUtils.showToast(activity.getString(R.string.error_loading), activity);
                progressBar.setVisibility(View.GONE);
                busy = false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onDeleteError(int statusCode) {
        // A failed delete ends the same way as an unsuccessful onDeleted reply.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(activity.getString(R.string.error_loading), activity);
                progressBar.setVisibility(View.GONE);
                busy = false;
            }
        });
    }

    @Override
    public void onPrimary(boolean flag) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A negative reply leaves every card unflagged, and the rows are not rebound.
                if(flag){
                    // Marks index 0 as primary: only the request from selectDefaultCard reports here.
                    cards.get(0).setSelected("1");
                    progressBar.setVisibility(View.GONE);
                    busy = false;
                    notifyDataSetChanged();
                }else{
                    progressBar.setVisibility(View.GONE);
                    busy = false;
                }
            }
        });
    }


    /**
     * Looks up the row's five views once per holder.
     */
    public class MyCardViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public ImageView cardImage;
        public TextView cardNumber;
        public TextView deleteButton;
        public ImageView infoIcon;

        public MyCardViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cardCheckBox);
            cardImage = itemView.findViewById(R.id.creditCardImage);
            cardNumber = itemView.findViewById(R.id.creditCardNumber);
            deleteButton = itemView.findViewById(R.id.deleteCreditCardButton);
            infoIcon = itemView.findViewById(R.id.infoIconCCard);
        }
    }
}
