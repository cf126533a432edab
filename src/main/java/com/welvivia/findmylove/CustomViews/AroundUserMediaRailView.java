package com.welvivia.findmylove.CustomViews;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.GallerySubDirectoryActivity;
import com.welvivia.findmylove.R;

import app.billing.ChatDataUtils;
import app.chat.adapter.CursorRecyclerAdapter;
import app.chat.attachment.MediaRailItemClickListener;
import app.chat.attachment.MediaRailSelectListener;
import app.text.MessageFormatter;

/**
 * Horizontal rail of the photos, videos and GIFs exchanged with one user (profile page). The host
 * starts it as a loader with the user's id under "userid"; a tap opens the media viewer.
 */
public class AroundUserMediaRailView extends RelativeLayout implements LoaderManager.LoaderCallbacks<Cursor> {

    public final RecyclerView mediaList;
    public String userId;

    public AroundUserMediaRailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.around_user_media_rail, this);
        mediaList = (RecyclerView) findViewById(R.id.photo_list);
        mediaList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        userId = args.getString("userid");
        // The same chat media query as the user's gallery: photos, videos and GIFs of this chat.
        return new GallerySubDirectoryActivity.MediaCursorLoader(getContext(), userId, Uri.parse("chat_data"), null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mediaList.setAdapter(new MediaRailAdapter(getContext(), cursor, userId));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mediaList.getAdapter() != null)
            ((MediaRailAdapter) mediaList.getAdapter()).changeCursor(null);
    }

    public static class MediaRailAdapter extends CursorRecyclerAdapter<MediaRailAdapter.ViewHolder> {

        public final String userId;

        public MediaRailAdapter(Context context, Cursor cursor, String userId) {
            super(context, cursor);
            this.userId = userId;
        }

        @Override
        public ViewHolder newView(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.around_user_media_rail_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void bindView(ViewHolder holder, Cursor cursor, int position) {
            GroupChatData media = ChatDataUtils.cursorToChatData(cursor, false);
            holder.mediaView.setMediaType(media.type);
            holder.mediaView.setImageScaleType(true);
            holder.mediaView.getImageView().setOnClickListener(new MediaRailItemClickListener(this, userId, media.media_id));
            // A final url on https is still remote: the small preview shows while the full file
            // downloads, and the local copy is then recorded for the media.
            if (media.final_url != null && media.final_url.contains("https")) {
                holder.mediaView.setSizeText(MessageFormatter.formatBytes(media.mediaSize));
                if (media.temp_url != null)
                    holder.mediaView.setImageUri(Uri.parse(media.temp_url));
                holder.mediaView.setOnJobCompletionListner(new MediaRailSelectListener(this, media.final_url));
                holder.mediaView.startDownload(media.final_url, media.type);
            } else {
                Glide.with(context).load(Uri.parse(String.valueOf(media.final_url))).into(holder.mediaView.getImageView());
                holder.mediaView.setLocallyAvailable(true);
            }
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {

            public AroundChatImageThumbline mediaView;

            public ViewHolder(View itemView) {
                super(itemView);
                mediaView = (AroundChatImageThumbline) itemView.findViewById(R.id.chatMainImageView);
            }
        }
    }
}
