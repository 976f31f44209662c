/*
 * Binds saved cards to rows, each with a brand image, a masked number, a checkbox and an info
 * icon, and keeps one card flagged "1" as the selection. The flag lives in each card object and is
 * read again on every bind. Checkbox clicks update both the flag and the checkboxes of the rows on
 * screen. The last chosen card is held in pendingCard so its flag can be reset when another card
 * is picked. Each chosen card is reported to the listener with its position, whether it came from
 * a click or from binding a flagged row.
 */
package rs.netlink.android.old.payment_card;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rs.netlink.android.R;
import rs.netlink.android.entities.CreditCardSuccessfulResponse;

public class CreditCardAdapter extends RecyclerView.Adapter<CreditCardAdapter.CreditCardViewHolder> {
    private ArrayList<CreditCardSuccessfulResponse.CreditCard> cards;
    private CreditCardSuccessfulResponse.CreditCard pendingCard;
    private CardSelectionListener listener;
    private Activity activity;
    private RecyclerView recyclerView;

    public CreditCardAdapter(Activity activity, ArrayList<CreditCardSuccessfulResponse.CreditCard> cards, RecyclerView recyclerView, CardSelectionListener listener) {
        this.activity = activity;
        this.cards = cards;
        this.recyclerView = recyclerView;
        this.listener = listener;
    }

    /**
     * Scans the cards and returns true at the first one whose selected value equals "1"; an empty
     * list gives false.
     */
    public boolean hasSelectedCard(){
        for(CreditCardSuccessfulResponse.CreditCard c: cards){
            if(c.getSelected().equals("1")){
                return true;
            }
        }
        return false;
    }

    /**
     * Flags index 0 as "1" and every other card as "0", then rebinds all rows. Binding the flagged
     * first row stores it in pendingCard and reports it to the listener. For three cards the flags
     * become "1", "0", "0"; an empty list only triggers the rebind.
     */
    public void selectFirstCard(){
        int index = 0;
        for(CreditCardSuccessfulResponse.CreditCard c: cards){
            if(index == 0){
                c.setSelected("1");
            }else{
                c.setSelected("0");
            }
            index++;
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the checkbox of every row now attached to the RecyclerView. Off-screen rows and the
     * cards' selected flags are left as they are, so the next bind restores each checkbox from its
     * flag.
     */
    public void uncheckAll(){
        for(int i = 0; i<recyclerView.getChildCount(); i++){
            CheckBox checkBox = recyclerView.getChildAt(i).findViewById(R.id.cardCheckBox);
            checkBox.setChecked(false);
        }
    }

    /**
     * position is an adapter position and is compared to each child's adapter position.
     */
    public void uncheckOthers(int position){
        // Only attached rows are visited; rows scrolled out of view take their state from the card
        // flags when they are bound again.
        for(int i = 0; i<recyclerView.getChildCount(); i++){
            if(recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i)) != position){
                CheckBox checkBox = recyclerView.getChildAt(i).findViewById(R.id.cardCheckBox);
                checkBox.setChecked(false);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CreditCardViewHolder holder, int position) {
        CreditCardSuccessfulResponse.CreditCard card = cards.get(position);

        // Payment types are matched case-insensitively; a type outside these five leaves the image
        // background as it was.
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

        // Each bind of a flagged row records it as pendingCard and calls the listener, so the
        // listener hears about the selected card again whenever that row is rebound.
        if(card.getSelected().equals("1")){
            pendingCard = cards.get(position);
            listener.onCardSelected(cards.get(position),position);
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }

        // Twelve asterisks are put before the token number, so token "1234" shows as
        // "************1234".
        holder.cardNumber.setText("************"+card.getTokenNumber());

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so a checked box means a new choice. The
                // old pendingCard flag is set to "0" before the clicked card takes "1", and the
                // other visible boxes are cleared; position is the value captured when this row
                // was bound.
                if(holder.checkBox.isChecked()){
                    if (pendingCard != null){
                        pendingCard.setSelected("0");
                    }
                    uncheckOthers(position);
                    card.setSelected("1");
                    pendingCard = card;
                    listener.onCardSelected(card, position);
                }else{
                    // Unchecking the selected card is undone, so the user can move the selection
                    // to another card but cannot clear it.
                    holder.checkBox.setChecked(true);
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
    public CreditCardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the row with the parent for layout parameters but without attaching it, because
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.credit_card_row_item, parent,false);
        return new CreditCardViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Looks up the row's four views once so that each bind does not search the layout again.
     */
    public class CreditCardViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public ImageView cardImage;
        public TextView cardNumber;
        public ImageView infoIcon;


        public CreditCardViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cardCheckBox);
            cardImage = itemView.findViewById(R.id.creditCardImage);
            cardNumber = itemView.findViewById(R.id.creditCardNumber);
            infoIcon = itemView.findViewById(R.id.infoIconCard);
        }
    }
}
