/*
 * Callback that InputFieldLayout invokes when its non-focusable field is tapped.
 */
package rs.netlink.android.components;

public interface FieldClickListener {
    void onFieldClick();
}
