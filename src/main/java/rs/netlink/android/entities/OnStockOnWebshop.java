/*
 * Carries four integer stock counts for an item, mapped by Gson from snake_case JSON keys, with a
 * getter and setter for each count. The counts are plain ints, so a key absent from the JSON
 * leaves its count at the default of 0. toString prints all four values under their JSON key
 * names.
 */
package rs.netlink.android.entities;

import com.google.gson.annotations.SerializedName;

public class OnStockOnWebshop
{
    @SerializedName("on_stock_suppliers")
    int onStockSuppliers;

    @SerializedName("on_stock_in_shop_not_selling_on_webshop")
    int onStockInShopNotSellingOnWebshop;

    @SerializedName("on_stock_for_click_and_collect")
    int onStockForClickAndCollect;

    @SerializedName("on_stock_in_shop_selling_on_webshop")
    int onStockInShopSellingOnWebshop;

    public int getOnStockSuppliers ()
    {
        return onStockSuppliers;
    }

    public int getOnStockInShopNotSellingOnWebshop ()
    {
        return onStockInShopNotSellingOnWebshop;
    }

    public int getOnStockForClickAndCollect ()
    {
        return onStockForClickAndCollect;
    }

    public int getOnStockInShopSellingOnWebshop ()
    {
        return onStockInShopSellingOnWebshop;
    }

    public void setOnStockForClickAndCollect(int onStockForClickAndCollect) {
        this.onStockForClickAndCollect = onStockForClickAndCollect;
    }

    public void setOnStockInShopNotSellingOnWebshop(int onStockInShopNotSellingOnWebshop) {
        this.onStockInShopNotSellingOnWebshop = onStockInShopNotSellingOnWebshop;
    }

    public void setOnStockInShopSellingOnWebshop(int onStockInShopSellingOnWebshop) {
        this.onStockInShopSellingOnWebshop = onStockInShopSellingOnWebshop;
    }

    public void setOnStockSuppliers(int onStockSuppliers) {
        this.onStockSuppliers = onStockSuppliers;
    }

    /**
     * Labels each value with its JSON key rather than its field name, in declaration order; for
     * example a suppliers count of 2 starts the text as "ClassPojo [on_stock_suppliers = 2, ...".
     */
    @Override
    public String toString()
    {
        return "ClassPojo [on_stock_suppliers = "+onStockSuppliers+", on_stock_in_shop_not_selling_on_webshop = "+onStockInShopNotSellingOnWebshop+", on_stock_for_click_and_collect = "+onStockForClickAndCollect+", on_stock_in_shop_selling_on_webshop = "+onStockInShopSellingOnWebshop+"]";
    }
}
