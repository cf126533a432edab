package app.chat.attachment;

import app.callback.TextCallback;
import app.billing.UiHelper;
import com.welvivia.findmylove.CustomViews.AroundUserMediaRailView;

/**
 * Stores the local URI returned for a rail item against the given user.
 */
public class MediaRailSelectListener implements TextCallback {

    public final AroundUserMediaRailView.MediaRailAdapter rail;
    public final String userId;

    public MediaRailSelectListener(AroundUserMediaRailView.MediaRailAdapter rail, String id) {
        this.rail = rail;
        this.userId = id;
    }

    @Override
    public void onTextResult(String result) {
        UiHelper.updateMediaLocalUri(rail.context, userId, result);
    }
}
