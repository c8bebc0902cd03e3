/*
 * Checks Helper.changeDateFormate in three cases: converting a date between two patterns, taking
 * only the day from a date-time, and returning the input unchanged when it does not parse.
 */
package in.shopview.rpsarcade.utilities;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The date conversions that offers, events and checkout show. */
public class HelperTest {

    @Test
    public void changesDateFormat() {
        assertEquals("17-12-2026", Helper.changeDateFormate("2026-12-17", "yyyy-MM-dd", "dd-MM-yyyy"));
        assertEquals("17", Helper.changeDateFormate("2026-12-17 15:15:54", "dd"));
        assertEquals("not a date", Helper.changeDateFormate("not a date", "yyyy-MM-dd", "dd"));
    }
}
