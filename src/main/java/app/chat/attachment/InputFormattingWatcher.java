/*
 * Rebuilds lightweight markup styling in the chat input after every text change. Spans of the
 * seven handled types are first stripped from the whole text. A single scan then pairs marker
 * characters, styles the text between each pair and records where the markers sit, and the markers
 * are tinted afterwards. Once the styling is done, a link preview task is started on the text and
 * typing status is reported. No state survives between calls: all pairing state is held in locals,
 * so every keystroke recomputes the styling from scratch.
 */
package app.chat.attachment;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;

import androidx.core.content.ContextCompat;

import com.welvivia.findmylove.CustomViews.AroundChatInputSection;
import com.welvivia.findmylove.MainActivity;
import com.welvivia.findmylove.R;

import app.text.IntegerComparator;

import java.util.ArrayList;
import java.util.Collections;

public class InputFormattingWatcher implements TextWatcher {

    public final AroundChatInputSection inputSection;

    public InputFormattingWatcher(AroundChatInputSection inputSection) {

        this.inputSection = inputSection;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Runs on every change, before any span work.
        inputSection.setupInput();

        Context context = inputSection.getContext();

        // handle highlighting of text
        Spannable spn = inputSection.editText.getText();
        // Every span of these seven types is removed across the whole text, so styles from the
        // last pass cannot linger on text that no longer has markers. Spans of the same types
        // added by any other code are removed as well.
        StrikethroughSpan[] strikeSpans = spn.getSpans(0, spn.length(), StrikethroughSpan.class);
        for (int i = 0; i < strikeSpans.length; i++) {
            spn.removeSpan(strikeSpans[i]);
        }
        StyleSpan[] styleSpans = spn.getSpans(0, spn.length(), StyleSpan.class);
        for (int i = 0; i < styleSpans.length; i++) {
            spn.removeSpan(styleSpans[i]);
        }
        UnderlineSpan[] underlineSpans = spn.getSpans(0, spn.length(), UnderlineSpan.class);
        for (int i = 0; i < underlineSpans.length; i++) {
            spn.removeSpan(underlineSpans[i]);
        }
        BackgroundColorSpan[] backgroundSpans = spn.getSpans(0, spn.length(), BackgroundColorSpan.class);
        for (int i = 0; i < backgroundSpans.length; i++) {
            spn.removeSpan(backgroundSpans[i]);
        }
        SuperscriptSpan[] superscriptSpans = spn.getSpans(0, spn.length(), SuperscriptSpan.class);
        for (int i = 0; i < superscriptSpans.length; i++) {
            spn.removeSpan(superscriptSpans[i]);
        }
        SubscriptSpan[] subscriptSpans = spn.getSpans(0, spn.length(), SubscriptSpan.class);
        for (int i = 0; i < subscriptSpans.length; i++) {
            spn.removeSpan(subscriptSpans[i]);
        }
        ForegroundColorSpan[] foregroundSpans = spn.getSpans(0, spn.length(), ForegroundColorSpan.class);
        for (int i = 0; i < foregroundSpans.length; i++) {
            spn.removeSpan(foregroundSpans[i]);
        }

        // Holds the index of each opening and closing marker of a completed pair, two entries per
        // pair, so the marker characters can be recoloured after the scan.
        ArrayList<Integer> markerPositions = new ArrayList<Integer>();
        // Each flag is 1 while a marker of that kind is open, and the matching *_start holds its
        // index. The kinds are tracked independently, so pairs of different kinds may overlap.
        int bold = 0;
        int italic = 0;
        int strike = 0;
        int mono = 0;
        int sub = 0;
        int sup = 0;
        int underline = 0;
        int hash = 0;
        int bold_start = 0;
        int italic_start = 0;
        int strike_start = 0;
        int mono_start = 0;
        int sub_start = 0;
        int sup_start = 0;
        int underline_start = 0;
        int hash_start = 0;

        for (int i = 0; i < spn.length(); i++) {

            // A '#' opens a bold run that includes the '#' itself and ends at the next space. A
            // later '#' before that space moves the start instead. For "#tag rest", indices 0 to 3
            // are bolded.
            if (spn.charAt(i) == '#') {

                hash = 1;
                hash_start = i;
            }
            else if (hash == 1 && spn.charAt(i) == ' ') {

                spn.setSpan(new StyleSpan(Typeface.BOLD), hash_start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                hash = 0;
            }
            else if (spn.charAt(i) == '*') {
                // A marker closes an open pair when it is the last character or is followed by a
                // space. Otherwise it opens or reopens a pair when it is the first character or
                // follows a space. In "a *bold* b", the '*' at 2 opens and the '*' at 7 closes,
                // the span covers 3 to 7 ("bold"), and positions 2 and 7 are recorded. A new valid
                // opener while one is already open moves the start forward.
                if (bold == 1 && (i==spn.length()-1 || spn.charAt(i+1)==' ')) {

                    markerPositions.add(Integer.valueOf(bold_start));
                    markerPositions.add(Integer.valueOf(i));
                    // Starting at start+1 and ending exclusively at i keeps both marker characters
                    // out of the styled range.
                    spn.setSpan(new StyleSpan(Typeface.BOLD), bold_start+1, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bold = 0;
                    // The continue skips a stray '*'. Like the other markers, bold changes state
                    // only at a valid opener or closer.
                    continue;
                }
                else if (i==0 || spn.charAt(i-1)==' ') {

                    bold_start = i;
                    bold = 1;
                    continue;
                }
            }
            else if (spn.charAt(i) == '_') {

                // Same opener and closer rules as bold, with '_' as the marker.
                if (italic == 1 && (i==spn.length()-1 || spn.charAt(i+1)==' ')) {

                    markerPositions.add(Integer.valueOf(italic_start));
                    markerPositions.add(Integer.valueOf(i));
                    spn.setSpan(new StyleSpan(Typeface.ITALIC), italic_start+1, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    italic = 0;
                }
                else if (i==0 || spn.charAt(i-1)==' ') {

                    italic_start = i;
                    italic = 1;
                }

                // Like bold, italic and the markers below change state only at a valid opener or
                // closer, so a marker inside a word leaves later pairs alone.
            }
            else if (spn.charAt(i) == '~') {

                // '~' pairs get a strikethrough.
                if (strike == 1 && (i==spn.length()-1 || spn.charAt(i+1)==' ')) {

                    markerPositions.add(Integer.valueOf(strike_start));
                    markerPositions.add(Integer.valueOf(i));
                    spn.setSpan(new StrikethroughSpan(), strike_start+1, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    strike = 0;
                }
                else if (i==0 || spn.charAt(i-1)==' ') {

                    strike_start = i;
                    strike = 1;
                }
            }
            else if (spn.charAt(i) == '-') {

                // '-' pairs get an underline. A hyphen inside a word matches neither rule, so it
                // is left alone.
                if (underline == 1 && (i==spn.length()-1 || spn.charAt(i+1)==' ')) {

                    markerPositions.add(Integer.valueOf(underline_start));
                    markerPositions.add(Integer.valueOf(i));
                    spn.setSpan(new UnderlineSpan(), underline_start+1, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    underline = 0;
                }
                else if (i==0 || spn.charAt(i-1)==' ') {

                    underline_start = i;
                    underline = 1;
                }
            }
            else if (spn.charAt(i) == '`') {

                if (mono == 1 && (i==spn.length()-1 || spn.charAt(i+1)==' ')) {

                    markerPositions.add(Integer.valueOf(mono_start));
                    markerPositions.add(Integer.valueOf(i));
                    // The monospace look comes from a background colour taken from resources, not
                    // from a typeface.
                    spn.setSpan(new BackgroundColorSpan(ContextCompat.getColor(context , R.color.monospace)), mono_start + 1, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mono = 0;
                }
                else if (i==0 || spn.charAt(i-1)==' ') {

                    mono_start = i;
                    mono = 1;
                }
            }
            else if (spn.charAt(i) == '^') {

                if (sup == 1 && (i==spn.length()-1 || spn.charAt(i+1)==' ')) {

                    markerPositions.add(Integer.valueOf(sup_start));
                    markerPositions.add(Integer.valueOf(i));
                    // The superscript text is shrunk to an absolute 30 px and its baseline is
                    // raised. Both spans share the same range.
                    spn.setSpan(new AbsoluteSizeSpan(30), sup_start + 1, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spn.setSpan(new SuperscriptSpan(), sup_start + 1, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sup = 0;
                }
                else if (i==0 || spn.charAt(i-1)==' ') {

                    sup_start = i;
                    sup = 1;
                }
            }
            else if (spn.charAt(i) == '&') {

                // '&' pairs are shrunk to 30 px and lowered as subscript.
                if (sub == 1 && (i==spn.length()-1 || spn.charAt(i+1)==' ')) {

                    markerPositions.add(Integer.valueOf(sub_start));
                    markerPositions.add(Integer.valueOf(i));
                    spn.setSpan(new AbsoluteSizeSpan(30), sub_start + 1, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spn.setSpan(new SubscriptSpan(), sub_start + 1, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sub = 0;
                }
                else if (i==0 || spn.charAt(i-1)==' ') {

                    sub_start = i;
                    sub = 1;
                }
            }
        }

        // for spans that are yet to be closed
        if (hash == 1)
            spn.setSpan(new StyleSpan(Typeface.BOLD), hash_start, spn.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Positions are appended pair by pair, so interleaved pairs leave the list out of text
        // order. Sorting puts it in ascending order. Pairs that are still open were never
        // recorded, so their markers stay untinted.
        Collections.sort(markerPositions, new IntegerComparator());

        for (int k = markerPositions.size() - 1; k >= 0; k--) {

            // Each marker gets a one-character foreground span in the semiblack colour, so the
            // markers stay in the text but are recoloured.
            spn.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.semiblack_drawable)),
                    markerPositions.get(k), markerPositions.get(k) + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The cast requires the watched text to be a Spannable; a preview task starts on every
        // change.
        inputSection.new LinkPreviewTask().execute((Spannable) s);

        // Typing status is skipped only when the change starts at 0 and replaces nothing. An
        // example is typing the first character into an empty field.
        if(before != 0 || start != 0) {

            MainActivity.setTypingStatus(1, inputSection.userData.user_id);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void afterTextChanged(Editable s) {

    }
}
