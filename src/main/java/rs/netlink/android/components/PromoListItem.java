/*
 * Inflates a list row that shows a promo category name above a FrameLayout container, which
 * callers fill through getContainer.
 */
package rs.netlink.android.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import rs.netlink.android.R;
import rs.netlink.android.entities.Promo;
import rs.netlink.android.misc.AppHelper;

/**
 * List item showing a promo category title above a container with a freshly generated id.
 */
public class PromoListItem extends LinearLayout {

    TextView titleView;
    FrameLayout container;


    public PromoListItem(Context context, Promo promo, AttributeSet attrs) {
        this(context, promo.getCategoryName(), attrs);
    }

    public FrameLayout getContainer() {
        return container;
    }

    public PromoListItem(Context context, String categoryName, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.component_promo_list_item, this);
        titleView = findViewById(R.id.title);
        container = findViewById(R.id.container);
        // Replaces the container's fixed layout id with one from AppHelper.newViewId, so rows
        // inflated from the same layout do not all share that fixed id.
        container.setId(AppHelper.newViewId());
        titleView.setText(categoryName);
    }

}
