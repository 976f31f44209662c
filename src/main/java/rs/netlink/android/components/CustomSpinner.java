package rs.netlink.android.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * The pickup-shop picker of the click-and-collect cart (R.id.dropdownShop). The cart uses only
 * what every spinner offers (adapter, selection, item-selected listener), so this class adds
 * nothing to AppCompatSpinner beyond the constructors the layout inflater calls.
 */
public class CustomSpinner extends AppCompatSpinner {

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
