/*
 * Pins down what JavaOp counts as null or empty. Null covers a null varargs array or any null
 * element among the arguments. Empty covers strings, other char sequences, collections and arrays
 * of any element type. The logging variants are expected to tag their log entry with the calling
 * method.
 */
package com.zennorix.mobileprinter.Utils;

import android.text.SpannableStringBuilder;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JavaOpTest {

    @Test
    public void nullChecksFlagAnyNullArgumentAndLogWhere() {
        assertTrue(JavaOp.ifNullThenLog("a", null));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // The newest log entry's tag starts with the caller's class, method and a colon, which
        // points the log at the call site.
        assertTrue(logs.get(logs.size() - 1).tag.startsWith("JavaOpTest.nullChecksFlagAnyNullArgumentAndLogWhere:"));
        // The cast makes the null the varargs array itself rather than a single null element; both
        // cases count as null.
        assertTrue(JavaOp.ifNullThenLog((Object[]) null));
        assertFalse(JavaOp.ifNullThenLog("", new Object()));
        assertTrue(JavaOp.isNull("a", null));
        // An empty byte array is not null, so isNull returns false even though the array has no
        // elements.
        assertFalse(JavaOp.isNull(new byte[0]));
    }

    @Test
    public void emptyMeansNoCharactersNoElementsOrALengthZeroArray() {
        assertTrue(JavaOp.ifNullOrEmptyThenLog("a", ""));
        assertTrue(JavaOp.ifNullOrEmptyThenLog(new Object(), new String[0]));
        assertTrue(JavaOp.ifNullOrEmptyThenLog(new ArrayList<String>()));
        // A single space and a one-element list are both non-empty, which shows that strings are
        // not trimmed before the check.
        assertFalse(JavaOp.ifNullOrEmptyThenLog(new Object(), Collections.singletonList("a"), " "));
        assertTrue(JavaOp.isNullOrEmpty(new SpannableStringBuilder()));
        assertTrue(JavaOp.isNullOrEmpty(new Pair[0]));
        assertFalse(JavaOp.isNullOrEmpty(new Pair[]{Pair.create("k", "v")}));
    }

    @Test
    public void arrayChecksTakeObjectAndPrimitiveArrays() {
        assertTrue(JavaOp.isArrayNullOrEmpty(null));
        assertTrue(JavaOp.isArrayNullOrEmpty(new byte[0]));
        assertFalse(JavaOp.isArrayNullOrEmpty(new byte[]{1}));
        assertTrue(JavaOp.ifArrayNullOrEmptyThenLog(new Object[0]));
        // An array holding one null element is still non-empty, because only its length is
        // checked.
        assertFalse(JavaOp.ifArrayNullOrEmptyThenLog(new Object[]{null}));
    }
}
