/*
 * Tests that DateTimeParser.parse rolls hour 24 over to 00 on the next day, across a year end too,
 * and drops the seconds from HH:mm:ss times.
 */
package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateTimeParserTest {

    @Test
    public void hoursPastMidnightMoveToTheNextDay() {
        DateTimeParser parser = new DateTimeParser();
        parser.parse("2024-12-31", "24:30");
        assertEquals("2025-01-01", parser.getDate());
        assertEquals("00:30", parser.getTime());
        parser.parse("2024-05-10", "21:05:00");
        assertEquals("2024-05-10", parser.getDate());
        assertEquals("21:05", parser.getTime());
    }
}
