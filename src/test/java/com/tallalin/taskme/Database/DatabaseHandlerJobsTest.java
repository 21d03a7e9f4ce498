/*
 * Uses DatabaseHandlerJobs in Robolectric to check that the queued update table accepts new
 * entries after deleteAllData or reset and then holds exactly one, and that
 * checkStatusNeedScanOrManPower returns false for one status pair.
 */
package com.tallalin.taskme.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The table of queued updates after it is emptied or reset, and the scan rule check. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerJobsTest {

    /**
     * Each test gets its own handler on the Robolectric application context.
     */
    private final DatabaseHandlerJobs queue = new DatabaseHandlerJobs(RuntimeEnvironment.getApplication());

    @Test
    public void anEmptiedOrResetQueueTakesUpdatesAgain() throws Exception {
        // addOrder takes the order ids as a JSONArray and the update body as a JSONObject; an
        // empty data array is enough here.
        queue.addOrder(new JSONArray().put("103"), new JSONObject("{\"data\":[]}"));
        queue.deleteAllData();
        queue.addOrder(new JSONArray().put("104"), new JSONObject("{\"data\":[]}"));
        assertEquals(1, queue.getRecordsCount());

        queue.reset();
        queue.addOrder(new JSONArray().put("105"), new JSONObject("{\"data\":[]}"));
        assertEquals(1, queue.getRecordsCount());
    }

    @Test
    public void aStatusOtherThanAssignedNeedsNoScan() {
        assertFalse(queue.checkStatusNeedScanOrManPower(3, 4, true));
    }
}
