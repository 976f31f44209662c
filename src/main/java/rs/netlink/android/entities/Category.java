/*
 * Models a category as a tree node holding an id, a name, a product count, an image URL and a list
 * of child categories, filled by Gson from the annotated JSON keys. Category$$Parcelable copies
 * the package-private fields directly.
 */
package rs.netlink.android.entities;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class Category
{
    @SerializedName("category_id")
    int categoryId;
    
    @SerializedName("name")
    String name;
    
    @SerializedName("product_num")
    int productNum;
    
    @SerializedName("image")
    String imageUrl;
    
    /**
     * The list may be null when the JSON has no sub_category key, and it may be empty;
     * Category$$Parcelable keeps those two cases apart.
     */
    @SerializedName("sub_category")
    ArrayList<Category> subCategories;

    /**
     * Category$$Parcelable.read calls this empty constructor before filling the fields.
     */
    public Category()
    {
    }
    
    

    public int getCategoryId()
    {
        return categoryId;
    }
    
    

    public String getImageUrl()
    {
        return imageUrl;
    }
    
    

    public String getName()
    {
        return name;
    }
    
    

    public int getProductNum()
    {
        return productNum;
    }
    
    

    /**
     * Returns the stored list itself, so changes a caller makes to it alter this category's
     * children.
     */
    public ArrayList<Category> getSubCategories()
    {
        return subCategories;
    }
    
    

    public void setCategoryId(int categoryId)
    {
        this.categoryId = categoryId;
    }
    
    

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }
    
    

    public void setName(String name)
    {
        this.name = name;
    }
    
    

    public void setProductNum(int productNum)
    {
        this.productNum = productNum;
    }
    
    

    public void setSubCategories(ArrayList<Category> subCategories)
    {
        this.subCategories = subCategories;
    }



    /**
     * Keeps the list reference it is given, so later changes to that list also show up here.
     */
    public Category(int categoryId, String name, int productNum, String imageUrl, ArrayList<Category> subCategories)
    {
        super();
        this.categoryId = categoryId;
        this.name = name;
        this.productNum = productNum;
        this.imageUrl = imageUrl;
        this.subCategories = subCategories;
    }
    
    
}
