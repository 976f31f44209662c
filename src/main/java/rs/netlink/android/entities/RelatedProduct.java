package rs.netlink.android.entities;

/**
 * Holds a product's image, name and three price strings, mapped from the listed JSON keys.
 */
public class RelatedProduct {

    @e.c.c.x.c_2(value = "product_image")
    String productImage;

    @e.c.c.x.c_2(value = "product_current_price")
    String mpPrice;

    @e.c.c.x.c_2(value = "product_price")
    String oldPrice;

    @e.c.c.x.c_2(value = "product_cena_niza_redovna")
    String cashPrice;

    @e.c.c.x.c_2(value = "product_name")
    String productName;

}
