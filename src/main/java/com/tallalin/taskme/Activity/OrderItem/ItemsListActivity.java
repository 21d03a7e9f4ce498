/*
 * Loads a promotion banner and a list of order items from a REST API, shows the items grouped
 * under category headers in a RecyclerView with a search box, and returns the tapped item to the
 * caller as the activity result. onCreate calls loadData, which shows a progress dialog and sends
 * the promotion request with a bearer token read from the default shared preferences. onRESTResult
 * handles that response, then sends the items request with the same header list, and the items
 * response builds an ItemAdapter. The dialog stays up across both requests and is closed on the
 * items result or on any failure. Each keystroke in the search field refilters the adapter.
 */
package com.tallalin.taskme.Activity.OrderItem;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.daldeto.httpService.RestManagerFactory;
import app.daldeto.httpService.listeners.OnHttpEventListener;
import app.daldeto.httpService.listeners.OnRESTResultCallback;
import app.daldeto.httpService.model.HttpConnection;
import app.daldeto.httpService.services.RestManager;

import classes.ItemCategory;
import classes.OrderItem;
import classes.Promotion;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zennorix.mobileprinter.Utils.AndroidOp;
import com.zennorix.mobileprinter.Utils.DateTimeOp;
import com.zennorix.mobileprinter.Utils.JavaOp;
import com.zennorix.mobileprinter.Utils.LogCustom;
import com.zennorix.mobileprinter.Utils.StringOp;
import com.tallalin.taskme.Constants;
import com.tallalin.taskme.R;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own REST result callback and HTTP event listener, so both requests report back to
 * onRESTResult, told apart by the request code.
 */
public class ItemsListActivity extends AppCompatActivity
        implements OnRESTResultCallback, OnHttpEventListener {

    /**
     * Request codes passed to sendRequestWithReturn and handed back as the code argument of
     * onRESTResult; the promotion request is sent first, and only its successful response triggers
     * the items request.
     */
    final static int RETURN_CODE_GET_PROMOTION = 0;
    final static int RETURN_CODE_GET_ITEMS = 1;

    final String PREFS_NAME = "MyPrefsFile";

    ItemAdapter mItemAdapter;
    /**
     * Day and month only, with no year, used for the promotion end date in the banner message.
     */
    final static String TIME_FORMAT = "dd/MM";

    /**
     * Headers shared by both requests: loadData adds the bearer entry, and the items request
     * reuses this same list, so loadData must fill it before any response is handled.
     */
    final List<Pair<String, String>> header = new ArrayList<>();

    /**
     * Created and shown by loadData, kept open through both requests, and closed on the items
     * result or on any failure path.
     */
    ProgressDialog mProgressDialog;

    RecyclerView mRecyclerView;

    /**
     * Created in loadData and used again in onRESTResult to send the second request, so loadData
     * must run before any response arrives.
     */
    RestManager restManager;

    @Override
    public void onRESTResult(int code, int httpStatus, String res) {
        // An empty body or a non-success status ends the whole chain, so a failed promotion
        // request also leaves the item list unloaded.
        if (JavaOp.ifNullOrEmptyThenLog(res)
                || JavaOp.ifTrueThenLog(httpStatus != Constants.STATUS_RESPONSE_SUCCESS, " code != 200")) {
            Toast.makeText(this, R.string.msgFailedToRetrieveItemsList, Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }

        switch (code) {
            case RETURN_CODE_GET_PROMOTION:
                setPromotion(res);

                // http get items
                HttpConnection httpConnection = new HttpConnection("https://api-host.example/api/items", 1, (String) null, this);
                // Reuses the header list that already holds the Authorization entry added by
                // loadData.
                httpConnection.setHeaders(header);
                try {
                    restManager.sendRequestWithReturn(RETURN_CODE_GET_ITEMS,
                            httpConnection);
                    // Returning here keeps the dialog open until the items response arrives; if
                    // sending throws, control falls through to the shared error path below.
                    return;
                } catch (Throwable throwable) {
                    LogCustom.e(throwable);
                }
                break;
            case RETURN_CODE_GET_ITEMS:
                // Closed before setItems, so the dialog goes away even when the items body fails
                // to parse.
                dismissProgressDialog();

                setItems(res);
                return;
            default:
                break;
        }

        // Reached when the items request cannot be sent or an unknown request code comes back.
        LogCustom.e("Wrong path.");
        Toast.makeText(this, R.string.msgFailedToRetrieveItemsList, Toast.LENGTH_SHORT).show();
        dismissProgressDialog();
    }

    @Override
    public void onRequestInit() {

    }

    @Override
    public void onRequestFinish() {

    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.items_list_activity, menu);

        // The search item uses a custom action view, a RelativeLayout that holds the EditText, and
        // not a plain icon.
        final MenuItem menuItem = menu.findItem(R.id.menuItemSearch);
        final RelativeLayout relativeLayout = (RelativeLayout) MenuItemCompat.getActionView(menuItem);
        final EditText editTextSearch = (EditText) relativeLayout.findViewById(R.id.searchEditText);
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Filtering runs on every keystroke; until the items response has built an
                // adapter, typed text is ignored.
                if (mItemAdapter != null)
                    mItemAdapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Consumed here because the search text is handled by the watcher set in
            // onCreateOptionsMenu, not by the click.
            case R.id.menuItemSearch:

                return true;

            // The up arrow enabled in onCreate arrives with this id and is handled like the back
            // button.
            case android.R.id.home:
                onBackPressed();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Parses the promotion body with Jackson, then either hides the promotion layout or fills its
     * message; it never sets the layout visible, so when the message is filled the layout keeps
     * the visibility it already had.
     */
    void setPromotion(String string) {
        final ObjectMapper objectMapper = new ObjectMapper();

        final LinearLayout linearLayoutMessagePromotion =
                (LinearLayout) findViewById(R.id.mLayoutPromotion);

        final Promotion promotion;
        try {
            promotion = objectMapper.readValue(string, Promotion.class);
        } catch (Throwable throwable) {
            LogCustom.e(throwable);

            linearLayoutMessagePromotion.setVisibility(View.GONE);
            return;
        }

        // A disabled promotion is hidden the same way as a body that fails to parse.
        if (!promotion.isEnabled()) {
            linearLayoutMessagePromotion.setVisibility(View.GONE);
            return;
        }

        final Date dateTimeStart = promotion.getDateTimeStart();
        final Date dateTimeEnd = promotion.getDateTimeEnd();
        // Hidden when either date is null, when the start day is still ahead, or when the end day
        // has already passed.
        if (JavaOp.ifNullThenLog(dateTimeStart, dateTimeEnd)
                || DateTimeOp.isFutureDay(dateTimeStart)
                || DateTimeOp.isPastDay(dateTimeEnd)) {
            // No message.
            linearLayoutMessagePromotion.setVisibility(View.GONE);
            return;
        }

        final TextView textViewPromotionMessage =
                (TextView) findViewById(R.id.mTextViewPromotion);
        // Only the end date appears in the message, formatted with TIME_FORMAT; the message
        // resource receives the promotion title and that date as its two arguments.
        final String textEndDate = DateTimeOp.getString(TIME_FORMAT, dateTimeEnd, null);
        final String message = StringOp.formatGiveEmptyStringIfNull(this, R.string.msgPromotionValidation,
                promotion.getTitle(), textEndDate);
        textViewPromotionMessage.setText(message);
    }

    /**
     * Turns the items body, a JSON array of objects, into OrderItem instances in array order and
     * installs a new adapter; any parse error is logged and returns early, leaving no adapter, so
     * the list stays empty and search does nothing.
     */
    void setItems(String string) {
        final OrderItem[] items;
        try {
            final JSONArray jsonArray = new JSONArray(string);
            items = new OrderItem[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                items[i] = new OrderItem(jsonObject);
            }
        } catch (Throwable throwable) {
            LogCustom.e(throwable);
            return;
        }

        // A fresh adapter replaces any earlier one; its constructor groups the items by category
        // and builds the display list.
        mItemAdapter = new ItemAdapter(items);
        mRecyclerView.setAdapter(mItemAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_list);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#194e90")));
        actionBar.setHomeButtonEnabled(true);
        // Shows the up arrow; its clicks reach onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Runs only after the views exist, because the response handlers write into mRecyclerView
        // and the promotion layout.
        loadData();
    }

    /**
     * Does nothing when the dialog was never created or is no longer showing, so every failure
     * path can call it without its own checks.
     */
    void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    void loadData() {
        // Passes this activity as both the result callback and the HTTP event listener.
        restManager = RestManagerFactory.createRestManagerWithHttpEventListener(this, this);

        final SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        // Token saved in the default shared preferences under access_token, falling back to an
        // empty string; it goes into the bearer header below.
        final String accessToken = sharedPreferences.getString("access_token", "");

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.progressingMsgLoadingList));
        mProgressDialog.show();

        // http get promotion
        try {
            HttpConnection httpConnection = new HttpConnection("https://api-host.example/api/promotions/enabled",
                    1, (String) null, this);
            header.add(Pair.create("Authorization", "Bearer " + accessToken));
            httpConnection.setHeaders(header);
            restManager.sendRequestWithReturn(RETURN_CODE_GET_PROMOTION,
                    httpConnection);
        } catch (Throwable throwable) {
            // A failure to send the first request closes the screen, whereas failed responses in
            // onRESTResult only show a toast and leave it open.
            LogCustom.e(throwable);

            dismissProgressDialog();

            Toast.makeText(this, R.string.msgUnableToLoadItemsList, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Keeps two sequences: mHeadersAndItems, the full list of category headers each followed by
     * its enabled items, built once in the constructor, and dataDisplayed, the part the
     * RecyclerView shows, rebuilt by every search. Every adapter position indexes into
     * dataDisplayed.
     */
    class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        final static int VIEW_TYPE_HEADER = 0;
        final static int VIEW_TYPE_ITEM = 1;

        Object[] mHeadersAndItems;

        /**
         * Raw list that mixes ItemCategory headers and OrderItem rows in display order.
         */
        ArrayList dataDisplayed = new ArrayList();
        /**
         * Last search text, lower-cased; it stays null until the first call to createDisplayData
         * with a non-null text.
         */
        protected String filteredText;

        public ItemAdapter(OrderItem[] orderItems) {
            // With null input mHeadersAndItems stays null and dataDisplayed stays empty, so the
            // list shows nothing.
            if (JavaOp.ifNullThenLog(orderItems)) {
                return;
            }
            final List<ItemCategory> itemCategories = ItemCategory.get(orderItems);
            // Sized for every item plus one header per category, e.g. 10 items in 3 categories
            // gives 13 slots. Null and disabled items are skipped, and the array is then cut to
            // the slots filled.
            mHeadersAndItems = new Object[orderItems.length + itemCategories.size()];

            int nIndex = 0;
            for (ItemCategory itemCategory : itemCategories) {
                // The header is written before its items, and nIndex then points at the next free
                // slot.
                mHeadersAndItems[nIndex++] = itemCategory;

                for (OrderItem orderItem : itemCategory.mItems) {
                    if (JavaOp.ifNullThenLog(orderItem) || orderItem.isDisabled()) {
                        continue;
                    }

                    mHeadersAndItems[nIndex++] = orderItem;
                }
                // A category left with no item gives its slot to the next one.
                if (mHeadersAndItems[nIndex - 1] == itemCategory) {
                    nIndex--;
                }
            }
            mHeadersAndItems = Arrays.copyOf(mHeadersAndItems, nIndex);

            // Copies the full sequence into dataDisplayed; filteredText is still null here, so no
            // filter is applied and the whole list is shown.
            newDisplayData();
        }

        /**
         * Rebuilds dataDisplayed and then redraws the whole list, since a search can add or remove
         * rows at any position.
         */
        public void filter(String s) {
            createDisplayData(s);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Headers get their own layout, and any other view type gets the item layout.
            final int idLayout;
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    idLayout = R.layout.view_item_header;
                    break;

                default:
                    idLayout = R.layout.view_item2;
                    break;
            }

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(idLayout, parent, false);

            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    return new ViewHolderHeader(view);

                case VIEW_TYPE_ITEM:
                    // Reads the position when the click happens and looks it up in dataDisplayed,
                    // so the right item is picked under whatever filter is active.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final int nPosition = mRecyclerView.getChildAdapterPosition(view);
                            final OrderItem objectClicked = (OrderItem)dataDisplayed.get(nPosition);
                            if (JavaOp.ifNullThenLog(objectClicked)) {
                                return;
                            }

                            // The tapped item goes back to the caller under the extra key item,
                            // and the screen closes.
                            setResult(RESULT_OK, new Intent().putExtra("item", objectClicked));
                            finish();
                        }
                    });
                    return new ViewHolderItem(view);

                default:
                    LogCustom.e("invalid viewType");
                    // getItemViewType returns -1 only when dataDisplayed is null or empty, and
                    // then getItemCount is 0, so no row asks for a holder of that type.
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The casts below rely on getItemViewType having classified the object found at this
            // position.
            final int viewType = getItemViewType(position);

            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    setHeader((ItemCategory)dataDisplayed.get(position), (ViewHolderHeader) holder);
                    return;

                case VIEW_TYPE_ITEM:
                    setItem((OrderItem)dataDisplayed.get(position), (ViewHolderItem) holder);
                    return;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (JavaOp.ifNullOrEmptyThenLog(dataDisplayed)) {
                return -1;
            }

            final Object object = dataDisplayed.get(position);
            if (object instanceof ItemCategory) {
                return VIEW_TYPE_HEADER;
            }
            // Anything that is not a category is treated as an item row.
            return VIEW_TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            return dataDisplayed == null ? 0 : dataDisplayed.size();
        }

        /**
         * Header row: the category image and the category name.
         */
        class ViewHolderHeader extends RecyclerView.ViewHolder {
            public ImageView mImageView;
            public TextView mTextView;

            public ViewHolderHeader(View view) {
                super(view);
                mImageView = (ImageView) view.findViewById(R.id.mImageView);
                mTextView = (TextView) view.findViewById(R.id.mTextView);
            }
        }

        /**
         * Item row: the name, a sale badge, a regular and a discount price for each of three
         * services, and a divider.
         */
        class ViewHolderItem extends RecyclerView.ViewHolder {
            public ImageView mImageViewSale;
            public TextView mTextViewItem;

            public TextView mTextViewDiscountPriceWashAndIron;
            public TextView mTextViewDiscountPriceDryAndIron;
            public TextView mTextViewDiscountPriceIron;

            public TextView mTextViewPriceWashAndIron;
            public TextView mTextViewPriceDryAndIron;
            public TextView mTextViewPriceIron;

            public View mViewDivider;

            public ViewHolderItem(View view) {
                super(view);
                mImageViewSale = (ImageView) view.findViewById(R.id.mImageViewSale);
                mTextViewItem = (TextView) view.findViewById(R.id.mTextViewItem);

                mTextViewDiscountPriceWashAndIron = (TextView) view.findViewById(R.id.mTextViewDiscountPriceWashAndIron);
                mTextViewDiscountPriceDryAndIron = (TextView) view.findViewById(R.id.mTextViewDiscountPriceDryAndIron);
                mTextViewDiscountPriceIron = (TextView) view.findViewById(R.id.mTextViewDiscountPriceIron);

                mTextViewPriceWashAndIron = (TextView) view.findViewById(R.id.mTextViewPriceWashAndIron);
                mTextViewPriceDryAndIron = (TextView) view.findViewById(R.id.mTextViewPriceDryAndIron);
                mTextViewPriceIron = (TextView) view.findViewById(R.id.mTextViewPriceIron);

                mViewDivider = view.findViewById(R.id.divider);
            }
        }

        /**
         * Rebuilds dataDisplayed for a search. Every category is kept at first, and an item is
         * kept when its English name contains the text, ignoring case. A cleanup pass then drops
         * categories left with no item and marks each group's last item so its divider is hidden.
         * A null text leaves the list untouched, and an empty text restores the full list.
         */
        protected void createDisplayData(String filterText) {
            if (filterText == null) {
                return;
            }

            if (mHeadersAndItems == null) {
                LogCustom.e("Null mHeadersAndItems");
                return;
            }

            // The text is lower-cased once and matched against lower-cased names, so SHIRT and
            // shirt give the same result; it is also saved for newDisplayData.
            filterText = filterText.toLowerCase();
            filteredText = filterText;

            if (JavaOp.ifNullThenLog(dataDisplayed)) {
                return;
            }

            dataDisplayed.clear();
            // Marks left by an earlier search are cleared first.
            for (Object object : mHeadersAndItems) {
                if (object instanceof OrderItem) {
                    ((OrderItem) object).setIsLast(false);
                }
            }
            // An empty search shows everything with every isLast mark cleared, so each item row
            // shows its divider.
            if (filterText.length() == 0) {
                Collections.addAll(dataDisplayed, mHeadersAndItems);
                return;
            }

            for (Object object : mHeadersAndItems) {
                if (object == null) {
                    continue;
                }

                // Categories are kept here even if none of their items match; empty ones are
                // removed by the pass below.
                if (object instanceof ItemCategory) {
                    dataDisplayed.add(object);
                    continue;
                }

                final String name = ((OrderItem) object).getNameEn();
                if (name != null && name.toLowerCase().contains(filterText)) {
                    dataDisplayed.add(object);
                }
            }

            if (dataDisplayed.isEmpty()) {
                return;
            }

            // Checks each entry against the one after it. For example, with [A, a1, B, C, c1]
            // where only a1 and c1 match: a1 is followed by category B and is marked last; B is
            // followed by C, so B is removed and the same index is checked again; C is followed by
            // c1 and is kept; c1 is the final entry and is marked last, giving [A, a1, C, c1].
            int i = 0;
            while (true) {
                final Object object = dataDisplayed.get(i);
                if (object == null) {
                    ++i;
                    LogCustom.i("z");
                    continue;
                }

                // A category at the very end has no items after it and is removed; the loop ends
                // here in both cases.
                if (i == dataDisplayed.size() - 1) {
                    // last element
                    if (object instanceof ItemCategory) {
                        dataDisplayed.remove(i);
                    } else {
                        ((OrderItem) object).setIsLast(true);
                    }
                    LogCustom.i("oi");
                    break;
                } else {
                    final Object objectNext = dataDisplayed.get(i + 1);
                    LogCustom.i(objectNext.getClass(), "objectNext.getClass()");
                    if (objectNext != null && objectNext instanceof ItemCategory) {
                        LogCustom.i(object.getClass(), "object");
                        // header
                        if (object instanceof ItemCategory) {
                            LogCustom.i("remove category");
                            dataDisplayed.remove(i);
                            continue;
                        } else if (object instanceof OrderItem) {
                            ((OrderItem)object).setIsLast(true);
                            LogCustom.i("set last item");
                        }
                    }

                    ++i;
                }
            }
        }

        /**
         * Starts from the full sequence and then reapplies the saved search text, which on first
         * construction is null and leaves the full list in place.
         */
        protected void newDisplayData() {
            dataDisplayed = new ArrayList();
            Collections.addAll(dataDisplayed, mHeadersAndItems);

            filter(filteredText);
        }

        /**
         * Picasso loads the category image from mUrlImage in the background; the name is set right
         * away.
         */
        void setHeader(ItemCategory itemCategory, ViewHolderHeader viewHolderHeader) {
            if (JavaOp.ifNullThenLog(itemCategory, viewHolderHeader)) {
                return;
            }

            final ImageView imageView = viewHolderHeader.mImageView;
            Picasso.with(imageView.getContext()).load(Uri.parse(itemCategory.mUrlImage)).into(imageView);
            viewHolderHeader.mTextView.setText(itemCategory.mName);
        }

        /**
         * Fills one item row. The three price blocks follow one rule: a price of 0 shows the N/A
         * text with the discount hidden; otherwise the price is shown, and when a discount exists
         * the discount appears and the regular price is struck through in gray. Each branch sets
         * text, paint flags and colour explicitly because row views are recycled and may still
         * carry another item's state.
         */
        void setItem(OrderItem orderItem, ViewHolderItem viewHolderItem) {
            if (JavaOp.ifNullThenLog(orderItem, viewHolderItem)) {
                return;
            }

            if (orderItem.isDisabled()) {
                return;
            }

            // The sale badge is shown only for items on sale.
            AndroidOp.setVisibleOrGone(orderItem.isSale(), viewHolderItem.mImageViewSale);
            viewHolderItem.mTextViewItem.setText(orderItem.getNameEn());

            // setItem wash and iron price
            {
                // flag | STRIKE_THRU_TEXT_FLAG sets only the strike-through bit, and flag &
                // ~STRIKE_THRU_TEXT_FLAG clears only that bit, so any other paint flags the view
                // already had are kept.
                final int flag = viewHolderItem.mTextViewPriceWashAndIron.getPaintFlags();
                if (orderItem.getWashIronPrice() == 0) {
                    viewHolderItem.mTextViewPriceWashAndIron.setText(R.string.titleNA);
                    viewHolderItem.mTextViewPriceWashAndIron.setPaintFlags(flag & ~ Paint.STRIKE_THRU_TEXT_FLAG);
                    viewHolderItem.mTextViewPriceWashAndIron.setTextColor(Color.WHITE);

                    AndroidOp.setVisibleOrGone(false, viewHolderItem.mTextViewDiscountPriceWashAndIron);
                } else {
                    viewHolderItem.mTextViewPriceWashAndIron.setText(formatCurrency(orderItem.getWashIronPrice()));
                    AndroidOp.setVisibleOrGone(orderItem.isHaveDiscountWashIronPrice(), viewHolderItem.mTextViewDiscountPriceWashAndIron);

                    if (orderItem.isHaveDiscountWashIronPrice()) {
                        viewHolderItem.mTextViewDiscountPriceWashAndIron.setText(formatCurrency(orderItem.getDiscountWashironPrice()));
                        // Strike through.
                        viewHolderItem.mTextViewPriceWashAndIron.setPaintFlags(flag | Paint.STRIKE_THRU_TEXT_FLAG);
                        viewHolderItem.mTextViewPriceWashAndIron.setTextColor(Color.GRAY);
                    } else {
                        // Remove through.
                        viewHolderItem.mTextViewPriceWashAndIron.setPaintFlags(flag & ~ Paint.STRIKE_THRU_TEXT_FLAG);
                        viewHolderItem.mTextViewPriceWashAndIron.setTextColor(Color.WHITE);
                    }
                }
            }

            // setItem dry and iron price
            {
                // The dry-clean price and its discount fill the DryAndIron views.
                final int flag = viewHolderItem.mTextViewPriceDryAndIron.getPaintFlags();
                if (orderItem.getDryCleanPrice() == 0) {
                    viewHolderItem.mTextViewPriceDryAndIron.setText(R.string.titleNA);
                    viewHolderItem.mTextViewPriceDryAndIron.setPaintFlags(flag & ~ Paint.STRIKE_THRU_TEXT_FLAG);
                    viewHolderItem.mTextViewPriceDryAndIron.setTextColor(Color.WHITE);

                    AndroidOp.setVisibleOrGone(false, viewHolderItem.mTextViewDiscountPriceDryAndIron);
                } else {
                    viewHolderItem.mTextViewPriceDryAndIron.setText(formatCurrency(orderItem.getDryCleanPrice()));
                    AndroidOp.setVisibleOrGone(orderItem.isHaveDiscountDryCleanPrice(), viewHolderItem.mTextViewDiscountPriceDryAndIron);

                    if (orderItem.isHaveDiscountDryCleanPrice()) {
                        viewHolderItem.mTextViewDiscountPriceDryAndIron.setText(formatCurrency(orderItem.getDiscountDryCleanPrice()));
                        // Strike through
                        viewHolderItem.mTextViewPriceDryAndIron.setPaintFlags(flag | Paint.STRIKE_THRU_TEXT_FLAG);
                        viewHolderItem.mTextViewPriceDryAndIron.setTextColor(Color.GRAY);
                    } else {
                        // Remove through
                        viewHolderItem.mTextViewPriceDryAndIron.setPaintFlags(flag & ~ Paint.STRIKE_THRU_TEXT_FLAG);
                        viewHolderItem.mTextViewPriceDryAndIron.setTextColor(Color.WHITE);
                    }
                }
            }

            // setItem iron price
            {
                final int flag = viewHolderItem.mTextViewPriceIron.getPaintFlags();
                if (orderItem.getIronPrice() == 0) {
                    viewHolderItem.mTextViewPriceIron.setText(R.string.titleNA);
                    viewHolderItem.mTextViewPriceIron.setTextColor(Color.WHITE);

                    viewHolderItem.mTextViewPriceIron.setPaintFlags(flag & ~ Paint.STRIKE_THRU_TEXT_FLAG);

                    AndroidOp.setVisibleOrGone(false, viewHolderItem.mTextViewDiscountPriceIron);
                } else {
                    viewHolderItem.mTextViewPriceIron.setText(formatCurrency(orderItem.getIronPrice()));
                    AndroidOp.setVisibleOrGone(orderItem.isHaveDiscountIronPrice(), viewHolderItem.mTextViewDiscountPriceIron);

                    if (orderItem.isHaveDiscountIronPrice()) {
                        viewHolderItem.mTextViewDiscountPriceIron.setText(formatCurrency(orderItem.getDiscountIronPrice()));
                        // Strike through.
                        viewHolderItem.mTextViewPriceIron.setPaintFlags(flag | Paint.STRIKE_THRU_TEXT_FLAG);
                        viewHolderItem.mTextViewPriceIron.setTextColor(Color.GRAY);
                    } else {
                        // Remove through.
                        viewHolderItem.mTextViewPriceIron.setPaintFlags(flag & ~ Paint.STRIKE_THRU_TEXT_FLAG);
                        viewHolderItem.mTextViewPriceIron.setTextColor(Color.WHITE);
                    }
                }
            }

            // The divider is hidden under an item that createDisplayData marked as the last of its
            // group, so the next header follows without a line.
            AndroidOp.setVisibleOrGone(!orderItem.isLast(), viewHolderItem.mViewDivider);
        }

        /**
         * Formats with one decimal place, at least one integer digit and a $ prefix, so 12.34
         * gives $12.3 and 0.5 gives $0.5; the decimal separator follows the default locale.
         */
        String formatCurrency(double dValue) {
            final String MY_FORMAT = "$0.0";
            DecimalFormat decimalFormat = new DecimalFormat(MY_FORMAT);
            return decimalFormat.format(dValue);
        }
    }
}
