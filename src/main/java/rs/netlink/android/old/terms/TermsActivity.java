/*
 * Shows the terms screen, whose two buttons each open WebViewActivity with a page id: "delivery"
 * or "payment". onCreate finds the buttons first and then attaches their click listeners.
 */
package rs.netlink.android.old.terms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import rs.netlink.android.R;
import rs.netlink.android.old.BasicActivity;
import rs.netlink.android.old.web_view.WebViewActivity;

public class TermsActivity extends BasicActivity {

    Button deliveryButton;
    Button paymentButton;

    private void setListeners(){

        // The two listeners differ only in the "urlId" extra. WebViewActivity maps that id to a
        // title and a path under the API URL.
        deliveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(TermsActivity.this,WebViewActivity.class);
                intent.putExtra("urlId","delivery");
                startActivity(intent);
            }
        });

        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(TermsActivity.this,WebViewActivity.class);
                intent.putExtra("urlId","payment");
                startActivity(intent);
            }
        });

    }

    /**
     * Must run before setListeners, because the listeners are attached to the buttons found here.
     */
    private void bindViews(){

        deliveryButton = findViewById(R.id.buttonDelivery);
        paymentButton = findViewById(R.id.buttonPayment);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_terms;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so findViewById searches the screen set up there.
        bindViews();
        setListeners();

    }
}
