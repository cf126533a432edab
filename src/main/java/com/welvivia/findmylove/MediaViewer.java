/*
 * Shows the media of one chat as full-screen pages that can be swiped. onCreate looks up the
 * user's name for the title, reads the chat rows with media into mediaList and finds the page of
 * the medium that was tapped. MediaPagerAdapter builds each page when the pager needs it, choosing
 * the view by the message type. A medium whose url still points to the server is downloaded
 * through download, which records the local copy in storage and in the list entry before showing
 * it. onResume and onPause switch the presence keep-alive on and off while the viewer is in front.
 */
package com.welvivia.findmylove;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welvivia.findmylove.CustomViews.AroundDownloadAudioView;
import com.welvivia.findmylove.CustomViews.AroundDownloadGifView;
import com.welvivia.findmylove.CustomViews.AroundDownloadImageView;
import com.welvivia.findmylove.CustomViews.AroundDownloadVideoView;
import com.welvivia.findmylove.CustomViews.AroundMinimalMediaController;
import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.DataTypes.UserWholeData;

import app.billing.ChatDataUtils;
import app.billing.FeedMedia;
import app.billing.PresenceRegistry;
import app.billing.UiHelper;
import app.billing.UserHelper;
import app.callback.TextCallback;
import app.chat.attachment.AudioDownloadListener;
import app.chat.attachment.GifDownloadListener;
import app.chat.attachment.ImageDownloadListener;
import app.chat.attachment.VideoDownloadListener;
import app.text.MessageFormatter;

import java.util.ArrayList;

/**
 * Full-screen pages of the images, audio, videos and GIFs of the chat with one user ("userID"),
 * opened at the medium "mediaID". A medium still on the server is downloaded when its page is
 * made, and its local copy is recorded.
 */
public class MediaViewer extends AppCompatActivity {

    public String userId;
    /**
     * -1 if the extra is missing, so the pager then opens at the first page unless some row has
     * media id -1.
     */
    public long mediaId;
    /**
     * Filled once in onCreate, and page positions index into it; download replaces an entry's
     * server url with the local one, so a page made again later shows the local copy.
     */
    public ArrayList<GroupChatData> mediaList = new ArrayList<>();
    public ViewPager pager;
    public MediaPagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_viewer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.findViewById(R.id.up_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow behaves like the back key.
                onBackPressed();
            }
        });

        userId = getIntent().getStringExtra("userID");
        mediaId = getIntent().getLongExtra("mediaID", -1);

        // An unknown user gives an empty title instead of a crash.
        UserWholeData user = UserHelper.loadUser(getApplicationContext(), userId);
        ((TextView) findViewById(R.id.title)).setText(user != null ? user.user_name : "");

        // Flags 15: images, audio, videos and GIFs, oldest first.
        Cursor cursor = ChatDataUtils.queryChats(this, userId, 15);
        // If no row matches mediaId, the pager opens at position 0.
        int start = 0;
        while (cursor.moveToNext()) {
            GroupChatData chat = ChatDataUtils.cursorToChatData(cursor, false);
            // With rows of media ids 7, 9 and 12 and mediaID 9, start becomes 1; if several rows
            // match, the last one wins, because start is overwritten each time.
            if (chat.media_id == mediaId) {
                start = mediaList.size();
            }
            mediaList.add(chat);
        }
        // Every row has been copied into mediaList, so the cursor is not needed any more.
        cursor.close();

        pager = findViewById(R.id.mediaPager);
        adapter = new MediaPagerAdapter();
        pager.setAdapter(adapter);
        // false jumps straight to the page without scrolling through the others.
        pager.setCurrentItem(start, false);
    }

    /**
     * A medium whose url still points to the server; "null" marks one without a file.
     */
    public static boolean isRemote(String url) {
        // Only looks for "https" anywhere in the url: a server url is remote, while a local uri
        // and null are not.
        return url != null && url.contains("https");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keep-alive is on only between resume and pause, while the viewer is in front.
        PresenceRegistry.poller.setKeepAlive(true);
    }

    @Override
    public void onPause() {
        PresenceRegistry.poller.setKeepAlive(false);
        // Runs on every pause, before super.onPause, together with switching the keep-alive off.
        FeedMedia.releasePlayer();
        super.onPause();
    }

    /**
     * Pages are built and removed as the user swipes, so instantiateItem may run several times for
     * the same position.
     */
    public class MediaPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the page and its key are the same
            // object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final GroupChatData chat = mediaList.get(position);
            LayoutInflater inflater = LayoutInflater.from(MediaViewer.this);
            View page;
            // Type 2 is audio, 3 video and 5 GIF; any other type, images included, gets the image
            // page.
            switch (chat.type) {
                case 2: {
                    page = inflater.inflate(R.layout.media_viewer_audio, container, false);
                    final AroundDownloadAudioView audioView = (AroundDownloadAudioView) page;
                    // The listener is set before the first download can start, so the view can
                    // react to transfer events.
                    audioView.setOnFileUploadListener(new AudioDownloadListener(audioView));
                    audioView.setSizeText(MessageFormatter.formatBytes(chat.mediaSize));
                    // A remote medium shows its download state until the file arrives; the
                    // callback then switches the view to the local copy.
                    if (isRemote(chat.final_url)) {
                        audioView.setLocallyAvailable(false);
                        download(chat, audioView.downloadView, new TextCallback() {
                            @Override
                            public void onTextResult(String localUri) {
                                audioView.setLocallyAvailable(true);
                                audioView.setUpAudioUri(Uri.parse(localUri));
                            }
                        });
                    } else {
                        audioView.setLocallyAvailable(true);
                        audioView.setUpAudioUri(Uri.parse(chat.final_url));
                    }
                    break;
                }
                case 3: {
                    page = inflater.inflate(R.layout.media_viewer_video, container, false);
                    final AroundDownloadVideoView videoView = page.findViewById(R.id.mediaVideoView);
                    // Links the video to the controller inside the same page layout.
                    videoView.setMinimalMediaController(page.findViewById(R.id.mediaController));
                    videoView.setOnFileUploadListener(new VideoDownloadListener(videoView));
                    videoView.setSizeText(MessageFormatter.formatBytes(chat.mediaSize));
                    // String.valueOf turns a null preview url into the text "null", so Uri.parse
                    // is never given null.
                    videoView.setImageViewUri(Uri.parse(String.valueOf(chat.temp_url)));
                    if (isRemote(chat.final_url)) {
                        videoView.setLocallyAvailable(false);
                        download(chat, videoView.getDownloadView(), new TextCallback() {
                            @Override
                            public void onTextResult(String localUri) {
                                videoView.setLocallyAvailable(true);
                                videoView.setUpVideoUri(Uri.parse(localUri));
                            }
                        });
                    } else {
                        videoView.setLocallyAvailable(true);
                        videoView.setUpVideoUri(Uri.parse(chat.final_url));
                    }
                    break;
                }
                case 5: {
                    page = inflater.inflate(R.layout.media_viewer_gif, container, false);
                    final AroundDownloadGifView gifView = (AroundDownloadGifView) page;
                    gifView.setOnFileUploadListener(new GifDownloadListener(gifView));
                    gifView.setSizeText(MessageFormatter.formatBytes(chat.mediaSize));
                    // The GIF gets a preview from temp_url whether or not its file is local, as
                    // the video does above.
                    gifView.setImageViewUri(Uri.parse(String.valueOf(chat.temp_url)));
                    if (isRemote(chat.final_url)) {
                        gifView.setLocallyAvailable(false);
                        download(chat, gifView.getDownloadView(), new TextCallback() {
                            @Override
                            public void onTextResult(String localUri) {
                                gifView.setLocallyAvailable(true);
                                gifView.setUpGifUri(Uri.parse(localUri));
                            }
                        });
                    } else {
                        gifView.setLocallyAvailable(true);
                        gifView.setUpGifUri(Uri.parse(chat.final_url));
                    }
                    break;
                }
                default: {
                    page = inflater.inflate(R.layout.media_viewer_image, container, false);
                    final AroundDownloadImageView imageView = (AroundDownloadImageView) page;
                    imageView.setOnFileUploadListener(new ImageDownloadListener(imageView));
                    imageView.setSizeText(MessageFormatter.formatBytes(chat.mediaSize));
                    if (isRemote(chat.final_url)) {
                        imageView.setLocallyAvailable(false);
                        // Only an image still on the server shows the preview from temp_url; the
                        // callback replaces it with the downloaded file.
                        imageView.setImageViewUri(Uri.parse(String.valueOf(chat.temp_url)));
                        download(chat, imageView.getDownloadView(), new TextCallback() {
                            @Override
                            public void onTextResult(String localUri) {
                                imageView.setLocallyAvailable(true);
                                imageView.setImageViewUri(Uri.parse(localUri));
                            }
                        });
                    } else {
                        imageView.setLocallyAvailable(true);
                        // A local image is shown straight from its stored url, with no preview
                        // step.
                        imageView.setImageViewUri(Uri.parse(chat.final_url));
                    }
                    break;
                }
            }
            // The page must be added to the container before it is returned, as PagerAdapter
            // requires.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Takes the page out when the pager drops it; the entry stays in mediaList, so the
            // page can be built again.
            container.removeView((View) object);
        }
    }

    /**
     * Downloads the medium, records the local copy for its server url and then shows it.
     */
    public void download(final GroupChatData chat, com.welvivia.findmylove.CustomViews.AroundDownloadView downloadView, final TextCallback shown) {
        // The finished transfer reports the local uri through this callback.
        UiHelper.startMediaTransfer(this, chat.final_url, chat.type, 0, downloadView, new TextCallback() {
            @Override
            public void onTextResult(String localUri) {
                // Records the local copy under the server url; this has to happen before the next
                // line, which replaces that url on the entry.
                UiHelper.updateMediaLocalUri(getApplicationContext(), chat.final_url, localUri);
                // After this, isRemote is false for the entry, so a page built again for it loads
                // the local file instead of downloading.
                chat.final_url = localUri;
                // The page is updated only after the local copy has been recorded.
                shown.onTextResult(localUri);
            }
        });
    }
}
