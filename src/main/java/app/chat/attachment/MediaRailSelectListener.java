/*
 * Bound to one media rail item: when a text result arrives, it passes the string to UiHelper as
 * the local URI for the item's mediaUrl, using the rail's context.
 */
package app.chat.attachment;

import app.callback.TextCallback;
import app.billing.UiHelper;
import com.welvivia.findmylove.CustomViews.AroundUserMediaRailView;

public class MediaRailSelectListener implements TextCallback {

    public final AroundUserMediaRailView.MediaRailAdapter rail;
    public final String mediaUrl;

    public MediaRailSelectListener(AroundUserMediaRailView.MediaRailAdapter rail, String mediaUrl) {
        this.rail = rail;
        this.mediaUrl = mediaUrl;
    }

    @Override
    public void onTextResult(String result) {
        UiHelper.updateMediaLocalUri(rail.context, mediaUrl, result);
    }
}
