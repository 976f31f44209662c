/*
 * Pairs an Android CheckBox with a text label. Both are fixed at construction, and the no-argument
 * constructor leaves both null.
 */
package rs.netlink.android.entities;

import android.widget.CheckBox;

public class CheckableItem {
    private CheckBox checkBox;
    private String label;

    public CheckableItem (CheckBox checkBox, String label){
        this.checkBox = checkBox;
        this.label = label;
    }

    public CheckableItem (){
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public String getLabel() {
        return label;
    }
}
