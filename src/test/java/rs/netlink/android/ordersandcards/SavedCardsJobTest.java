package rs.netlink.android.ordersandcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rs.netlink.android.MainActivity;
import rs.netlink.android.R;
import rs.netlink.android.entities.User;
import rs.netlink.android.misc.PreferencesManager;
import rs.netlink.android.testsupport.AppDriver;
import rs.netlink.android.testsupport.ServerReplies;

/** J16: the drawer's credit-cards row: list, primary card, info dialogs, delete, placeholder. */
@RunWith(RobolectricTestRunner.class)
public class SavedCardsJobTest {

    @Test
    public void savedCardsMakePrimaryShowInfoAndDelete() throws Exception {
        // Two cards are saved, and neither is primary yet.
        StandInAccount account = StandInAccount.withSavedCards(2);
        JSONArray saved = account.cards();
        MainActivity main = openCards();
        RecyclerView list = main.findViewById(R.id.myCreditCardsRecyclerView);

        // None was primary: the first becomes primary at the stand-in and on screen.
        AppDriver.await("two cards, the first primary", () -> list.getChildCount() == 2 && checked(list, 0) && idle(main));
        assertEquals("1", account.cards().getJSONObject(0).getString("selected"));
        assertFalse(checked(list, 1));
        // The first card is a visa card and the second a MasterCard.
        assertEquals(R.drawable.visa_card, shadowOf(row(list, 0).findViewById(R.id.creditCardImage).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.master_card, shadowOf(row(list, 1).findViewById(R.id.creditCardImage).getBackground()).getCreatedFromResId());
        assertEquals("************" + saved.getJSONObject(1).getString("token_number"),
                ((TextView) row(list, 1).findViewById(R.id.creditCardNumber)).getText().toString());

        // Checking the second card makes it primary there and here.
        row(list, 1).findViewById(R.id.cardCheckBox).performClick();
        AppDriver.await("second card primary", () -> idle(main) && "1".equals(selected(account, 1)));
        // Rows bound again (scrolled away and back) show what the list recorded.
        list.getAdapter().notifyItemRangeChanged(0, 2);
        // The wait lasts until the layout that rebinds the rows has finished.
        AppDriver.await("rows bound again", () -> !list.isLayoutRequested());
        assertTrue(checked(list, 1));
        assertEquals("0", selected(account, 0));
        assertFalse(checked(list, 0));

        // Both info icons open their dialogs.
        main.findViewById(R.id.infoIcon).performClick();
        Dialog primaryInfo = ShadowDialog.getLatestDialog();
        // The two info dialogs are told apart by their close views: closeDialog for the
        // primary-card dialog and closeDialogIcon for the card dialog.
        assertTrue(primaryInfo.isShowing() && primaryInfo.findViewById(R.id.closeDialog) != null);
        primaryInfo.findViewById(R.id.closeDialog).performClick();
        row(list, 0).findViewById(R.id.infoIconCCard).performClick();
        Dialog cardInfo = ShadowDialog.getLatestDialog();
        assertTrue(cardInfo.isShowing() && cardInfo.findViewById(R.id.closeDialogIcon) != null);
        cardInfo.findViewById(R.id.closeDialogIcon).performClick();

        // Delete asks first, then removes the card at the stand-in and reloads the list.
        row(list, 0).findViewById(R.id.deleteCreditCardButton).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation dialog must show the delete_card text before anything is deleted.
        assertTrue(AppDriver.visibleTexts(confirm.getWindow().getDecorView()).contains(main.getString(R.string.delete_card)));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.await("one card left", () -> list.getChildCount() == 1);
        assertEquals(1, account.cards().length());
        // The card left is the second one saved.
        assertEquals(saved.getJSONObject(1).getString("credit_card_id"), account.cards().getJSONObject(0).getString("credit_card_id"));
    }

    /** Refused primary and delete requests free the list again; a checked row of the scrolled list keeps its check. */
    @Test
    public void refusalsFreeTheListAndAScrolledRowKeepsItsCheck() throws Exception {
        // Eight cards are too many for one screen, so the list can be scrolled.
        StandInAccount.withSavedCards(8);
        try {
            // The shop refuses to make the first card primary: no card is checked and the list is free.
            ServerReplies.answer("credit-card/primary", 500, "");
            MainActivity main = openCards();
            RecyclerView list = main.findViewById(R.id.myCreditCardsRecyclerView);
            AppDriver.await("first card refused", () -> list.getChildCount() > 0 && idle(main));
            assertFalse(checked(list, 0));

            list.scrollToPosition(7);
            // The wait ends once the first visible row is no longer card 0 and card 7 has a bound
            // row.
            AppDriver.await("scrolled to the end", () -> list.getChildAdapterPosition(row(list, 0)) > 0
                    && list.findViewHolderForAdapterPosition(7) != null);
            CheckBox last = list.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.cardCheckBox);
            last.performClick();
            assertTrue(last.isChecked());
            // Refused too: the rows show the data again.
            AppDriver.await("last card refused", () -> idle(main) && list.findViewHolderForAdapterPosition(7) != null);
            // After the refusal the row shows the card's data again, unchecked.
            assertFalse(((CheckBox) list.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.cardCheckBox)).isChecked());

            // Delete requests are now refused too, with a status-0 body.
            ServerReplies.answer("credit-card", 500, "{\"responseData\":{\"status\":0}}");
            // After scrolling, child 0 is the first visible row, not card 0.
            row(list, 0).findViewById(R.id.deleteCreditCardButton).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppDriver.await("delete refused", () -> idle(main)
                    && main.getString(R.string.error_loading).equals(ShadowToast.getTextOfLatestToast()));
            // The refused delete leaves all eight cards in the list.
            assertEquals(8, list.getAdapter().getItemCount());
        } finally {
            ServerReplies.reset();
        }
    }

    @Test
    public void noCardsShowThePlaceholderAndARefusalShowsTheServersText() throws Exception {
        StandInAccount.withSavedCards(0);
        MainActivity main = openCards();
        // With no cards, the placeholder replaces the list.
        AppDriver.await("placeholder", () -> main.findViewById(R.id.placeholder).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.myCreditCardsRecyclerView).getVisibility());

        // A token the stand-in no longer knows: its refusal comes back on OkHttp's thread.
        User user = PreferencesManager.getInstance(main).getUser();
        user.setToken("expired-token");
        PreferencesManager.getInstance(main).saveUser(user);
        // Clicking the row again reloads the cards with the changed token.
        main.findViewById(R.id.navigation_credit_card).performClick();
        // The toast appears only after the asynchronous refusal, so the test polls for it.
        AppDriver.await("refusal toast", () -> "Niste prijavljeni".equals(ShadowToast.getTextOfLatestToast()));
    }

    static MainActivity openCards() {
        // The drawer is opened without animation, so the row can be clicked at once.
        MainActivity main = StandInAccount.launch();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout_activity_main)).openDrawer(GravityCompat.START, false);
        main.findViewById(R.id.navigation_credit_card).performClick();
        // The list exists only once the cards screen has been built.
        AppDriver.await("cards screen", () -> main.findViewById(R.id.myCreditCardsRecyclerView) != null);
        return main;
    }

    static boolean idle(MainActivity main) {
        // GONE and INVISIBLE both count as idle.
        return main.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE;
    }

    static View row(RecyclerView list, int i) {
        // The index is a child index among the laid-out rows, not an adapter position.
        return list.getChildAt(i);
    }

    static boolean checked(RecyclerView list, int i) {
        return ((CheckBox) row(list, i).findViewById(R.id.cardCheckBox)).isChecked();
    }

    static String selected(StandInAccount account, int i) {
        // JSON errors are rethrown as AssertionError, so callers, including the lambdas passed to
        // await, need not handle checked exceptions.
        try {
            return account.cards().getJSONObject(i).getString("selected");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
