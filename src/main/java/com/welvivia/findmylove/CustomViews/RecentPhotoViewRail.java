/*
 * Horizontal strip of recent media. As the loader callbacks, it gets a cursor from a
 * MediaFilesLoader, and each finished load builds a fresh RecentPhotoAdapter over that cursor. The
 * adapter turns each row into a MediaData, binds it into a square tile, and attaches per-row
 * selection and click listeners that share its selectedItems list. The rail stores both listeners
 * and also pushes them onto the current adapter, so they carry over when a new adapter replaces
 * the old one. Since every new cursor builds a new adapter, the selection starts empty after each
 * load.
 */
package com.welvivia.findmylove.CustomViews;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welvivia.findmylove.DataTypes.MediaData;
import com.welvivia.findmylove.R;

import app.chat.adapter.CursorRecyclerAdapter;
import app.callback.TextActionListener;
import app.loader.MediaFilesLoader;
import app.chat.attachment.RecentPhotoClickListener;
import app.billing.FeedMedia;

import java.util.ArrayList;

public class RecentPhotoViewRail extends RelativeLayout implements LoaderManager.LoaderCallbacks {

    public final RecyclerView photoList;
    public MediaSelectionListener listener;
    public TextActionListener sendButtonListener;

    /**
     * Callbacks for one chosen item or for the whole current selection; the rail only stores this
     * listener and hands it to the adapter.
     */
    public interface MediaSelectionListener {
        void onMediaSelected(MediaData media);
        void onSelectionChanged(ArrayList<MediaData> selection);
    }

    public RecentPhotoViewRail(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        RelativeLayout.inflate(context, R.layout.recent_photo_view, this);
        this.photoList = (RecyclerView) findViewById(R.id.photo_list);
        photoList.setBackground(null);
        // Items sit left to right in one scrolling row.
        photoList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        photoList.setItemAnimator(new DefaultItemAnimator());
    }

    public void setCursor(Cursor cursor) {
        // A new adapter per cursor drops the old selection and takes the listener fields as they
        // are at this moment.
        photoList.setAdapter(new RecentPhotoAdapter(getContext(), cursor, MediaFilesLoader.contentUri, listener,sendButtonListener));
    }
    public void setListener(MediaSelectionListener listener) {
        this.listener = listener;
        // Patches the live adapter as well, so a listener set after a load still takes effect.
        if (photoList.getAdapter() != null)
            ((RecentPhotoAdapter)photoList.getAdapter()).listener = listener;
    }
    public void setSendButtonListener(TextActionListener buttonListener){
        this.sendButtonListener=buttonListener;
        if (photoList.getAdapter() != null)
            ((RecentPhotoAdapter)photoList.getAdapter()).sendButtonListener = buttonListener;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new MediaFilesLoader(getContext());
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        setCursor((Cursor) cursor);
    }

    /**
     * Releases the cursor by giving the current adapter null, which needs a prior load to have set
     * an adapter.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        ((CursorRecyclerAdapter)photoList.getAdapter()).changeCursor(null);
    }

    public static class RecentPhotoAdapter extends CursorRecyclerAdapter {

        public final Uri baseUri;
        /**
         * Shared with the per-row listeners built in bindView; updateSendButton reads its size.
         */
        public ArrayList<MediaData> selectedItems=new ArrayList<>();
        public MediaSelectionListener listener;
        public TextActionListener sendButtonListener;

        public RecentPhotoAdapter(Context context, Cursor cursor, Uri baseUri, MediaSelectionListener listener,TextActionListener sendButtonListener) {
            super(context, cursor);
            MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif");
            this.baseUri = baseUri;
            this.listener = listener;
            this.sendButtonListener=sendButtonListener;
        }

        @Override
        public RecyclerView.ViewHolder newView(ViewGroup parent, int viewType) {
            final View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_photo_view_item, parent, false);
            return new PhotoViewHolder(itemLayout);
        }


        @Override
        public void bindView(final RecyclerView.ViewHolder viewHolder, final Cursor cursor, int position) {
            final PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
            // Clears a recycled holder's old image before the new one loads.
            holder.thumbnail.setImageDrawable(null);

            final long imageId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
            final String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
            final int mediaType = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE)));
            final MediaData media=new MediaData();
            // The content URI is the base URI with the row id as its last segment, so id 42 gives
            // baseUri/42.
            media.uri= Uri.withAppendedPath(baseUri, Long.toString(imageId)).toString();
            media.type= FeedMedia.mediaTypeOf(mimeType,mediaType);
            // Set on every bind so a recycled tile never keeps a stale mark; contains compares
            // with equals on MediaData.
            if(selectedItems.contains(media))
                holder.wholeView.setChecked(true);
            else holder.wholeView.setChecked(false);
            // Any failure while reading the stream length leaves -1, which bindItem treats as
            // unknown and uses to hide the size label.
            try {
                media.mediaSize= FeedMedia.getStreamLength(context, Uri.parse(media.uri));
            } catch (Exception e) {
                e.printStackTrace();
                media.mediaSize=-1;
            }
            holder.wholeView.bindItem(context,media.type,Uri.parse(media.uri),media.mediaSize);
            // New listeners on each bind tie every callback to this holder and this row's media,
            // not to the row the holder showed before.
            holder.wholeView.setJobListner(new app.chat.attachment.MediaSelectionListener(this,holder,media));
            holder.wholeView.setOnClickListener(new RecentPhotoClickListener(this,holder,media));
        }

        public void updateSendButton(){
            // Only the edges fire: size 1 calls onTextResult, size 0 calls onTextAction, and any
            // larger size makes no call.
            if(selectedItems.size()==1){
                if(sendButtonListener!=null)
                    sendButtonListener.onTextResult("");//Enable the send button
            }
            else if(selectedItems.size()==0){
                if(sendButtonListener!=null)
                    sendButtonListener.onTextAction(""); //Disable the send button
            }
        }

        public static class PhotoViewHolder extends RecyclerView.ViewHolder {

            public SquareFrameLayout wholeView;
            public ImageView thumbnail;

            public PhotoViewHolder(View itemView) {
                super(itemView);

                // The item layout's wholeView must be a SquareFrameLayout or a subclass of it, or
                // this cast throws.
                this.wholeView= (SquareFrameLayout) itemView.findViewById(R.id.wholeView);
                this.thumbnail= (ImageView) itemView.findViewById(R.id.thumbnail);
                ImageView typeIndicator = (ImageView) itemView.findViewById(R.id.typeIndicator);
            }
        }

    }
}
