/*
 * Holds one catalog product as decoded from JSON by Gson, with each field mapped to its key
 * through @SerializedName. The same instance also travels between Android components through
 * Product$$Parcelable, which reads and writes these package-private fields directly and therefore
 * must list every field that should survive a parcel round trip. Related products, recommendation
 * groups, gadgets, shops and payment methods are nested lists. Because each RecommendedProducts
 * group holds further Product objects, the type graph is recursive. The getters and setters expose
 * the stored values and lists unchanged, and the two factory methods wrap this product in adapter
 * item types.
 */
package rs.netlink.android.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import rs.netlink.android.old.adapters.items.BasketItem;
import rs.netlink.android.old.adapters.items.ProductItem;

public class Product {
    /**
     * Fields are package-private so the parcel wrapper in this package can read and assign them
     * without accessors; renaming or adding a field needs matching changes there.
     */
    @SerializedName("product_id")
    String id;
    @SerializedName("price")
    int oldPrice;
    @SerializedName("current_price")
    int mpPrice;
    /**
     * Gson fills this from either key when decoding; the first listed name is the one used when
     * encoding.
     */
    @SerializedName(value = "cena_niza_redovna", alternate = {"cash_price"})
    int cashPrice;
    @SerializedName("loyalty_price")
    int loyaltyPrice;
    @SerializedName("image")
    String imageUrl;
    @SerializedName("image_dir")
    String imageDir;
    /**
     * This list is the one sent through parcels; the separate images field below is not.
     */
    @SerializedName("images_ar")
    ArrayList<String> imagesAR;
    /**
     * Gson skips transient fields by default, and the parcel wrapper never writes this one, so it
     * is null on any product rebuilt from JSON or a parcel until setImages is called.
     */
    transient ArrayList<String> images;
    /**
     * A JSON boolean; the parcel form stores it as 1 or 0.
     */
    @SerializedName("stock")
    boolean stock;
    @SerializedName("stock_for_click_and_collect")
    int stockForClickAndCollect;
    @SerializedName("total_on_stock_for_click_and_collect")
    int totalOnStockForClickAndCollect;
    @SerializedName("name")
    String name;
    @SerializedName("type")
    String type;
    @SerializedName("code")
    String code;
    @SerializedName("brand")
    String brand;
    @SerializedName("short_description")
    String shortDescription;
    @SerializedName("description")
    String description;
    /**
     * Without an annotation Gson uses the field name itself, total_stock, as the JSON key.
     */
    String total_stock;
    @SerializedName("action")
    int action;
    @SerializedName("share_url")
    String shareUrl;
    @SerializedName("countdown_start")
    String countdownStart;
    @SerializedName(value = "cena_niza_akcijska")
    int priceLowerAction;
    @SerializedName("countdown_end")
    String countdownEnd;
    /**
     * Either JSON key fills the same object, so the two shapes of stock data decode into one type.
     */
    @SerializedName(value = "on_stock_on_webshop", alternate = {"on_stock_for_click_and_collect"})
    OnStockOnWebshop onStockOnWebshop;
    @SerializedName("tab_index")
    int tabIndex;
    /**
     * Gson turns the JSON string into a CardType constant; the parcel form stores the constant's
     * name.
     */
    @SerializedName("loyalty_card_name")
    CardType loyaltyCardType;
    @SerializedName("wish_list")
    int wishlist;
    @SerializedName("specifications")
    ArrayList<ProductSpecification> specifications;
    @SerializedName("on_stock_limited")
    String onStockLimited;
    @SerializedName("related_products")
    ArrayList<RelatedProduct> relatedProducts;
    @SerializedName("gadget")
    ArrayList<ProductGadget> productGadgetArrayList;
    /**
     * Each group holds further Product objects, which may hold groups in turn, so decoding and
     * parceling can nest several levels deep.
     */
    @SerializedName("recommendations")
    ArrayList<RecommendedProducts> recommendedProducts;
    @SerializedName("available_shops")
    ArrayList<AvailableShop> availableShopList;
    @SerializedName("payment_methods")
    ArrayList<PaymentMethod> paymentMethod;
    /**
     * The only float field; the parcel wrapper uses writeFloat and readFloat for it.
     */
    @SerializedName("ratings_average")
    float ratingAverage;
    @SerializedName("ratings_vote_count")
    int ratingVoteCount;
    @SerializedName("qty")
    int qty;

    /**
     * Each call builds a new BasketItem from this product; nothing is cached.
     */
    public BasketItem createBasketItem() {
        return new BasketItem(this);
    }

    /**
     * Each call builds a new ProductItem from this product.
     */
    public ProductItem createProductItem() {
        return new ProductItem(this);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(int oldPrice) {
        this.oldPrice = oldPrice;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getPriceLowerAction() {
        return priceLowerAction;
    }

    public void setPriceLowerAction(int priceLowerAction) {
        this.priceLowerAction = priceLowerAction;
    }

    public int getAction() {
        return action;
    }

    public String getCountdownStart() {
        return countdownStart;
    }

    public void setCountdownStart(String countdownStart) {
        this.countdownStart = countdownStart;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /**
     * Returns the stored list itself, so changes a caller makes are seen by this product and by
     * any later parceling.
     */
    public ArrayList<String> getImagesAR() {
        return imagesAR;
    }

    public void setImagesAR(ArrayList<String> imagesAR) {
        this.imagesAR = imagesAR;
    }

    /**
     * Null unless set through setImages, since neither Gson nor the parcel wrapper fills this
     * field.
     */
    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public int getWishlist() {
        return wishlist;
    }

    public void setWishlist(int wishlist) {
        this.wishlist = wishlist;
    }

    public int getCashPrice() {
        return cashPrice;
    }

    public void setCashPrice(int cashPrice) {
        this.cashPrice = cashPrice;
    }

    public int getLoyaltyPrice() {
        return loyaltyPrice;
    }

    public void setLoyaltyPrice(int loyaltyPrice) {
        this.loyaltyPrice = loyaltyPrice;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageDir() {
        return imageDir;
    }

    public void setImageDir(String imageDir) {
        this.imageDir = imageDir;
    }

    /**
     * Named getStock rather than isStock; it returns the decoded boolean as is.
     */
    public boolean getStock() {
        return stock;
    }

    public void setStock(boolean stock) {
        this.stock = stock;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOnStockLimited() {
        return onStockLimited;
    }

    public void setOnStockLimited(String onStockLimited) {
        this.onStockLimited = onStockLimited;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCountdownEnd() {
        return countdownEnd;
    }

    public void setCountdownEnd(String countdownEnd) {
        this.countdownEnd = countdownEnd;
    }

    /**
     * The stock total is kept as a string, exactly as received.
     */
    public String getTotal_stock() {
        return total_stock;
    }

    public void setTotal_stock(String total_stock) {
        this.total_stock = total_stock;
    }

    public ArrayList<PaymentMethod> getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(ArrayList<PaymentMethod> paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public ArrayList<AvailableShop> getAvailableShopList() {
        return availableShopList;
    }

    public void setAvailableShopList(ArrayList<AvailableShop> availableShopList) {
        this.availableShopList = availableShopList;
    }

    public OnStockOnWebshop getOnStockOnWebshop() {
        return onStockOnWebshop;
    }

    public void setOnStockOnWebshop(OnStockOnWebshop onStockOnWebshop) {
        this.onStockOnWebshop = onStockOnWebshop;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getMpPrice() {
        return mpPrice;
    }

    public void setMpPrice(int mpPrice) {
        this.mpPrice = mpPrice;
    }

    public CardType getLoyaltyCardType() {
        return loyaltyCardType;
    }

    public void setLoyaltyCardType(CardType loyaltyCardType) {
        this.loyaltyCardType = loyaltyCardType;
    }

    public ArrayList<RelatedProduct> getRelatedProducts() {
        return relatedProducts;
    }

    public void setRelatedProducts(ArrayList<RelatedProduct> relatedProducts) {
        this.relatedProducts = relatedProducts;
    }

    public ArrayList<ProductSpecification> getSpecifications() {
        return specifications;
    }

    public void setSpecifications(ArrayList<ProductSpecification> specifications) {
        this.specifications = specifications;
    }

    public ArrayList<ProductGadget> getProductGadgetArrayList() {
        return productGadgetArrayList;
    }

    public void setProductGadgetArrayList(ArrayList<ProductGadget> productGadgetArrayList) {
        this.productGadgetArrayList = productGadgetArrayList;
    }

    public int getStockForClickAndCollect() {
        return stockForClickAndCollect;
    }

    public void setStockForClickAndCollect(int stockForClickAndCollect) {
        this.stockForClickAndCollect = stockForClickAndCollect;
    }

    public int getTotalOnStockForClickAndCollect() {
        return totalOnStockForClickAndCollect;
    }

    public void setTotalOnStockForClickAndCollect(int totalOnStockForClickAndCollect) {
        this.totalOnStockForClickAndCollect = totalOnStockForClickAndCollect;
    }

    /**
     * Returns the live list of groups; a group may contain this same product, which the parcel
     * wrapper's identity map handles.
     */
    public ArrayList<RecommendedProducts> getRecommendedProducts() {
        return recommendedProducts;
    }

    public void setRecommendedProducts(ArrayList<RecommendedProducts> recommendedProducts) {
        this.recommendedProducts = recommendedProducts;
    }

    public float getRatingAverage() {
        return ratingAverage;
    }

    public void setRatingAverage(float ratingAverage) {
        this.ratingAverage = ratingAverage;
    }

    public int getRatingVoteCount() {
        return ratingVoteCount;
    }

    public void setRatingVoteCount(int ratingVoteCount) {
        this.ratingVoteCount = ratingVoteCount;
    }

    /**
     * A titled group of products. Both fields lack annotations, so Gson uses the names title and
     * products as JSON keys. The group is static, so it is created without an outer Product, as
     * its parcel wrapper does with new Product.RecommendedProducts().
     */
    public static class RecommendedProducts {
        String title;
        /**
         * Holds full Product objects, which makes the Product and group types refer to each other.
         */
        ArrayList<Product> products;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public ArrayList<Product> getProducts() {
            return products;
        }

        public void setProducts(ArrayList<Product> products) {
            this.products = products;
        }
    }
}
