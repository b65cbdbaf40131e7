/*
 * Builds a month-search reply by filling a MediaDates struct and serialising it with G, then
 * parses it back. The tests check the count, the date keys, the alternating NORMAL/MARK types and
 * the display names. They also check a reply that is cut short after its first entry.
 */
package com.lib.cloud;

import static org.junit.Assert.assertEquals;

import com.basic.G;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CloudDateTypesTest {

    /** The month search reply as the cloud sends it: a count and "yyyy-mm-dd" dates. */
    private static byte[] monthReply(String... dates) {
        MediaDates reply = new MediaDates();
        reply.st_3_nItemCount = dates.length;
        for (int i = 0; i < dates.length; i++) {
            G.SetValue(reply.st_4_date[i].st_0_date, dates[i]);
            // Even entries are NORMAL and odd entries MARK, so entry 1 is MARK.
            reply.st_4_date[i].st_1_type = i % 2 == 0 ? SDateType.NORMAL : SDateType.MARK;
        }
        return G.ObjToBytes(reply);
    }

    @Test
    public void monthReplyGivesDayKeys() {
        MediaDates dates = new MediaDates();
        G.BytesToObj(dates, monthReply("2024-03-01", "2024-03-05"));
        assertEquals(2, dates.st_3_nItemCount);
        // getDate drops the dashes to give an eight-digit key, while toName returns the text as it
        // was sent.
        assertEquals("20240301", dates.st_4_date[0].getDate());
        assertEquals("20240305", dates.st_4_date[1].getDate());
        assertEquals(SDateType.MARK, dates.st_4_date[1].st_1_type);
        assertEquals("2024-03-05", dates.st_4_date[1].toName());
    }

    @Test
    public void cutReplyKeepsOnlyWhatArrived() {
        byte[] data = monthReply("2024-03-01", "2024-03-05");
        MediaDates dates = new MediaDates();
        // Count plus the first date (12 bytes of text, 4 of type); the second date is missing.
        G.BytesToObj(dates, Arrays.copyOf(data, 4 + 16));
        // The count stays as sent even though only one entry arrived; the entry that got no bytes
        // reads as an empty date.
        assertEquals(2, dates.st_3_nItemCount);
        assertEquals("20240301", dates.st_4_date[0].getDate());
        assertEquals("", dates.st_4_date[1].getDate());
    }
}
