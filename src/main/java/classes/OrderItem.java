/*
 * Models one orderable item read from a JSON object: three base prices, a discounted counterpart
 * for each, one flag per price saying whether its discount applies, English and second-language
 * names, an image URL, creation text, a disabled flag and an optional nested category. The
 * constructor reads each key only when it is present and not JSON null, so a missing key leaves
 * the Java default (0, 0.0, false or null). isSale and the three boolean-argument price getters
 * work from the flags, choosing the discounted or the base figure. The other members are plain
 * accessors. mIsLast is never read from JSON and changes only through setIsLast.
 */
package classes;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java serialization covers mCategory too, so serializing an item that has a category also needs
 * ItemCategory to be Serializable.
 */
public class OrderItem implements Serializable {
    private double ironPrice;
    private double discountIronPrice;
    private double washIronPrice;
    private double discountWashironPrice;
    private double dryCleanPrice;
    private double discountDryCleanPrice;
    private String nameEn;
    private String nameCn;
    private int orderItemId;
    private int subCatId;
    /**
     * Each flag decides whether the matching boolean-argument getter returns the discounted or the
     * base price, and any flag set makes isSale true.
     */
    private boolean haveDiscountDryCleanPrice, haveDiscountWashIronPrice, haveDiscountIronPrice;
    private String imageUrl, createdOn;
    private boolean disabled;
    private ItemCategory mCategory;
    /**
     * Package-private and independent of the JSON. Its value comes only from setIsLast or from
     * same-package code.
     */
    boolean mIsLast;

    /**
     * getInt, getDouble, getString and getBoolean throw JSONException when a present, non-null
     * value cannot be read as the requested type, and the whole construction fails.
     */
    public OrderItem(JSONObject json) throws JSONException {
        // Without a non-null sub_category, mCategory stays null, so callers of getCategory must
        // handle null.
        if (json.has("sub_category") && !json.isNull("sub_category")) {
            mCategory = new ItemCategory(json.getJSONObject("sub_category"));
        }
        if (json.has("id") && !json.isNull("id")) {
            orderItemId = json.getInt("id");
        }
        if (json.has("sub_category_id") && !json.isNull("sub_category_id")) {
            subCatId = json.getInt("sub_category_id");
        }
        if (json.has("name_en") && !json.isNull("name_en")) {
            nameEn = json.getString("name_en");
        }
        // The JSON key is name_ch, although the field is nameCn.
        if (json.has("name_ch") && !json.isNull("name_ch")) {
            nameCn = json.getString("name_ch");
        }
        // A price missing from the JSON stays 0.0 and is then returned as a real price by the
        // getters.
        if (json.has("wash_iron_price") && !json.isNull("wash_iron_price")) {
            washIronPrice = json.getDouble("wash_iron_price");
        }
        if (json.has("dry_clean_price") && !json.isNull("dry_clean_price")) {
            dryCleanPrice = json.getDouble("dry_clean_price");
        }
        if (json.has("iron_price") && !json.isNull("iron_price")) {
            ironPrice = json.getDouble("iron_price");
        }
        if (json.has("discount_wash_iron_price") && !json.isNull("discount_wash_iron_price")) {
            discountWashironPrice = json.getDouble("discount_wash_iron_price");
        }
        if (json.has("discount_dry_clean_price") && !json.isNull("discount_dry_clean_price")) {
            discountDryCleanPrice = json.getDouble("discount_dry_clean_price");
        }
        if (json.has("discount_iron_price") && !json.isNull("discount_iron_price")) {
            discountIronPrice = json.getDouble("discount_iron_price");
        }
        // A missing flag stays false, so the matching boolean-argument getter falls back to the
        // base price even when a discount price was supplied.
        if (json.has("have_discount_dry_clean_price") && !json.isNull("have_discount_dry_clean_price")) {
            haveDiscountDryCleanPrice = json.getBoolean("have_discount_dry_clean_price");
        }
        if (json.has("have_discount_wash_iron_price") && !json.isNull("have_discount_wash_iron_price")) {
            haveDiscountWashIronPrice = json.getBoolean("have_discount_wash_iron_price");
        }
        if (json.has("have_discount_iron_price") && !json.isNull("have_discount_iron_price")) {
            haveDiscountIronPrice = json.getBoolean("have_discount_iron_price");
        }
        if (json.has("image_url") && !json.isNull("image_url")) {
            imageUrl = json.getString("image_url");
        }
        if (json.has("created_on") && !json.isNull("created_on")) {
            createdOn = json.getString("created_on");
        }
        if (json.has("disabled") && !json.isNull("disabled")) {
            disabled = json.getBoolean("disabled");
        }
    }

    /**
     * True when at least one of the three discount flags is set. It does not compare the
     * discounted prices with the base prices.
     */
    public boolean isSale() {
        return haveDiscountDryCleanPrice || haveDiscountWashIronPrice || haveDiscountIronPrice;
    }

    public ItemCategory getCategory() {
        return mCategory;
    }

    public boolean isLast() {
        return mIsLast;
    }

    public void setIsLast(boolean isLast) {
        mIsLast = isLast;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isHaveDiscountDryCleanPrice() {
        return haveDiscountDryCleanPrice;
    }

    public void setHaveDiscountDryCleanPrice(boolean haveDiscountDryCleanPrice) {
        this.haveDiscountDryCleanPrice = haveDiscountDryCleanPrice;
    }

    public boolean isHaveDiscountIronPrice() {
        return haveDiscountIronPrice;
    }

    public void setHaveDiscountIronPrice(boolean haveDiscountIronPrice) {
        this.haveDiscountIronPrice = haveDiscountIronPrice;
    }

    public boolean isHaveDiscountWashIronPrice() {
        return haveDiscountWashIronPrice;
    }

    public void setHaveDiscountWashIronPrice(boolean haveDiscountWashIronPrice) {
        this.haveDiscountWashIronPrice = haveDiscountWashIronPrice;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getNameCn() {
        return nameCn;
    }

    public void setNameCn(String nameCn) {
        this.nameCn = nameCn;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public int getOrderItemId() {
        return orderItemId;
    }

    public void setOrderItemId(int orderItemId) {
        this.orderItemId = orderItemId;
    }

    public int getSubCatId() {
        return subCatId;
    }

    public void setSubCatId(int subCatId) {
        this.subCatId = subCatId;
    }

    /**
     * Changing a discount price here affects the boolean-argument getters only while the matching
     * flag is true.
     */
    public double getDiscountDryCleanPrice() {
        return discountDryCleanPrice;
    }

    public void setDiscountDryCleanPrice(double discountDryCleanPrice) {
        this.discountDryCleanPrice = discountDryCleanPrice;
    }

    public double getDiscountIronPrice() {
        return discountIronPrice;
    }

    public void setDiscountIronPrice(double discountIronPrice) {
        this.discountIronPrice = discountIronPrice;
    }

    public double getDiscountWashironPrice() {
        return discountWashironPrice;
    }

    public void setDiscountWashironPrice(double discountWashironPrice) {
        this.discountWashironPrice = discountWashironPrice;
    }

    public double getDryCleanPrice() {
        return dryCleanPrice;
    }

    public void setDryCleanPrice(double dryCleanPrice) {
        this.dryCleanPrice = dryCleanPrice;
    }

    public double getIronPrice() {
        return ironPrice;
    }

    public void setIronPrice(double ironPrice) {
        this.ironPrice = ironPrice;
    }

    public double getWashIronPrice() {
        return washIronPrice;
    }

    public void setWashIronPrice(double washIronPrice) {
        this.washIronPrice = washIronPrice;
    }

    /**
     * Picks the discounted price when its flag is set and doubles it when tag is true. With base
     * 10, discount 8 and the flag set, tag true gives 16. With the flag clear and tag false, it
     * gives 10.
     */
    public double getDryCleanPrice(boolean tag) {
        return (haveDiscountDryCleanPrice ? discountDryCleanPrice : dryCleanPrice) * (tag ? 2 : 1);
    }

    /**
     * Same rule for ironing. With base 5, discount 4 and the flag clear, tag true gives 10.
     */
    public double getIronPrice(boolean tag) {
        return (haveDiscountIronPrice ? discountIronPrice : ironPrice) * (tag ? 2 : 1);
    }

    /**
     * Same rule using discountWashironPrice. With the flag set, discount 6 and tag false, the
     * result is 6.
     */
    public double getWashIronPrice(boolean tag) {
        return (haveDiscountWashIronPrice ? discountWashironPrice : washIronPrice) * (tag ? 2 : 1);
    }

}
