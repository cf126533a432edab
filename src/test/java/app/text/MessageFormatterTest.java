/*
 * Checks MessageFormatter's static text helpers. They turn marker pairs into spans, and format
 * byte sizes, durations, distances, attachment type names and timestamps. A Robolectric
 * application context supplies the string resources.
 */
package app.text;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageFormatterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void markdownMarkersStyleTheTextBetweenThemAndAreRemovedInBlackMode() {
        // With the flag true, pairs of *, ~ and - become bold, strikethrough and underline and the
        // markers are dropped; a*b*, whose first star follows a letter, is left as is, so only one
        // bold span exists.
        SpannableStringBuilder s = MessageFormatter.applyMarkdownStyles(context, "say *hi* ~no~ -u- a*b*", true);
        assertEquals("say hi no u a*b*", s.toString());
        StyleSpan[] bold = s.getSpans(0, s.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals("hi", s.subSequence(s.getSpanStart(bold[0]), s.getSpanEnd(bold[0])).toString());
        StrikethroughSpan[] strike = s.getSpans(0, s.length(), StrikethroughSpan.class);
        assertEquals("no", s.subSequence(s.getSpanStart(strike[0]), s.getSpanEnd(strike[0])).toString());
        assertEquals(1, s.getSpans(0, s.length(), UnderlineSpan.class).length);

        // With the flag false the markers stay in the text.
        SpannableStringBuilder kept = MessageFormatter.applyMarkdownStyles(context, "*hi*", false);
        assertEquals("*hi*", kept.toString());
        // A leading # styles the word up to the first space and keeps the # in the text.
        SpannableStringBuilder heading = MessageFormatter.applyMarkdownStyles(context, "#title rest", true);
        StyleSpan h = heading.getSpans(0, heading.length(), StyleSpan.class)[0];
        assertEquals("#title", heading.subSequence(heading.getSpanStart(h), heading.getSpanEnd(h)).toString());
    }

    @Test
    public void sizesDurationsAndDistances() {
        // 1024 stays in bytes while 2048 becomes 2 KB, so KB starts above 1024; 3 MB plus 5 bytes
        // rounds down to 3 MB.
        assertEquals("1024 B", MessageFormatter.formatBytes(1024));
        assertEquals("2 KB", MessageFormatter.formatBytes(2048));
        assertEquals("3 MB", MessageFormatter.formatBytes(3L * 1024 * 1024 + 5));
        // 90061000 ms is 1 day, 1 hour, 1 minute and 1 second; units that are zero are left out,
        // as the 5-minute case shows, and under one second gives an empty string.
        assertEquals("01 D   01 H   01 M   01 S", MessageFormatter.formatDuration(90061000L).toString());
        assertEquals("05 M   ", MessageFormatter.formatDuration(5 * 60000L).toString());
        assertEquals("", MessageFormatter.formatDuration(999L).toString());
        // 1000 m still shows in metres, while 1999 m shows as 1 km, so kilometres are whole
        // numbers rounded down.
        assertEquals("1000 m away", MessageFormatter.formatDistance(context, 1000f));
        assertEquals("1 km away", MessageFormatter.formatDistance(context, 1999f));
        // Code 2 is named Audio; an unknown code such as 9 gives an empty name.
        assertEquals("Audio", MessageFormatter.attachmentTypeName(2));
        assertEquals("", MessageFormatter.attachmentTypeName(9));
    }

    @Test
    public void timestampsAndSameDay() {
        long now = System.currentTimeMillis();
        assertTrue(MessageFormatter.isSameDay(now));
        // Three days back is never the same day.
        assertFalse(MessageFormatter.isSameDay(now - 3L * 24 * 3600 * 1000));
        assertEquals("just now", MessageFormatter.formatTimestamp(context, now - 1000, true));
        java.util.Calendar past = java.util.Calendar.getInstance();
        past.add(java.util.Calendar.YEAR, -2);
        String text = MessageFormatter.formatTimestamp(context, past.getTimeInMillis(), true);
        // A time two years back is formatted with its year at the end.
        assertTrue(text, text.endsWith(String.valueOf(past.get(java.util.Calendar.YEAR))));
    }
}
