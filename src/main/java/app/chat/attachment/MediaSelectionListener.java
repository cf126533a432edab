/*
 * Keeps one media item's selection in step with a photo rail. A result checks the row's view and
 * adds the item to the rail's selected items, and an action unchecks the view and removes the
 * item. Both then refresh the send button and, if a listener is set, pass it the whole selection.
 */
package app.chat.attachment;

import com.welvivia.findmylove.CustomViews.RecentPhotoViewRail;
import com.welvivia.findmylove.DataTypes.MediaData;

import app.callback.TextActionListener;

public class MediaSelectionListener implements TextActionListener {
	public final RecentPhotoViewRail.RecentPhotoAdapter rail;
	public final RecentPhotoViewRail.RecentPhotoAdapter.PhotoViewHolder holder;
	public final MediaData media;

	public MediaSelectionListener(RecentPhotoViewRail.RecentPhotoAdapter rail, RecentPhotoViewRail.RecentPhotoAdapter.PhotoViewHolder holder, MediaData media) {
		this.rail = rail;
		this.holder = holder;
		this.media = media;
	}

	@Override
	public void onTextResult(String text) {

		// The text argument is not read by either callback.
		holder.wholeView.setChecked(true);
		rail.selectedItems.add(media);
		rail.updateSendButton();
		if (rail.listener != null) rail.listener.onSelectionChanged(rail.selectedItems);
	}

	@Override
	public void onTextAction(String text) {
		holder.wholeView.setChecked(false);
		rail.selectedItems.remove(media);
		rail.updateSendButton();
		if (rail.listener != null) rail.listener.onSelectionChanged(rail.selectedItems);
	}
}
