/*
 * Checks two screens that load their data from BackendStub after a worker logs in through
 * LogInThroughApp: the worker details screen and the item price list. Each test logs in, builds
 * the activity, then polls the main looper with idleUntil until the replies have filled the views.
 * The backend is stopped once, after all tests in the class.
 */
package com.tallalin.taskme.Activity;

import static com.tallalin.taskme.LogInThroughApp.idleUntil;
import static com.tallalin.taskme.fragment.WarehouseScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import classes.OrderItem;

import com.tallalin.taskme.Activity.OrderItem.ItemsListActivity;
import com.tallalin.taskme.LogInThroughApp;
import com.tallalin.taskme.R;
import com.tallalin.taskme.backend.BackendStub;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** A worker's details and the item price list, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WorkerAndItemsTest {

    @AfterClass
    public static void stopBackend() {
        BackendStub.stop();
    }

    @Test
    public void workerDetailsShowTheProfileAndTheOrderCounts() throws Exception {
        LogInThroughApp.driver();
        // The WorkerId extra selects which seeded worker the screen loads, here id 1.
        final WorkerDetailsActivity details = Robolectric.buildActivity(WorkerDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkerDetailsActivity.class).putExtra("WorkerId", "1")).setup().get();
        // The name text appearing shows the profile reply has been bound, so the other fields can
        // be read right after.
        idleUntil(() -> text(details, R.id.workerName).equals("Dan Driver"));

        assertEquals("+6591230001 driver@taskme.example", text(details, R.id.workerPhoneNum) + " " + text(details, R.id.workerEmail));
        // Of the driver's orders, 5 are past Acknowledged with them picking up; 8 are still open.
        assertEquals("5 8", text(details, R.id.completedOrder) + " " + text(details, R.id.currentOrder));
        final ImageView picture = (ImageView) details.findViewById(R.id.userProfileImage);
        // The picture arrives separately, so a second wait holds until the view has a
        // BitmapDrawable exactly 4 pixels wide.
        idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 4);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void theItemListShowsThePromotionAndThePricesAndReturnsTheTappedItem() throws Exception {
        LogInThroughApp.driver();
        // visible() makes the window visible so the RecyclerView lays out children that
        // getChildCount can see.
        final ItemsListActivity items = Robolectric.buildActivity(ItemsListActivity.class).setup().visible().get();
        final RecyclerView list = (RecyclerView) items.findViewById(R.id.mRecyclerView);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 5);

        // The expected end date is today plus five days, formatted as dd/MM.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 5);
        assertEquals("Dry cleaning week, valid until " + new SimpleDateFormat("dd/MM").format(end.getTime()),
                text(items, R.id.mTextViewPromotion));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.mTextViewItem);
            // Item rows contain mTextViewItem; any other row is a section header and is recorded
            // in brackets from its mTextView.
            rows.add(name != null ? name.getText().toString() : "[" + text(list.getChildAt(i), R.id.mTextView) + "]");
        }
        // The first four rows are two headers around Shirt and Blouse, so Blouse is the last item
        // of the first section.
        assertEquals("[[Shirts], Shirt, Blouse, [Household]]", rows.subList(0, 4).toString());
        // A discounted price is struck through beside its discount.
        TextView washIron = (TextView) list.getChildAt(1).findViewById(R.id.mTextViewPriceWashAndIron);
        assertEquals("$3.5 $3.0", washIron.getText() + " " + text(list.getChildAt(1), R.id.mTextViewDiscountPriceWashAndIron));
        assertTrue((washIron.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("$2.0", text(list.getChildAt(1), R.id.mTextViewPriceIron));

        // The disabled bed sheet is not offered.
        ((EditText) items.findViewById(R.id.searchEditText)).setText("SHEET");
        // SHEET leaves no rows at all, not even a header.
        idleUntil(() -> list.getChildCount() == 0);
        ((EditText) items.findViewById(R.id.searchEditText)).setText("CURT");
        // CURT leaves a header and Curtain at index 1; clicking that row must set RESULT_OK with
        // the item as the serializable extra "item".
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("Curtain", text(list.getChildAt(1), R.id.mTextViewItem));
        list.getChildAt(1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(items).getResultCode());
        assertEquals("Curtain", ((OrderItem) shadowOf(items).getResultIntent().getSerializableExtra("item")).getNameEn());
    }
}
