/*
 * Content block of a product holding image, text, title and order strings, which Gson fills from
 * the JSON keys of the same names. The fields are package-private because
 * ProductGadget$$Parcelable reads and writes them directly; making them private would break it.
 */
package rs.netlink.android.entities;

public class ProductGadget {

    @com.google.gson.annotations.SerializedName(value = "img")
    String img;

    @com.google.gson.annotations.SerializedName(value = "text")
    String text;

    @com.google.gson.annotations.SerializedName(value = "title")
    String title;

    @com.google.gson.annotations.SerializedName(value = "order")
    String order;

    public String getImg() {
        return img;
    }

    public String getOrder() {
        return order;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "ClassPojo [img = " + img + ", text = " + text + ", title = " + title + ", order = " + order + "]";
    }
}
