/*
 * Checks that ExtendedString.split, given a two-character separator, still returns the piece after
 * the last separator.
 */
package com.tallalin.taskme.RequestBuilderObject;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ExtendedStringTest {

    @Test
    public void aLongerSeparatorKeepsTheLastPiece() {
        assertEquals(Arrays.asList("a", "b"), ExtendedString.split("a--b", "--"));
    }
}
