/*
 * Shows a card info dialog that is closed by its close icon; the dialog is held in a static field
 * so that a new call first dismisses the one already showing.
 */
package rs.netlink.android.old.payment_card;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import rs.netlink.android.R;

public class CreditCardInfoDialog {
    private static AlertDialog infoDialog;

    public static void showInfo(Activity activity){
        if(infoDialog != null){
            infoDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.credit_card_info_dialog, null);
        ImageView closeIcon = dialogView.findViewById(R.id.closeDialogIcon);

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoDialog.dismiss();
            }
        });

        builder.setView(dialogView);

        infoDialog = builder.create();
        // Not cancelable, so back presses and outside taps leave it open and only the close icon
        // dismisses it.
        infoDialog.setCancelable(false);
        infoDialog.show();
    }
}
