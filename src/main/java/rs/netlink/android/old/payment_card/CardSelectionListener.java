/*
 * Callback through which a card list reports the chosen card and its row position.
 */
package rs.netlink.android.old.payment_card;

import rs.netlink.android.entities.CreditCardSuccessfulResponse;

public interface CardSelectionListener {
    void onCardSelected(CreditCardSuccessfulResponse.CreditCard creditCard, int position);
}
