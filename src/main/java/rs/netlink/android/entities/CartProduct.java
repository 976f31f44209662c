package rs.netlink.android.entities;

/**
 * Holds one basket line as thirty string fields covering identifiers, names, prices, tax, savings,
 * stock, quantity and status, each with a plain getter and setter. Every value stays a string,
 * prices and quantities included, so any arithmetic needs the caller to parse it and handle null.
 * The fields are package-private, so CartProduct$$Parcelable copies them without the accessors.
 * toString joins all thirty into one line.
 */
public class CartProduct
{
    /**
     * No field carries a serialized-name annotation, so if Gson fills this class it matches JSON
     * keys to these exact field names, underscores included.
     */
    String gift;

    String code;

    String action_savings;

    String price_no_tax;

    String loyalty_card_name;

    String type;

    String retail_price;

    String total_stock;

    String basket_item_id;

    /**
     * The price variants are kept side by side as separate strings; nothing here derives one from
     * another, so they can disagree if they are set independently.
     */
    String price;

    String product_id;

    String price_without_currency;

    String savings;

    /**
     * stock and total_stock are strings here, unlike the int stock in AvailableShop.
     */
    String stock;

    String net;

    String brand;

    String image;

    String total_old_price;

    String gross;

    String old_price;

    String tax;

    String sef_name;

    String cash_savings;

    /**
     * Quantity is kept as raw text; nothing here checks that it is numeric or positive.
     */
    String qty;

    String name;

    String basket_id;

    String current_price;

    String cash_price;

    String status;

    String loyalty_price;

    /**
     * The accessors do no conversion or validation: any string, empty or null, is stored and
     * returned unchanged.
     */
    public String getGift()
    {
        return gift;
    }

    public void setGift(String gift)
    {
        this.gift = gift;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getAction_savings()
    {
        return action_savings;
    }

    public void setAction_savings(String action_savings)
    {
        this.action_savings = action_savings;
    }

    public String getPrice_no_tax()
    {
        return price_no_tax;
    }

    public void setPrice_no_tax(String price_no_tax)
    {
        this.price_no_tax = price_no_tax;
    }

    public String getLoyalty_card_name()
    {
        return loyalty_card_name;
    }

    public void setLoyalty_card_name(String loyalty_card_name)
    {
        this.loyalty_card_name = loyalty_card_name;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getRetail_price()
    {
        return retail_price;
    }

    public void setRetail_price(String retail_price)
    {
        this.retail_price = retail_price;
    }

    public String getTotal_stock()
    {
        return total_stock;
    }

    public void setTotal_stock(String total_stock)
    {
        this.total_stock = total_stock;
    }

    public String getBasket_item_id()
    {
        return basket_item_id;
    }

    public void setBasket_item_id(String basket_item_id)
    {
        this.basket_item_id = basket_item_id;
    }

    public String getPrice()
    {
        return price;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public String getProduct_id()
    {
        return product_id;
    }

    public void setProduct_id(String product_id)
    {
        this.product_id = product_id;
    }

    public String getPrice_without_currency()
    {
        return price_without_currency;
    }

    public void setPrice_without_currency(String price_without_currency)
    {
        this.price_without_currency = price_without_currency;
    }

    public String getSavings()
    {
        return savings;
    }

    public void setSavings(String savings)
    {
        this.savings = savings;
    }

    public String getStock()
    {
        return stock;
    }

    public void setStock(String stock)
    {
        this.stock = stock;
    }

    public String getNet()
    {
        return net;
    }

    public void setNet(String net)
    {
        this.net = net;
    }

    public String getBrand()
    {
        return brand;
    }

    public void setBrand(String brand)
    {
        this.brand = brand;
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public String getTotal_old_price()
    {
        return total_old_price;
    }

    public void setTotal_old_price(String total_old_price)
    {
        this.total_old_price = total_old_price;
    }

    public String getGross()
    {
        return gross;
    }

    public void setGross(String gross)
    {
        this.gross = gross;
    }

    public String getOld_price()
    {
        return old_price;
    }

    public void setOld_price(String old_price)
    {
        this.old_price = old_price;
    }

    public String getTax()
    {
        return tax;
    }

    public void setTax(String tax)
    {
        this.tax = tax;
    }

    public String getSef_name()
    {
        return sef_name;
    }

    public void setSef_name(String sef_name)
    {
        this.sef_name = sef_name;
    }

    public String getCash_savings()
    {
        return cash_savings;
    }

    public void setCash_savings(String cash_savings)
    {
        this.cash_savings = cash_savings;
    }

    /**
     * Returns the raw quantity string, so a caller computing totals must parse it and handle null
     * or non-numeric text.
     */
    public String getQty()
    {
        return qty;
    }

    public void setQty(String qty)
    {
        this.qty = qty;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getBasket_id()
    {
        return basket_id;
    }

    public void setBasket_id(String basket_id)
    {
        this.basket_id = basket_id;
    }

    /**
     * current_price is stored independently of price and old_price; this class does not choose
     * which one applies.
     */
    public String getCurrent_price()
    {
        return current_price;
    }

    public void setCurrent_price(String current_price)
    {
        this.current_price = current_price;
    }

    public String getCash_price()
    {
        return cash_price;
    }

    public void setCash_price(String cash_price)
    {
        this.cash_price = cash_price;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getLoyalty_price()
    {
        return loyalty_price;
    }

    public void setLoyalty_price(String loyalty_price)
    {
        this.loyalty_price = loyalty_price;
    }

    /**
     * String concatenation renders unset fields as the text null; the ClassPojo label is fixed and
     * does not name this class.
     */
    @Override
    public String toString()
    {
        return "ClassPojo [gift = " + gift + ", code = " + code + ", action_savings = " + action_savings
                + ", price_no_tax = " + price_no_tax + ", loyalty_card_name = " + loyalty_card_name + ", type = "
                + type + ", retail_price = " + retail_price + ", total_stock = " + total_stock + ", basket_item_id = "
                + basket_item_id + ", price = " + price + ", product_id = " + product_id + ", price_without_currency = "
                + price_without_currency + ", savings = " + savings + ", stock = " + stock + ", net = " + net
                + ", brand = " + brand + ", image = " + image + ", total_old_price = " + total_old_price + ", gross = "
                + gross + ", old_price = " + old_price + ", tax = " + tax + ", sef_name = " + sef_name
                + ", cash_savings = " + cash_savings + ", qty = " + qty + ", name = " + name + ", basket_id = "
                + basket_id + ", current_price = " + current_price + ", cash_price = " + cash_price + ", status = "
                + status + ", loyalty_price = " + loyalty_price + "]";
    }
}
