/*
 * Shows the device's images and videos grouped by folder in a four-row horizontal grid, and
 * returns a chosen media Uri to the caller. onCreate starts a MediaStore cursor loader whose query
 * comes from the mediaType extra through buildMediaSelection. onLoadFinished passes each cursor to
 * loadMedia, which folds the rows into one MediaData per folder and refreshes the inner
 * MediaAdapter. A file picked through the system picker goes through onActivityResult instead,
 * which copies it with FeedMedia and returns the copy's Uri. contentUri is shared by the loader
 * and the adapter, which appends each folder's row id to it.
 */
package com.welvivia.findmylove;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welvivia.findmylove.CustomViews.GalleryFolderSquareView;
import com.welvivia.findmylove.DataTypes.MediaData;

import app.callbacks.FolderClickListener;
import app.billing.PresenceRegistry;
import app.billing.FeedMedia;

import java.util.ArrayList;

/**
 * Acts as its own LoaderCallbacks for loader 0, whose lifecycle LoaderManager.getInstance(this)
 * ties to this activity.
 */
public class GalleryActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {


    /**
     * Binds one tile per folder from mediaList. The adapter holds the same list object the
     * activity refills, so notifyDataSetChanged in loadMedia is enough to redraw.
     */
    public class MediaAdapter extends RecyclerView.Adapter {


        public Context context;
        public GalleryActivity activity;
        public ArrayList<MediaData> items;


        /**
         * The context must be a GalleryActivity, or the cast throws ClassCastException.
         */
        public MediaAdapter(Context context,ArrayList<MediaData> items) {
            this.context=context;
            this.activity=(GalleryActivity) context;
            this.items=items;
        }




        public class FolderViewHolder extends RecyclerView.ViewHolder {

            public GalleryFolderSquareView folderView;

            public FolderViewHolder(View view) {
                super(view);

                folderView=view.findViewById(R.id.wholeView);

            }




        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final FolderViewHolder folderHolder = (FolderViewHolder)holder;

            // The stored uri is the folder's first row _ID, so appending it to contentUri gives
            // that item's content Uri. contentUri must therefore be set before any bind happens.
            Uri fullUri = Uri.withAppendedPath(contentUri, items.get(position).uri);
            folderHolder.folderView.update(context,fullUri,items.get(position).type,items.get(position).folderName,items.get(position).mediaSize);
            // FolderClickListener receives this adapter and the bound position.
            folderHolder.folderView.setOnClickListener(new FolderClickListener(MediaAdapter.this,position));

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_view_item,parent,false);
            return new FolderViewHolder(view);
        }
    }

    public MediaAdapter adapter;
    public RecyclerView recyclerView;
    public ArrayList<MediaData> mediaList= new ArrayList<MediaData>();





    // Groups the media by folder; a folder holding more than one media type gets type -1
    public void loadMedia(final Cursor cursor) {
        MediaData data;
        // Clearing first makes each delivered cursor replace the folders instead of adding to
        // them.
        mediaList.clear();
        // A cursor handed over again (after a rotation) is read from its first row.
        cursor.moveToPosition(-1);
        while(cursor.moveToNext()) {


            // Column indexes follow the projection order in onCreateLoader: 0 is _ID, 3 MEDIA_TYPE, 4
            // MIME_TYPE, 6 BUCKET_DISPLAY_NAME.
            String mediaUri = cursor.getString(0);
            cursor.getString(1);
            String mimeType = cursor.getString(4);
            Integer fileMediaType = cursor.getInt(3);
            String folderName=cursor.getString(6);
            // The folder lookup scans the folders found so far, so the cost grows with rows times
            // folders.
            int folderIndex=-1;
            for(int i=0;i<mediaList.size();i++) {
                // A stored folder without a name is settled first: it matches only a row without one.
                if(mediaList.get(i).folderName == null) {
                    if(folderName == null) {
                        folderIndex=i;
                        break;
                    }
                    continue;
                }
                if(mediaList.get(i).folderName.equals(folderName)) {
                    folderIndex=i;
                    break;
                }
            }



            // The first row seen for a folder supplies the tile's id. With the DATE_MODIFIED
            // descending sort, that row is the folder's newest item.
            if(folderIndex == -1) {
                data = new MediaData();
                data.folderName = folderName ;
                data.uri = mediaUri;
                data.mediaSize=1;
                data.type = FeedMedia.mediaTypeOf(mimeType, fileMediaType);


                mediaList.add(data);
            }
            else {
                // Once a folder is marked -1 it stays mixed. Example: rows image in A, video in A,
                // image in B give folder A with mediaSize 2 and type -1, and folder B with
                // mediaSize 1 and the type FeedMedia.mediaTypeOf returned for its image.
                if(mediaList.get(folderIndex).type!=-1) {
                    if(mediaList.get(folderIndex).type!=FeedMedia.mediaTypeOf(mimeType,fileMediaType)) {
                        mediaList.get(folderIndex).type=-1;
                    }
                }


                mediaList.get(folderIndex).mediaSize+=1;

            }



        }

        // The empty-state view shows only when no row matched the selection.
        if(mediaList.size() < 1) {
            noMediasAvailable.setVisibility(View.VISIBLE);
        }
        else {
            noMediasAvailable.setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
    }

    public RecyclerView.LayoutManager layoutManager;
    public Uri contentUri;
    public String userId;

    public String action;
    public int forChat;
    public FloatingActionButton openNativeGalleryButton;
    public LinearLayout noMediasAvailable;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("GGG","activityresultgallery "+requestCode);
        // Request 10 is the system picker started by the floating button. The picked file is
        // copied by FeedMedia.copyToFeedDir, and the copy's Uri, not the picked one, is returned.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            Uri originalUri = data.getData();
            ContentResolver resolver = getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mime.getMimeTypeFromExtension(mime.getExtensionFromMimeType(resolver.getType(originalUri)));


            FeedMedia.copyToFeedDir(getApplicationContext(), data.getData(), new FeedMedia.MediaCallback() {
                @Override
                public void onResult(Uri uri) {
                    Intent intent = new Intent();
                    intent.setData(uri);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                @Override
                public void onFailure() {

                }
            });


        }
        else if(requestCode == 2000 && resultCode == RESULT_OK) {
            // Request 2000 passes the result data straight through to this activity's caller.
            setResult(RESULT_OK,data);
            finish();
        }
        else {
            // Any other case, including a cancelled picker, closes the gallery without setting a
            // result, so the caller sees RESULT_CANCELED.
            finish();
        }

    }
    public Integer mediaType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.galleryactivity);


        Toolbar toolbar = findViewById(R.id.toolbar);
        noMediasAvailable = findViewById(R.id.noMediasAvailable);
        setSupportActionBar(toolbar);

        forChat = getIntent().getIntExtra("forChat",0);
        userId = getIntent().getStringExtra("userid");
        action=getIntent().getAction();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.select_media);

        // A missing extra gives 0, which buildMediaSelection turns into images plus videos.
        mediaType=getIntent().getIntExtra("mediaType",0);
        openNativeGalleryButton=findViewById(R.id.openNativeGallery);
        openNativeGalleryButton.setImageResource(R.drawable.ic_gallery_white);

        recyclerView = findViewById(R.id.rView);
        recyclerView.setHasFixedSize(true);
        // With HORIZONTAL orientation the span count 4 is the number of rows, and the folders flow
        // sideways.
        layoutManager = new GridLayoutManager(getApplicationContext(), 4, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter =new MediaAdapter(GalleryActivity.this,mediaList);
        recyclerView.setAdapter(adapter);

        // Loader id 0 triggers onCreateLoader to build the query and onLoadFinished to deliver rows into loadMedia. A
        // loader kept over a rotation skips onCreateLoader, so contentUri is set here too.
        contentUri=MediaStore.Files.getContentUri("external");
        LoaderManager.getInstance(this).initLoader(0, null,this);

        openNativeGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                // set type here to filter your like .txt , .md ,.pdf files as per your need
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(Intent.createChooser(intent, "Select a Media"), 10);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(GalleryActivity.this, "Please install a File Manager.",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onStart() {

        super.onStart();

        // Keep-alive is on from onStart until onStop, the span in which the gallery is visible.
        PresenceRegistry.poller.setKeepAlive(true);
    }

    @Override
    public void onStop() {
        PresenceRegistry.poller.setKeepAlive(false);
        super.onStop();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Runs each time the loader delivers a cursor, including after the media store changes.
        // The loader owns the cursor, so it is not closed here.
        loadMedia(cursor);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {



        final String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.TITLE,MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME};
        final String selection = buildMediaSelection(mediaType);


        // Set again here so the loader query and the adapter use the same volume Uri.
        contentUri=MediaStore.Files.getContentUri("external");



        // The DATE_MODIFIED descending order is what makes each folder's first row in loadMedia
        // its newest item.
        return new CursorLoader(this, contentUri, projection, selection, null,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    /**
     * Maps the mediaType extra to a MediaStore WHERE clause: 0 gives images or videos, 1 images
     * only, 3 videos only, and 5 rows whose MIME type is the one MimeTypeMap gives for the gif
     * extension. Any other value, such as 2 or 4, falls to the default branch.
     */
    public static String buildMediaSelection(int mediaType) {

        switch(mediaType) {
            case 0:
                return FileColumns.MEDIA_TYPE +"="+ FileColumns.MEDIA_TYPE_IMAGE +" OR "+ FileColumns.MEDIA_TYPE +"="+ FileColumns.MEDIA_TYPE_VIDEO;
            case 1:
                return FileColumns.MEDIA_TYPE +"="+ FileColumns.MEDIA_TYPE_IMAGE;
            case 5:
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif");
                return MediaStore.Files.FileColumns.MIME_TYPE +"='"+ mimeType + "'";
            case 3:
                return FileColumns.MEDIA_TYPE +"="+ FileColumns.MEDIA_TYPE_VIDEO;

            default:
                return "";

        }

    }
}
