/*
 * Opens the media viewer for one item in a user's media rail when clicked, passing the ids as
 * "userID" and "mediaID" extras. The intent is built on the application context with
 * FLAG_ACTIVITY_NEW_TASK, so it can start from the rail's context even when that context is not an
 * Activity.
 */
package app.chat.attachment;

import android.content.Intent;
import android.view.View;

import com.welvivia.findmylove.CustomViews.AroundUserMediaRailView;
import com.welvivia.findmylove.MediaViewer;

public class MediaRailItemClickListener implements View.OnClickListener {

    public final AroundUserMediaRailView.MediaRailAdapter rail;
    public final String userId;
    public final Long mediaId;

    public MediaRailItemClickListener(AroundUserMediaRailView.MediaRailAdapter rail, String userId, Long mediaId) {
        this.rail = rail;
        this.userId = userId;
        this.mediaId = mediaId;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(rail.context.getApplicationContext(), MediaViewer.class);
        intent.putExtra("userID", userId);
        intent.putExtra("mediaID", mediaId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        rail.context.startActivity(intent);
    }
}
