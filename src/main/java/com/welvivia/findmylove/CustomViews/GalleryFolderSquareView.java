package com.welvivia.findmylove.CustomViews;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.welvivia.findmylove.R;

import app.billing.FeedMedia;

/**
 * Square tile of one media folder in the gallery: the newest item as thumbnail, the folder name,
 * how many items it holds and the type icon (hidden for folders of mixed types, type -1).
 */
public class GalleryFolderSquareView extends FrameLayout {

    public ImageView thumbnail;
    public ImageView typeIndicator;
    public TextView folderNameText;
    public TextView countText;

    public GalleryFolderSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.gallery_folder_square_view, this);
        thumbnail = (ImageView) findViewById(R.id.thumbnail);
        typeIndicator = (ImageView) findViewById(R.id.typeIndicator);
        folderNameText = (TextView) findViewById(R.id.folderName);
        countText = (TextView) findViewById(R.id.folderCount);
    }

    /**
     * Binds one folder. The thumbnail is centre-cropped to fill the square, and the camera
     * placeholder shows until it loads.
     */
    public void update(Context context, Uri uri, int type, String folderName, long count) {
        // Type -1 skips the lookup. A null from iconForType also hides the indicator.
        Integer icon = type == -1 ? null : FeedMedia.iconForType(type);
        if (icon == null) {
            typeIndicator.setVisibility(GONE);
        } else {
            typeIndicator.setVisibility(VISIBLE);
            typeIndicator.setImageResource(icon);
        }
        folderNameText.setText(folderName);
        // The count is shown as plain digits, with no grouping or abbreviation.
        countText.setText(String.valueOf(count));
        Glide.with(context).load(uri)
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.ic_photo_camera_white))
                .into(thumbnail);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height sets both sides, so the tiles of a row of the sideways grid are square.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }
}
