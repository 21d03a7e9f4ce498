/*
 * Represents a category parsed from JSON and groups order items under it. Two categories count as
 * equal when their ids match, and get builds the grouped list from an item array.
 */
package classes;

import com.zennorix.mobileprinter.Utils.JavaOp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemCategory implements Serializable {


    public final int mId;
    public final String mName;
    public final String mUrlImage;
    public final List<OrderItem> mItems = new LinkedList<>();


    /**
     * All three keys are required: getInt and getString throw JSONException when one of them is
     * missing.
     */
    public ItemCategory(JSONObject item) throws JSONException {


        this.mId = item.getInt("id");
        this.mName = item.getString("name_en");
        this.mUrlImage =item.getString("image_url");

    }

    @Override
    public boolean equals(Object o) {
        if (JavaOp.ifNullThenLog(o))
            return false;
        if (!(o instanceof ItemCategory))
            return false;

        ItemCategory other = (ItemCategory) o;
        if (other.mId != mId)
            return false;

        return true;
    }

    /**
     * Returns the categories in order of first appearance, each listing its items in array order,
     * so items [A(cat 1), B(cat 2), C(cat 1)] give [cat 1: A, C; cat 2: B]. The items are appended
     * to mItems of the category objects themselves, so those objects are changed.
     */
    public static List<ItemCategory> get(OrderItem[] items) {
        List<ItemCategory> categories = new ArrayList<>();
        if (JavaOp.ifArrayNullOrEmptyThenLog(items))
            return categories;

        // Group the items by category, reusing an already listed equal category
        for (OrderItem i : items) {
            int index = categories.indexOf(i.getCategory());

            ItemCategory c;

            if (index == -1) {
                c = i.getCategory();
                categories.add(c);
            } else {
                c = categories.get(index);
            }

            c.mItems.add(i);
        }

        return categories;
    }
}
