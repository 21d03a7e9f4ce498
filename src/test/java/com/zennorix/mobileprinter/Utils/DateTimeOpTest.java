/*
 * Checks that DateTimeOp.getString converts a timestamp both ways between UTC and the default time
 * zone. The default zone is fixed at GMT+08:00 and the JVM's own default is restored afterwards.
 */
package com.zennorix.mobileprinter.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DateTimeOpTest {

    /**
     * This is captured when the test instance is created, before the test changes the default
     * zone, so tearDown can restore it for later tests in the same JVM.
     */
    final java.util.TimeZone mDefault = java.util.TimeZone.getDefault();

    @After
    public void tearDown() {
        java.util.TimeZone.setDefault(mDefault);
    }

    @Test
    public void convertsTextFromOneZoneToTheOther() {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+08:00"));
        String format = DateTimeOp.FORMAT_DATE_TIME_STANDARD;
        // Read as UTC, 12:00 plus 8 hours gives 20:00 local time. Read as local, 12:00 minus 8
        // hours gives 04:00 UTC, on the same day in both directions.
        assertEquals("2024-01-31T20:00:00", DateTimeOp.getString(format, format, "2024-01-31T12:00:00",
                DateTimeOp.TimeZone.UTC, DateTimeOp.TimeZone.LOCAL));
        assertEquals("2024-01-31T04:00:00", DateTimeOp.getString(format, format, "2024-01-31T12:00:00",
                DateTimeOp.TimeZone.LOCAL, DateTimeOp.TimeZone.UTC));
    }
}
