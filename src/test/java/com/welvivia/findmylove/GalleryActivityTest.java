/*
 * Robolectric tests for the device gallery screens. The folder grid is built from media added to
 * the DeviceMediaStore fake, and the folder screen supports single and multiple selection. The
 * tests cover sending to an open chat through the around.NEWCHAT broadcast and returning a pick
 * through the gallery in ACTION_PICK mode. They also cover copying a system picker's file into the
 * app's folder, listing a chat's shared media, surviving activity recreation, and tile visuals.
 * setUp signs in Asha, stores and follows Ravi, and waits for Ravi's local record. It then adds
 * five files: two in Camera, an image and a video in WhatsApp, and one with no folder. Lists only
 * create view holders after the layout helper measures them, so tests call it before looking up
 * positions.
 */
package com.welvivia.findmylove;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welvivia.findmylove.CustomViews.MediaSquareFrameLayout;
import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.DataTypes.MediaData;
import com.welvivia.findmylove.Services.MainServiceThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.billing.UiHelper;
import app.billing.UserHelper;
import restserver.ApiServer;

/**
 * Runs under Robolectric's native graphics mode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    ApiServer server;
    Application app;
    /**
     * e.jpg is the only file with no folder name. The picker test hands it back as the user's
     * choice.
     */
    File newestFile;
    /**
     * Saved by openFolder so the pick test can deliver the folder's result back to the gallery
     * under the same intent.
     */
    Intent folderIntent;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.signedInUser("+919876543210", "Asha", 1);
        TestDb.storeProfile("u-ravi", "Ravi", "+919800000001", "null");
        MainServiceThread.followUser(app, "u-ravi", null, null);
        // Waits until Ravi's record is stored locally, because later tests open a chat with u-ravi
        // and list Ravi's shared media.
        AppTestSupport.waitFor(() -> UserHelper.loadUser(app, "u-ravi") != null);

        DeviceMediaStore.install();
        File dir = app.getExternalFilesDir("DCIM");
        DeviceMediaStore.add(dir, "a.jpg", ChatTestSupport.png(8, 6), 1, "image/jpeg", "Camera", 100);
        DeviceMediaStore.add(dir, "b.jpg", ChatTestSupport.png(8, 6), 1, "image/jpeg", "Camera", 200);
        DeviceMediaStore.add(dir, "c.jpg", ChatTestSupport.png(8, 6), 1, "image/jpeg", "WhatsApp", 150);
        // The fourth argument is 1 for the images and 3 for the video. The shared-media test
        // expects type 3 for the mp4, too.
        DeviceMediaStore.add(dir, "d.mp4", ChatTestSupport.png(8, 6), 3, "video/mp4", "WhatsApp", 50);
        // a file at the storage root has no folder name
        DeviceMediaStore.add(dir, "e.jpg", ChatTestSupport.png(8, 6), 1, "image/jpeg", null, 300);
        newestFile = new File(dir, "e.jpg");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A list creates no view holders until it is measured and laid out. This fixes the list at
     * 1080x1920 pixels so findViewHolderForAdapterPosition returns children.
     */
    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The gallery as the chat's attachment button opens it. */
    GalleryActivity galleryFromChat(ChatWindow chat) {
        // AttachmentActionHandler is an inner class, so it is created on the chat instance. The
        // started request is then read from the chat's shadow.
        chat.new AttachmentActionHandler().openGallery(ChatWindow.REQUEST_GALLERY);
        Intent intent = shadowOf(chat).getNextStartedActivityForResult().intent;
        return started(GalleryActivity.class, intent);
    }

    <T extends Activity> T started(Class<T> cls, Intent intent) {
        // Fails early if the intent targets a different activity than the one the test expects.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    GallerySubDirectoryActivity openFolder(GalleryActivity gallery, int position) throws InterruptedException {
        // The gallery is laid out first, so the holder at this position exists when its folder
        // view is clicked.
        layout(gallery.recyclerView);
        ((GalleryActivity.MediaAdapter.FolderViewHolder) gallery.recyclerView.findViewHolderForAdapterPosition(position))
                .folderView.performClick();
        folderIntent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        GallerySubDirectoryActivity folder = started(GallerySubDirectoryActivity.class, folderIntent);
        // The folder's media load completes asynchronously, so the test waits for it before laying
        // out the folder list.
        AppTestSupport.waitFor(() -> folder.mediaItems.size() > 0);
        layout(folder.recyclerView);
        return folder;
    }

    View item(GallerySubDirectoryActivity folder, int position) {
        // Returns the tile's clickable area, which is the target for the click and long-click
        // selection gestures.
        return ((GallerySubDirectoryActivity.SubDirectoryAdapter.SubDirectoryHolder)
                folder.recyclerView.findViewHolderForAdapterPosition(position)).thumbnailFrame.tileClickableArea;
    }

    @Test
    public void foldersWithCountsAndTypesThenSeveralPicturesAreSentToTheOpenChat() throws InterruptedException {
        org.robolectric.android.controller.ActivityController<ChatWindow> chatScreen = Robolectric.buildActivity(ChatWindow.class,
                new Intent(app, ChatWindow.class).putExtra("userid", "u-ravi")).setup();
        ChatWindow chat = chatScreen.get();
        int chatsBefore = chat.windowChats.size();
        GalleryActivity gallery = galleryFromChat(chat);
        // the gallery covers the chat, which stays open behind it
        chatScreen.pause().stop();
        AppTestSupport.waitFor(() -> gallery.mediaList.size() == 3);

        layout(gallery.recyclerView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            GalleryActivity.MediaAdapter.FolderViewHolder h = (GalleryActivity.MediaAdapter.FolderViewHolder)
                    gallery.recyclerView.findViewHolderForAdapterPosition(i);
            shown.add(h.folderView.folderNameText.getText() + ":" + h.folderView.countText.getText()
                    + ":" + (h.folderView.typeIndicator.getVisibility() == View.VISIBLE ? "icon" : "mixed"));
        }
        // Folders are expected in this order: the nameless folder first, shown as an empty name,
        // then Camera, then WhatsApp. WhatsApp holds an image and a video, so it shows no type
        // icon.
        assertEquals(List.of(":1:icon", "Camera:2:icon", "WhatsApp:2:mixed"), shown);
        assertEquals(View.GONE, gallery.noMediasAvailable.getVisibility());

        GallerySubDirectoryActivity camera = openFolder(gallery, 1);
        assertEquals("Camera", camera.getSupportActionBar().getTitle().toString());
        assertEquals(2, camera.mediaItems.size());
        // A long click selects the first item, which starts multi-select. The following tap adds
        // the second item, giving 2 selected and the title "2 selected".
        item(camera, 0).performLongClick();
        item(camera, 1).performClick();
        AppTestSupport.idle();
        assertEquals(2, camera.selectedMedia.size());
        assertEquals("2 " + camera.getString(R.string.selected_tag), camera.getSupportActionBar().getTitle().toString());

        camera.openNativeGalleryButton.performClick();
        AppTestSupport.idle();
        Intent sent = null;
        // Keeps the last broadcast with the new-chat action, which is the one the send produced.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("around.NEWCHAT".equals(i.getAction())) sent = i;
        @SuppressWarnings("unchecked")
        ArrayList<MediaData> media = (ArrayList<MediaData>) sent.getSerializableExtra("mediaarray");
        assertEquals(2, media.size());
        assertEquals(camera.mediaItems.get(0).uri, media.get(0).uri);
        assertTrue(camera.isFinishing());
        // Each sent picture adds one entry to the chat's list, so there are two more entries than
        // before.
        assertEquals(chatsBefore + 2, chat.windowChats.size());
    }

    @Test
    public void eachFolderIsASquareTileInItsRowOfTheGrid() throws InterruptedException {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> gallery.mediaList.size() == 3);
        layout(gallery.recyclerView);
        for (int i = 0; i < 3; i++) {
            View tile = gallery.recyclerView.findViewHolderForAdapterPosition(i).itemView;
            // Each tile is a quarter of the list's height: 1920 / 4 = 480 pixels tall, and just as
            // wide.
            assertEquals(gallery.recyclerView.getHeight() / 4, tile.getHeight());
            assertEquals(tile.getHeight(), tile.getWidth());
        }
        assertEquals("Camera", openFolder(gallery, 1).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void afterCancelATapSendsThatOnePicture() throws InterruptedException {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> gallery.mediaList.size() == 3);
        GallerySubDirectoryActivity camera = openFolder(gallery, 1);
        item(camera, 0).performLongClick();
        item(camera, 1).performClick();
        // Cancelling clears the selection, and the list is laid out again before its holders are
        // read.
        shadowOf(camera).clickMenuItem(R.id.action_cancel_send);
        layout(camera.recyclerView);
        // With no selection, one tap sends only that item, and the first broadcast carries just
        // this item.
        item(camera, 1).performClick();
        assertTrue(camera.isFinishing());
        @SuppressWarnings("unchecked")
        ArrayList<MediaData> media = (ArrayList<MediaData>) shadowOf(app).getBroadcastIntents().get(0).getSerializableExtra("mediaarray");
        assertEquals(List.of(camera.mediaItems.get(1)), media);
    }

    @Test
    public void withPickOneTappedItemIsReturnedThroughTheGallery() throws InterruptedException {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class).setAction(Intent.ACTION_PICK)).setup().get();
        AppTestSupport.waitFor(() -> gallery.mediaList.size() == 3);
        GallerySubDirectoryActivity whatsApp = openFolder(gallery, 2);
        item(whatsApp, 0).performClick();
        assertTrue(whatsApp.isFinishing());
        Intent picked = shadowOf(whatsApp).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(whatsApp).getResultCode());

        // The folder's result is fed to the gallery under the saved request. The gallery then
        // finishes with the same uri as its own data.
        shadowOf(gallery).receiveResult(folderIntent, Activity.RESULT_OK, picked);
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(whatsApp.mediaItems.get(0).uri, shadowOf(gallery).getResultIntent().getDataString());
    }

    @Test
    public void theSystemPickersFileIsCopiedIntoTheAppsFolderAndReturned() throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class)).setup().get();
        gallery.openNativeGalleryButton.performClick();
        Intent chooser = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // The button starts a chooser that wraps a GET_CONTENT intent under EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // a file manager's pick of a file on the storage
        shadowOf(gallery).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(newestFile)));
        assertTrue(gallery.isFinishing());
        Uri copy = shadowOf(gallery).getResultIntent().getData();
        assertEquals("com.welvivia.findMyLove.fileprovider", copy.getAuthority());
        assertTrue(copy.getPath().startsWith("/external/Around Files/Feed Media/"));
        File copied = new File(android.os.Environment.getExternalStorageDirectory(),
                copy.getPath().substring("/external/".length()));
        assertArrayEquals(java.nio.file.Files.readAllBytes(newestFile.toPath()), java.nio.file.Files.readAllBytes(copied.toPath()));
    }

    @Test
    public void aChatsSharedMediaListsItsPicturesAndVideosOnly() throws InterruptedException {
        // Four chats with types 1, 0, 3 and 6. Only the jpg of type 1 and the mp4 of type 3 are
        // expected to be listed: the text chat with "null" and the pdf of type 6 are left out.
        String[][] sent = {{"1", "content://x/1.jpg"}, {"0", "null"}, {"3", "content://x/2.mp4"}, {"6", "content://x/3.pdf"}};
        for (String[] s : sent) {
            GroupChatData chat = new GroupChatData();
            chat.userid = "u-ravi";
            chat.type = Integer.parseInt(s[0]);
            chat.msg = "m";
            chat.timestamp = System.currentTimeMillis();
            chat.media_id = UiHelper.insertMedia(app, s[1], s[1], s[1] + ".thumb", s[1] + ".thumb", 10);
            UiHelper.insertChat(app, chat);
        }
        GallerySubDirectoryActivity shared = Robolectric.buildActivity(GallerySubDirectoryActivity.class,
                new Intent(app, GallerySubDirectoryActivity.class).putExtra("userid", "u-ravi")).setup().get();
        AppTestSupport.waitFor(() -> shared.mediaItems.size() == 2);
        assertEquals(app.getString(R.string.shared_medias), shared.getSupportActionBar().getTitle().toString());
        assertEquals("content://x/1.jpg", shared.mediaItems.get(0).uri);
        assertEquals(3, shared.mediaItems.get(1).type);
    }

    @Test
    public void afterARotationTheGalleryAndItsFoldersStillListTheirMedia() throws InterruptedException {
        org.robolectric.android.controller.ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class)).setup();
        AppTestSupport.waitFor(() -> gallery.get().mediaList.size() == 3);
        // Recreating simulates a rotation. Idle lets any reload finish before the lists are
        // checked again.
        gallery.recreate();
        AppTestSupport.idle();
        assertEquals(3, gallery.get().mediaList.size());
        assertEquals(View.GONE, gallery.get().noMediasAvailable.getVisibility());
        layout(gallery.get().recyclerView);
        assertEquals(3, gallery.get().recyclerView.getChildCount());

        org.robolectric.android.controller.ActivityController<GallerySubDirectoryActivity> camera = Robolectric.buildActivity(
                GallerySubDirectoryActivity.class, new Intent(app, GallerySubDirectoryActivity.class).putExtra("bucket", "Camera")).setup();
        AppTestSupport.waitFor(() -> camera.get().mediaItems.size() == 2);
        String first = camera.get().mediaItems.get(0).uri;
        camera.recreate();
        AppTestSupport.idle();
        assertEquals(2, camera.get().mediaItems.size());
        assertEquals(first, camera.get().mediaItems.get(0).uri);
        assertEquals(View.GONE, camera.get().noMediasView.getVisibility());

        GroupChatData chat = new GroupChatData();
        chat.userid = "u-ravi";
        chat.type = 1;
        chat.msg = "m";
        chat.timestamp = System.currentTimeMillis();
        chat.media_id = UiHelper.insertMedia(app, "content://x/1.jpg", "content://x/1.jpg", "t", "t", 10);
        UiHelper.insertChat(app, chat);
        org.robolectric.android.controller.ActivityController<GallerySubDirectoryActivity> shared = Robolectric.buildActivity(
                GallerySubDirectoryActivity.class, new Intent(app, GallerySubDirectoryActivity.class).putExtra("userid", "u-ravi")).setup();
        AppTestSupport.waitFor(() -> shared.get().mediaItems.size() == 1);
        shared.recreate();
        AppTestSupport.idle();
        assertEquals(1, shared.get().mediaItems.size());
    }

    /**
     * Returns the colour of a plain colour background, and TRANSPARENT for any other background or
     * none.
     */
    static int background(View view) {
        return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : Color.TRANSPARENT;
    }

    @Test
    public void aTilesCheckBoxHighlightAndSizeFollowItsItem() throws InterruptedException {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(app, GalleryActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> gallery.mediaList.size() == 3);
        GallerySubDirectoryActivity camera = openFolder(gallery, 1);
        RecyclerView.ViewHolder holder = camera.recyclerView.findViewHolderForAdapterPosition(0);
        MediaSquareFrameLayout tile = ((GallerySubDirectoryActivity.SubDirectoryAdapter.SubDirectoryHolder) holder).thumbnailFrame;
        // the check box shows while the item is unselected
        assertEquals(View.VISIBLE, tile.tileCheckBoxArea.getVisibility());
        item(camera, 0).performLongClick();
        assertEquals(View.GONE, tile.tileCheckBoxArea.getVisibility());
        // A selected tile hides its check box and takes the blue_500 background. A second click
        // deselects it and restores both.
        assertEquals(app.getColor(R.color.blue_500), background(tile));
        item(camera, 0).performClick();
        assertEquals(View.VISIBLE, tile.tileCheckBoxArea.getVisibility());
        assertEquals(Color.TRANSPARENT, background(tile));

        // a tile bound before to an item of unknown size shows the size of its next item
        tile.bindItem(camera, 1, Uri.parse(camera.mediaItems.get(1).uri), -1);
        assertEquals(View.GONE, tile.sizeText.getVisibility());
        camera.recyclerView.getAdapter().onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, tile.sizeText.getVisibility());
    }
}
