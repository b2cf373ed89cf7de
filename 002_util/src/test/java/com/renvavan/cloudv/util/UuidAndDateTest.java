/*
 * Checks that generated UUIDs are DEFAULT_LEN lowercase hex characters and differ between calls,
 * and that day counts are whole, signed and cut off: 23 hours gives 0, 49 hours 2, reversed -2.
 */
package com.renvavan.cloudv.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import org.junit.jupiter.api.Test;

class UuidAndDateTest {

    @Test
    void uuidsAre32HexCharactersAndDistinct() {
        String first = UuidUtil.generateUUID();
        assertTrue(first.matches("[0-9a-f]{" + UuidUtil.DEFAULT_LEN + "}"), first);
        assertNotEquals(first, UuidUtil.generateUUID());
    }

    @Test
    void datesCountWholeDaysAndSeconds() {
        Date begin = new Date(0);
        assertEquals(0, DateUtil.daysBetween(begin, new Date(23 * 3600_000L)));
        assertEquals(2, DateUtil.daysBetween(begin, new Date(49 * 3600_000L)));
        assertEquals(-2, DateUtil.daysBetween(new Date(49 * 3600_000L), begin));
        // Allowed one second of drift because the two clocks are read at slightly different
        // moments.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(DateUtil.currentTimeSeconds() - now) <= 1);
    }
}
