/*
 * Stores a brand's name, image URL, description, show-on-home value and URL as strings; it has no
 * accessors, so same-package code uses the fields directly.
 */
package rs.netlink.android.entities;

import com.google.gson.annotations.SerializedName;

public class Brand
{
    @SerializedName("brand_name")
    String brandName;
    
    @SerializedName("image")
    String imageUrl;
    
    @SerializedName("description")
    String description;
    
    @SerializedName("show_on_home")
    String showOnHome;
    
    @SerializedName("url")
    String url;
    
}
