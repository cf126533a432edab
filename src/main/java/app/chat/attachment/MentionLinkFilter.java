/*
 * A Linkify match filter that rejects any match directly preceded by '@'. A match at index 0 has
 * no preceding character and is always accepted.
 */
package app.chat.attachment;

import android.text.util.Linkify;

import com.welvivia.findmylove.CustomViews.AroundChatInputSection;

public class MentionLinkFilter implements Linkify.MatchFilter {

    public MentionLinkFilter(AroundChatInputSection inputSection) {

    }

    @Override
    public boolean acceptMatch(CharSequence s, int start, int end) {

        if(start == 0) {

            return true;
        }

        return s.charAt(start-1) != '@';
    }
}
