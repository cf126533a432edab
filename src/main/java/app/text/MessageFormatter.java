/*
 * Builds display text: styled spans for durations and inline markup, relative timestamps,
 * distances, byte sizes, random letter strings and attachment labels. The small-text and
 * rounded-tag helpers both go through appendWithSpans, and formatDuration chains them to write
 * each unit as a tag followed by a small label. applyMarkdownStyles works on its own builder in
 * one pass, collecting marker positions and then removing or colouring them from the end
 * backwards. All methods are static and share no state besides the sizeUnits array.
 */
package app.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Annotation;
import android.text.ParcelableSpan;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.welvivia.findmylove.R;

import app.billing.UiHelper;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class MessageFormatter {

	//Renders Small Text
	public static SpannableStringBuilder appendSmall(SpannableStringBuilder spanBuilder, String s) {
		// RelativeSizeSpan(.6F) draws the appended text at 60% of the surrounding size.
		appendWithSpans(spanBuilder, s, new RelativeSizeSpan(.6F));
		return spanBuilder;
	}

	//Render rounded-background text
	public static SpannableStringBuilder appendRoundedTag(SpannableStringBuilder spanBuilder, String s) {
		// An Annotation span only carries its key/value pair and draws nothing itself, so the
		// rounded look depends on code that reads the "rounded" value from the text.
		appendWithSpans(spanBuilder, s, new Annotation("key", "rounded"));
		return spanBuilder;
	}

	// Append a string to the end of a Spanned s TEXT
	// Applying a number of spans to the appended text potentially more then 1 but u must pass in the spans u want to use
	// -> these spans are inherited from parcelable
	public static SpannableStringBuilder appendWithSpans(SpannableStringBuilder spanBuilder, String s, ParcelableSpan... spans) {
		// The start offset is read before appending, so each span covers exactly the new
		// characters: appending "ab" to "xyz" spans 3 to 5. EXCLUSIVE_EXCLUSIVE keeps text
		// inserted later at either edge outside the span.
		int start = spanBuilder.toString().length();
		int end = start + s.length();
		spanBuilder.append(s);
		for (ParcelableSpan span : spans) {
			spanBuilder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanBuilder;
	}

	/**
	 * drawablePosition indexes the left, top, right, bottom array from getCompoundDrawables; null
	 * tints every drawable that is set. The TextView must still be reachable through the weak
	 * reference.
	 */
	public static void tintCompoundDrawables(WeakReference<TextView> textView, Integer drawablePosition, int color) {
		if (drawablePosition != null) {
			// Mutate comes before setting the filter, so drawables sharing the same constant
			// state keep their colour.
			textView.get().getCompoundDrawables()[drawablePosition].mutate();
			textView.get().getCompoundDrawables()[drawablePosition].setColorFilter(color, PorterDuff.Mode.SRC_IN);
		} else {
			for (Drawable d : textView.get().getCompoundDrawables()) {
				if (d != null) {
					d.mutate();
					d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
				}
			}
		}
	}

	public static String formatTimestamp(Context context, long timestamp, boolean asSingleTimestamp) {

		Calendar cal = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		now.setTimeInMillis(System.currentTimeMillis());
		boolean sameYear = now.get(Calendar.YEAR) == cal.get(Calendar.YEAR);
		boolean sameMonth = now.get(Calendar.MONTH) == cal.get(Calendar.MONTH);

		// Checks run from most to least recent and the first match wins: 10 seconds ago gives
		// "just now", earlier today gives a clock time such as 3:05 PM.
		long diff = System.currentTimeMillis() - timestamp;
		if (diff < 30 * DateUtils.SECOND_IN_MILLIS) return context.getString(R.string.just_now);
		if (now.get(Calendar.DATE) == cal.get(Calendar.DATE) && sameYear && sameMonth) {
			return ("" + DateFormat.format("h:mm aa", cal));
		}

		// yesterday, within the same month
		if (now.get(Calendar.DATE) - cal.get(Calendar.DATE) == 1 && sameYear && sameMonth) {
			// Yesterday is only recognised inside the same month; on the 1st, the last day of the
			// previous month falls through to the "d MMM" form. asSingleTimestamp drops the time
			// suffix.
			return asSingleTimestamp ? context.getString(R.string.yesterday) : context.getString(R.string.yesterday) + " " + DateFormat.format("h:mm aa", cal);
		}
		if (sameMonth && sameYear) {
			// Other days this month show weekday, day and month; earlier months this year show day
			// and month, and other years show month and year only.
			return ("" + DateFormat.format("EEE | d MMM", cal));
		}
		// else return the actual date
		else if (sameYear) {
			return ("" + DateFormat.format("d MMM", cal));
		} else {
			return DateFormat.format("MMM yyyy", cal).toString();
		}
	}

	/**
	 * Splits milliseconds into whole days, hours, minutes and seconds by division and remainder,
	 * dropping leftover milliseconds. For 90,061,000: 1 day leaves 3,661,000, 1 hour leaves
	 * 61,000, 1 minute leaves 1,000, giving 1 second.
	 */
	public static Spannable formatDuration(long HowMuchLeft) {
		long second = TimeUnit.SECONDS.toMillis(1); //1s
		long minute = TimeUnit.MINUTES.toMillis(1); //1m
		long hour = TimeUnit.HOURS.toMillis(1); //1h
		long day = TimeUnit.DAYS.toMillis(1); //1D

		int days = (int) (HowMuchLeft / day);
		HowMuchLeft = HowMuchLeft % day;
		int hours = (int) (HowMuchLeft / hour);
		HowMuchLeft = HowMuchLeft % hour;
		int minutes = (int) (HowMuchLeft / minute);
		HowMuchLeft = HowMuchLeft % minute;
		int seconds = (int) (HowMuchLeft / second);

		SpannableStringBuilder spanBuilder = new SpannableStringBuilder("");
		// Only nonzero units are appended, each as a rounded tag with UiHelper.twoDigits of the
		// count followed by a small unit letter; under one second yields an empty builder.
		if (days > 0) appendSmall(appendRoundedTag(spanBuilder, UiHelper.twoDigits(days)), " D   ");
		if (hours > 0) appendSmall(appendRoundedTag(spanBuilder, UiHelper.twoDigits(hours)), " H   ");
		if (minutes > 0) appendSmall(appendRoundedTag(spanBuilder, UiHelper.twoDigits(minutes)), " M   ");
		if (seconds > 0) appendSmall(appendRoundedTag(spanBuilder, UiHelper.twoDigits(seconds)), " S");

		return spanBuilder;
	}


	/**
	 * Reads year, month and day of month for both the given time and now through Time in the
	 * default time zone, and compares the three fields.
	 */
	public static boolean isSameDay(long dateInMillis) {
		Time time = new Time();

		time.set(dateInMillis);
		int thenYear = time.year;
		int thenMonth = time.month;
		int thenMonthDay = time.monthDay;

		time.set(System.currentTimeMillis());
		return (thenYear == time.year)
				&& (thenMonth == time.month)
				&& (thenMonthDay == time.monthDay);
	}

	public static String formatDistance(Context context, float distance) {
		// Truncates to whole metres; above 1000 the integer division truncates kilometres too, so
		// 1999 reads as 1 km while exactly 1000 stays in metres.
		int dst = (int) distance;
		if (dst > 1000) return context.getString(R.string.km_away, dst / 1000);
		else return context.getString(R.string.m_away, dst);
	}

	/**
	 * Scans once with an open flag and start index per marker. A marker opens only at the start or
	 * after a space and closes only at the end or before a space; the style covers the characters
	 * between the two markers. Unclosed markers get no span and stay in the text.
	 */
	public static SpannableStringBuilder applyMarkdownStyles(final Context context, final String original, boolean blackMode) {
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(original);
		ArrayList<Integer> matchPositions = new ArrayList<>();

		boolean isHeadingFollowedBySpace = false;
		int headingPos = 0;

		boolean isBold = false;
		int boldButtonsStartPos = 0;

		boolean isItalic = false;
		int italicButtonsStartPos = 0;

		boolean isStrikeThrough = false;
		int strikeThroughButtonsStartPos = 0;

		boolean isUnderlined = false;
		int underlineButtonsStartPos = 0;

		boolean isHighlighted = false;
		int HighlightStartPos = 0;

		boolean isSuperScripted = false;
		int superScriptStartPos = 0;

		boolean isSubScript = false;
		int SubScriptPos = 0;

		for (int i = 0; i < original.length(); i++) {
			// for #heading, bold up to the next space
			if (original.charAt(i) == '#') {
				// A '#' bolds from itself up to, not including, the next space; another '#' before
				// that space restarts the heading there.
				isHeadingFollowedBySpace = true;
				headingPos = i;
			} else if (isHeadingFollowedBySpace && original.charAt(i) == ' ') {
				StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
				spanBuilder.setSpan(boldSpan, headingPos, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				isHeadingFollowedBySpace = false;
			}

			// for *<bold>*
			else if (original.charAt(i) == '*') {
				// Bold, like the other markers below, changes its state only on a valid open or
				// close.
				if (isBold && (i == original.length() - 1 || original.charAt(i + 1) == ' ')) {
					matchPositions.add(boldButtonsStartPos);
					matchPositions.add(i);
					StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
					spanBuilder.setSpan(boldSpan, boldButtonsStartPos + 1, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					isBold = false;
				} else if (i == 0 || original.charAt(i - 1) == ' ') {
					isBold = true;
					boldButtonsStartPos = i;
				}
			}
			// for _<italic>_
			else if (original.charAt(i) == '_') {
				if (isItalic && (i == original.length() - 1 || original.charAt(i + 1) == ' ')) {
					matchPositions.add(italicButtonsStartPos);
					matchPositions.add(i);
					StyleSpan italicSpan = new StyleSpan(Typeface.ITALIC);
					spanBuilder.setSpan(italicSpan, italicButtonsStartPos + 1, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					isItalic = false;
				} else if (i == 0 || original.charAt(i - 1) == ' ') {
					italicButtonsStartPos = i;
					isItalic = true;
				}
			}
			// for ~<strikethrough>~
			else if (original.charAt(i) == '~') {
				if (isStrikeThrough && (i == original.length() - 1 || original.charAt(i + 1) == ' ')) {
					matchPositions.add(strikeThroughButtonsStartPos);
					matchPositions.add(i);
					StrikethroughSpan strikeThroughSpan = new StrikethroughSpan();
					spanBuilder.setSpan(strikeThroughSpan, strikeThroughButtonsStartPos + 1, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					isStrikeThrough = false;
				} else if (i == 0 || original.charAt(i - 1) == ' ') {
					strikeThroughButtonsStartPos = i;
					isStrikeThrough = true;
				}
			}
			// for -<underline>-
			else if (original.charAt(i) == '-') {
				if (isUnderlined && (i == original.length() - 1 || original.charAt(i + 1) == ' ')) {
					matchPositions.add(underlineButtonsStartPos);
					matchPositions.add(i);
					UnderlineSpan underlineSpan = new UnderlineSpan();
					spanBuilder.setSpan(underlineSpan, underlineButtonsStartPos + 1, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					isUnderlined = false;
				} else if (i == 0 || original.charAt(i - 1) == ' ') {
					underlineButtonsStartPos = i;
					isUnderlined = true;
				}
			}
			// for `<highlight>`
			else if (original.charAt(i) == '`') {
				if (isHighlighted && (i == original.length() - 1 || original.charAt(i + 1) == ' ')) {
					matchPositions.add(HighlightStartPos);
					matchPositions.add(i);
					BackgroundColorSpan highlightSpan = new BackgroundColorSpan(ContextCompat.getColor(context, R.color.monospace));
					spanBuilder.setSpan(highlightSpan, HighlightStartPos + 1, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					isHighlighted = false;
				} else if (i == 0 || original.charAt(i - 1) == ' ') {
					HighlightStartPos = i;
					isHighlighted = true;
				}
			}
			// for ^superscript^
			else if (original.charAt(i) == '^') {
				if (isSuperScripted && (i == original.length() - 1 || original.charAt(i + 1) == ' ')) {
					matchPositions.add(superScriptStartPos);
					matchPositions.add(i);
					// AbsoluteSizeSpan(30) sets a 30-pixel size for the raised text; the subscript
					// branch pairs the same size with SubscriptSpan.
					AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(30);
					spanBuilder.setSpan(absoluteSizeSpan, superScriptStartPos + 1, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					SuperscriptSpan superscriptSpan = new SuperscriptSpan();
					spanBuilder.setSpan(superscriptSpan, superScriptStartPos + 1, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					isSuperScripted = false;
				} else if (i == 0 || original.charAt(i - 1) == ' ') {
					superScriptStartPos = i;
					isSuperScripted = true;
				}
			}
			// for &subscript&
			else if (original.charAt(i) == '&') {
				if (isSubScript && (i == original.length() - 1 || original.charAt(i + 1) == ' ')) {
					matchPositions.add(SubScriptPos);
					matchPositions.add(i);
					AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(30);
					spanBuilder.setSpan(absoluteSizeSpan, SubScriptPos + 1, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					SubscriptSpan subscriptSpan = new SubscriptSpan();
					spanBuilder.setSpan(subscriptSpan, SubScriptPos + 1, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					isSubScript = false;
				} else if (i == 0 || original.charAt(i - 1) == ' ') {
					SubScriptPos = i;
					isSubScript = true;
				}
			}
		}

		// A heading never followed by a space runs to the end of the text.
		if (isHeadingFollowedBySpace) {
			StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
			spanBuilder.setSpan(boldSpan, headingPos, original.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Positions are recorded in pairs as each marker closes, so nesting puts them out of
		// order: "*x _y_ z*" records 3, 5, 0, 8, sorted to 0, 3, 5, 8. Heading '#' characters are
		// never recorded.
		Collections.sort(matchPositions, new Comparator() {
			@Override public int compare(Object o1, Object o2) {return ((Integer) o1).compareTo((Integer) o2);}
		});
		// Going from the highest position down means deleting a marker in black mode never shifts
		// offsets still to be handled; spans already set move with the text. Otherwise markers
		// stay and turn blue.
		for (int i = matchPositions.size() - 1; i >= 0; i--) {
			if (blackMode) spanBuilder.replace(matchPositions.get(i), matchPositions.get(i) + 1, "");
			else {
				ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLUE);
				spanBuilder.setSpan(fcs, matchPositions.get(i), matchPositions.get(i) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spanBuilder;
	}

	public static String[] sizeUnits = new String[]{"B", "KB", "MB", "GB"};
	/**
	 * Divides by 1024 while the value exceeds 1024, truncating each time, and picks the unit by
	 * the count of divisions: 5,000,000 becomes 4882, then 4, giving "4 MB"; exactly 1024 stays
	 * "1024 B".
	 */
	public static String formatBytes(long fileSize) {

		int unitIndex = 0;
		while (fileSize > 1024) {
			fileSize = fileSize / 1024;
			unitIndex++;
		}

		return fileSize + " " + sizeUnits[unitIndex];
	}

	static public String randomLetters() {
		// Builds 20 characters, each picked uniformly from the lowercase alphabet by a new
		// java.util.Random.
		char[] ALPHABET = "abcdefghijklmnopqrstuvwxyz".toCharArray();
		StringBuilder sb = new StringBuilder();
		Random random = new Random();
		for (int i = 0; i < 20; i++) {
			char c = ALPHABET[random.nextInt(ALPHABET.length)];
			sb.append(c);
		}
		return sb.toString();
	}

	public static String attachmentTypeName(int attachmentType) {
		String attachmentTypeName = "";

		// Codes other than 1 through 7 leave the label as the empty string.
		switch (attachmentType) {
			case 4:
				attachmentTypeName = "Location";
				break;
			case 1:
				attachmentTypeName = "Image";
				break;
			case 5:
				attachmentTypeName = "Gif";
				break;
			case 3:
				attachmentTypeName = "Video";
				break;
			case 6:
				attachmentTypeName = "File";
				break;
			case 2:
				attachmentTypeName = "Audio";
				break;
			case 7:
				attachmentTypeName = "Contact";
				break;
		}
		return attachmentTypeName;
	}
}
