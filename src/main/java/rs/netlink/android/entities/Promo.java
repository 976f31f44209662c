package rs.netlink.android.entities;

import com.google.gson.annotations.SerializedName;

/**
 * One promo of the home screen (an element of responseData.data.promo). A promo is a product
 * category of its own: its id loads the promo's product pages (promo/<id>) and its name is the
 * tab and list title. The id is kept as text; a numeric id in the JSON is read as its digits.
 */
public class Promo
{

    @SerializedName("category_id")
    String categoryId;

    @SerializedName("category_name")
    String categoryName;

    /**
     * Gson builds the object through this constructor and then sets the fields.
     */
    public Promo()
    {
    }



    public String getCategoryId()
    {
        return categoryId;
    }



    public String getCategoryName()
    {
        return categoryName;
    }
}
