/*
 * Shows the media files of one gallery bucket, or the media shared with a user, as a
 * sideways-scrolling grid, and sends the picked items on as a broadcast. onCreate reads the intent
 * extras, picks the source and starts one of two loaders: loader 0 queries MediaStore with this
 * activity as its callbacks, and loader 1 uses MediaLoaderCallbacks for shared media. Rows from
 * loader 0 are copied by populateMedia into mediaItems, the list the adapter draws from. Taps in
 * the adapter reach selectionListener, which hands the adapter's selection list to the activity
 * and refreshes the menu. The menu's send action or the floating button then broadcasts
 * selectedMedia and closes the screen.
 */
package com.welvivia.findmylove;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welvivia.findmylove.CustomViews.MediaSquareFrameLayout;
import com.welvivia.findmylove.CustomViews.RecentPhotoViewRail;
import com.welvivia.findmylove.DataTypes.MediaData;

import app.billing.ChatDataUtils;
import app.billing.FeedMedia;
import app.billing.PresenceRegistry;
import app.billing.UiHelper;
import app.callbacks.GalleryItemClickListener;
import app.callbacks.GalleryItemLongClickListener;
import app.callbacks.MediaLoaderCallbacks;
import app.callbacks.SelectItemCallback;

import java.util.ArrayList;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class GallerySubDirectoryActivity extends AppCompatActivity
implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Bucket to list. It comes from the "bucket" extra, or is replaced by the shared-medias title
     * when a user id is used. It is the toolbar title while nothing is selected and the query
     * argument in onCreateLoader.
     */
    public String bucketName;
    /**
     * Base URI that populateMedia appends row ids to. onCreate sets it only on the local-bucket
     * path, and onCreateLoader sets it again.
     */
    public Uri contentUri;

    public ArrayList<Integer> mediaTypes = new ArrayList<>();
    /**
     * This is the adapter's backing list, passed by reference in onCreate. populateMedia clears
     * and refills this same object, so replacing it with a new list would leave the adapter
     * drawing the old one.
     */
    public ArrayList<MediaData> mediaItems = new ArrayList<>();
    public LinearLayout noMediasView;

    public String action;
    public String userId = null;
    /**
     * Read from the "mediaType" extra with a default of 0, and passed to
     * GalleryActivity.buildMediaSelection to filter the query.
     */
    public Integer mediaType = 0;
    /**
     * Holds -1 when the "forChat" extra is missing. Any other value forces userId to null.
     */
    public int forChatMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaTypes.add(1);
        mediaTypes.add(3);
        mediaTypes.add(5);
        setContentView(R.layout.galleryactivity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        noMediasView = findViewById(R.id.noMediasAvailable);

        setSupportActionBar(toolbar);
        forChatMode = getIntent().getIntExtra("forChat", -1);
        action = getIntent().getStringExtra("action");
        String uid = getIntent().getStringExtra("userid");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The user id only counts outside chat mode. In chat mode userId stays null, which sends
        // the code below down the local-bucket path.
        if(forChatMode == -1) {
            userId = getIntent().getStringExtra("userid");
        }
        else {
            userId = null;
        }
        bucketName = getIntent().getStringExtra("bucket");
        mediaType = getIntent().getIntExtra("mediaType", 0);

        // The send button starts hidden. onCreateOptionsMenu shows it once at least one item is
        // selected.
        openNativeGalleryButton = findViewById(R.id.openNativeGallery);
        openNativeGalleryButton.setVisibility(View.GONE);
        openNativeGalleryButton.setImageResource(R.drawable.ic_send_white);
        openNativeGalleryButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                sendSelectedMedia();
                finish();
            }
        });

        recyclerView = findViewById(R.id.rView);
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so data
        // changes do not re-measure the view.
        recyclerView.setHasFixedSize(true);
        // With HORIZONTAL orientation the span count of 5 is the number of rows, so the grid grows
        // sideways as items are added.
        layoutManager = new GridLayoutManager(getApplicationContext(),5,GridLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);

        // For a local bucket, this activity's onCreateLoader runs with id 0. For shared media, id
        // 1 runs with MediaLoaderCallbacks, and both the title and bucketName switch to the
        // shared-medias string.
        if(userId == null) {
            getSupportActionBar().setTitle(bucketName);
            isLocalBucket = true;
            contentUri = MediaStore.Files.getContentUri("external");
            LoaderManager.getInstance(this).initLoader(0, null, this);
        }
        else {
            isLocalBucket = false;
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setTitle(R.string.shared_medias);
            bucketName = getString(R.string.shared_medias);
            LoaderManager.getInstance(this).initLoader(1,  null, new MediaLoaderCallbacks(this, userId, getApplicationContext()));
        }
        // isLocalBucket becomes the adapter's allowSelection, so shared media start with selection
        // off. The adapter's constructor also turns it off for ACTION_PICK.
        adapter = new SubDirectoryAdapter(this, isLocalBucket, mediaItems, selectionListener, action);
        recyclerView.setAdapter(adapter);


    }

    /**
     * Rebuilds mediaItems from a cursor laid out like the projection in onCreateLoader. Besides
     * _ID, columns are read by position: 6 as the folder name, 4 as the MIME type and 3 as the
     * media type, so reordering that projection changes what lands in each field.
     */
    public void populateMedia(Cursor cursor) {

        // Clearing first makes a reload replace the list instead of appending to it.
        mediaItems.clear();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

        String extension = "gif";
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);


        long fileId;
        Uri fileUri;
        String fileMimeType;
        int fileMediaType;
        String dataStream;
        String folderName;

        // A cursor handed over again (after a rotation) is read from its first row.
        cursor.moveToPosition(-1);
        while(cursor.moveToNext()) {
            // The id is looked up by name. getColumnIndexOrThrow throws IllegalArgumentException
            // if the cursor has no _ID column.
            fileId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));

            dataStream = cursor.getString(1);
            folderName = cursor.getString(6);
            fileMimeType = cursor.getString(4);
            fileMediaType = cursor.getInt(3);


            MediaData item = new MediaData();
            item.folderName = folderName;
            // contentUri is set in onCreate and onCreateLoader, so rows are built against the
            // MediaStore files URI, with the row id appended as a path segment; id 42 gives that
            // URI plus "/42".
            fileUri = Uri.withAppendedPath(contentUri,Long.toString(fileId));

            item.uri = fileUri.toString();
            // The stored type comes from FeedMedia.mediaTypeOf, which gets both the MIME type and
            // MediaStore's media-type column.
            item.type = FeedMedia.mediaTypeOf(fileMimeType, fileMediaType);
            mediaItems.add(item);
        }

        // An empty cursor shows the no-media placeholder, and any row hides it.
        if(mediaItems.size() < 1){
            noMediasView.setVisibility(View.VISIBLE);
        }
        else{
            noMediasView.setVisibility(View.GONE);
        }

        // A full rebind is needed because the whole list was rebuilt.
        adapter.notifyDataSetChanged();
    }

    public boolean isLocalBucket;
    public SubDirectoryAdapter adapter;
    public FloatingActionButton openNativeGalleryButton;

    /**
     * Broadcasts the current selection as the "mediaarray" extra of an "around.NEWCHAT" intent,
     * the same broadcast the menu's send action makes. With nothing selected, an empty list goes
     * out.
     */
    public void sendSelectedMedia() {
        for(MediaData data: selectedMedia) {

        }
        Intent intent = new Intent("around.NEWCHAT");
        intent.putExtra("mediaarray", selectedMedia);
        sendBroadcast(intent);
        // back to the chat, as the menu's send does
        finish();
    }
    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Any returning activity result, whatever its codes, closes this screen too.
        finish();
    }

    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Passed to the adapter. onSelectionChanged stores the adapter's own selectedItems list in
     * selectedMedia, so after the first toggle both names refer to one list. invalidateOptionsMenu
     * then makes onCreateOptionsMenu redraw the title, menu and send button for the new count.
     */
    public RecentPhotoViewRail.MediaSelectionListener selectionListener = new RecentPhotoViewRail.MediaSelectionListener() {
        @Override
        public void onMediaSelected(MediaData file) {
            sendSelectedMedia();
        }

        @Override
        public void onSelectionChanged(ArrayList<MediaData> selectedItems) {
            selectedMedia = selectedItems;
            invalidateOptionsMenu();
        }
    };

    /**
     * Starts as its own empty list and is replaced by the adapter's selection list on the first
     * selection change.
     */
    public ArrayList<MediaData> selectedMedia = new ArrayList<>();
    /**
     * Grid adapter over the activity's mediaItems. It keeps picked items in selectedItems and
     * reports every change to the listener.
     */
    public class SubDirectoryAdapter extends RecyclerView.Adapter{

        public Context context;
        public ArrayList<MediaData> mediaList;
        public ArrayList<MediaData> selectedItems = new ArrayList<>();
        public RecentPhotoViewRail.MediaSelectionListener selectionListener;
        /**
         * Reset to false here when the selection empties, and by the cancel menu action.
         */
        public boolean selectionActive = false;
        /**
         * False for shared media and for ACTION_PICK, as the constructor decides.
         */
        public boolean allowSelection;
        public String action;

        public SubDirectoryAdapter(Context context, boolean allowSelection, ArrayList<MediaData> mediaData, RecentPhotoViewRail.MediaSelectionListener selectionListener, String action) {
            this.context = context;
            this.mediaList = mediaData;
            this.selectionListener = selectionListener;
            this.allowSelection = allowSelection;
            this.action = action;
            // Calling equals on the constant is null-safe, so a missing "action" extra keeps the
            // value that was passed in.
            if(Intent.ACTION_PICK.equals(action)) {
                this.allowSelection = false;
            }
        }

        @Override
        public int getItemCount() {
            return mediaList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates SubDirectoryHolder.
            SubDirectoryHolder realHolder = (SubDirectoryHolder) holder;
            // The bound look mirrors selectedItems. A selected item is highlighted and checked
            // with its checkbox hidden, and an unselected one gets the reverse, so a recycled view
            // never keeps the look of its previous item.
            if (selectedItems.contains(mediaList.get(position))) {
                realHolder.thumbnailFrame.highlight();
                realHolder.thumbnailFrame.setChecked(true);
                realHolder.thumbnailFrame.setCheckBoxVisible(false);
            } else {
                realHolder.thumbnailFrame.unhighlight();
                realHolder.thumbnailFrame.setChecked(false);
                realHolder.thumbnailFrame.setCheckBoxVisible(true);
            }

            Uri mediaUri = Uri.parse(mediaList.get(position).uri);
            long mediaSize;
            // Any exception while reading the stream length is caught and passed on as a size of
            // -1, so an unreadable file still gets a tile.
            try {
                mediaSize = FeedMedia.getStreamLength(context, Uri.parse(mediaList.get(position).uri));
            }
            catch (Exception e) {
                e.printStackTrace();
                mediaSize = -1;
            }

            realHolder.thumbnailFrame.bindItem(context, mediaList.get(position).type, mediaUri, mediaSize);
            // Listeners are recreated on every bind with the current position, so a recycled
            // holder acts on the item it now shows.
            realHolder.thumbnailFrame.setJobListener(new SelectItemCallback(this, realHolder, position));
            realHolder.thumbnailFrame.setOnClickListener(new GalleryItemClickListener(this, realHolder, position));


            realHolder.thumbnailFrame.setOnLongClickListener(new GalleryItemLongClickListener(this, realHolder, position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_photo_view_item, parent, false);
            return new SubDirectoryHolder(v);
        }

        /**
         * Adds the item at position to selectedItems, or removes it if present, updates the tile
         * to match, and then passes the whole list to the listener. Example: tapping positions 2,
         * 4 and 2 leaves only the item at 4 selected, and the listener is called three times, the
         * last time with a list of size 1.
         */
        public void toggleSelection(MediaSquareFrameLayout thumbnailFrame, int position) {
            if (!selectedItems.contains(mediaList.get(position))) {
                selectedItems.add(mediaList.get(position));
                thumbnailFrame.highlight();
                thumbnailFrame.setChecked(true);
                thumbnailFrame.setCheckBoxVisible(false);
            } else {
                selectedItems.remove(mediaList.get(position));
                thumbnailFrame.unhighlight();
                thumbnailFrame.setChecked(false);
                thumbnailFrame.setCheckBoxVisible(true);
            }
            // Emptying the selection ends selection mode.
            if (selectedItems.size() < 1) {
                selectionActive = false;
            }
            if(selectionListener != null) {
                selectionListener.onSelectionChanged(selectedItems);
            }
        }

        /**
         * Holds the square frame found by R.id.wholeView, which every bind and listener goes
         * through.
         */
        public class SubDirectoryHolder extends RecyclerView.ViewHolder {

            public MediaSquareFrameLayout thumbnailFrame;
            public SubDirectoryHolder(View itemView) {
                super(itemView);
                thumbnailFrame = itemView.findViewById(R.id.wholeView);
                thumbnailFrame.resizeCheckBox();

                ImageView typeSymbol = itemView.findViewById(R.id.typeIndicator);
            }
        }
    }

    /**
     * Only context and userId affect what this loader returns. The superclass gets null query
     * parts, and loadInBackground replaces its query with ChatDataUtils.queryChats.
     */
    public static class MediaCursorLoader extends CursorLoader {
        public String userId;

        public MediaCursorLoader(Context context, String userId, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            super(context, uri, null, null, null, null);
            this.userId = userId;
        }

        @Override
        public Cursor loadInBackground() {
            // CursorLoader calls this on a background thread, so the chat query stays off the main
            // thread.
            return ChatDataUtils.queryChats(getContext(), userId, 13);
        }
    }

    /**
     * Runs again after each invalidateOptionsMenu. Example: with 3 items selected, the title
     * becomes "3 " followed by the selected_tag string, the gallery menu is inflated and the send
     * button animates in. With none selected, the title returns to bucketName and the menu is
     * emptied.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(selectedMedia.size() < 1){
            getSupportActionBar().setTitle(bucketName);
            menu.clear();
            // The hide runs only while the button is visible, so the empty state can be redrawn
            // repeatedly without replaying the animation.
            if(openNativeGalleryButton.getVisibility() == View.VISIBLE) {
                UiHelper.toggleHideAnimated(openNativeGalleryButton, this);
            }
        }
        else{
            getSupportActionBar().setTitle(selectedMedia.size()+" "+getString(R.string.selected_tag));
            getMenuInflater().inflate(R.menu.gallery_menu, menu);
            UiHelper.toggleShowAnimated(openNativeGalleryButton, this);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()){

            case R.id.action_send: {
                // This is the same broadcast sendSelectedMedia makes, followed by closing the
                // screen.
                Intent intent = new Intent("around.NEWCHAT");
                intent.putExtra("mediaarray", selectedMedia);
                sendBroadcast(intent);
                finish();
                break;
            }
            case R.id.action_cancel_send:{
                // Clears both the activity's list and the adapter's list, which after any toggle
                // are the same object. It then rebinds every tile and rebuilds the menu, so the
                // title and button return to the empty state.
                selectedMedia.clear();
                adapter.selectedItems.clear();
                adapter.selectionActive = false;
                adapter.notifyDataSetChanged();
                invalidateOptionsMenu();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // PresenceRegistry's poller is kept alive only while this screen is visible. onStop turns
        // it off before calling the superclass.
        PresenceRegistry.poller.setKeepAlive(true);
    }

    @Override
    public void onStop() {
        PresenceRegistry.poller.setKeepAlive(false);
        super.onStop();
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // populateMedia reads columns 3, 4 and 6 of this projection by position, so its order must
        // be kept.
        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
        };
        // the bucket name is bound as an argument so quotes in it cannot break the query
        String selectionclause = "("+GalleryActivity.buildMediaSelection(mediaType) + ") AND " + MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME + "=?";

        // Set here so that populateMedia builds item URIs against the same table this loader
        // queries.
        contentUri = MediaStore.Files.getContentUri("external");

        // String.valueOf turns a missing bucket name into the argument text "null". Rows come
        // newest-modified first.
        return new CursorLoader(this, contentUri, projection, selectionclause, new String[]{String.valueOf(bucketName)}, MediaStore.Files.FileColumns.DATE_MODIFIED+" DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        populateMedia(data);
    }

    /**
     * Nothing needs releasing here: populateMedia keeps only the MediaData built from the cursor,
     * not the cursor itself.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
