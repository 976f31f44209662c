/*
 * Carries one banner's image file name, image URL, type and path id as strings, mapped by Gson
 * from the JSON keys in the annotations.
 */
package rs.netlink.android.entities;

import com.google.gson.annotations.SerializedName;

public class Banner
{

    /**
     * The fields are package-private so Banner$$Parcelable can copy them without going through the
     * accessors.
     */
    @SerializedName("image_filename")
    String fileName;
    
    @SerializedName("image")
    String imageUrl;
    
    @SerializedName("type")
    String type;
    
    @SerializedName("path_id")
    String pathId;

    /**
     * Banner$$Parcelable.read calls this empty constructor before filling the fields from the
     * parcel.
     */
    public Banner()
    {
    }
    
    
    
    public String getFileName()
    {
        return fileName;
    }
    
    

    public String getImageUrl()
    {
        return imageUrl;
    }
    
    

    public String getPathId()
    {
        return pathId;
    }
    
    

    public String getType()
    {
        return type;
    }
    
    

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }
    
    

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }
    
    

    public void setPathId(String pathId)
    {
        this.pathId = pathId;
    }
    
    

    public void setType(String type)
    {
        this.type = type;
    }
    
    /**
     * The parameter order puts type before pathId, unlike the field order, so callers must pass
     * the values in exactly this order.
     */
    public Banner(String fileName, String imageUrl, String type, String pathId)
    {
        super();
        this.fileName = fileName;
        this.imageUrl = imageUrl;
        this.type = type;
        this.pathId = pathId;
    }
    
    
}
