/*
 * Builds the chat composer: it inflates the input layout, caps the emoji editor at four lines and
 * lets a toggle show either a record or a send button depending on whether anything is typed.
 * onFinishInflate attaches key, editor-action and formatting listeners to the editor, creates the
 * recording ElapsedTimer and gives the toggle an AudioRecorderStopper, so setUserData and
 * setRecordingMode(false) need inflation to have finished. LinkPreviewTask takes the typed text,
 * finds the first web URL through getHttpUrls, fetches that page with Jsoup off the main thread,
 * and shows its title, description and image in the reply strip or closes a stale link preview.
 */
package com.welvivia.findmylove.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivia.findmylove.DataTypes.ChatReplayData;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.MainActivity;
import com.welvivia.findmylove.R;
import com.welvivia.findmylove.Utils.Activities.EmojiLayout;
import com.vanniktech.emoji.EmojiEditText;

import androidx.preference.PreferenceManager;

import app.chat.attachment.AudioRecorderStopper;
import app.chat.attachment.InputEditorActionListener;
import app.chat.attachment.InputFormattingWatcher;
import app.chat.attachment.InputKeyListener;
import app.chat.attachment.MentionLinkFilter;
import app.base.common.text.LinkPatterns;
import app.billing.UiHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AroundChatInputSection extends LinearLayout {
    public EmojiEditText editText;
    public ImageView attachmentView;
    public String lastMessage;
    public ChatReplayLayout replayLayout;
    /**
     * Held weakly, so this view does not keep the activity from being collected; get() may return
     * null.
     */
    public WeakReference<Activity> activityRef;
    public Context context;
    public TextWatcher textWatcher;
    public ElapsedTimer elapsedTimer;
    public AroundToggleViewFrameLayout toggleLayout;
    public LinearLayout recordingStatusLayout;
    public MediaRecorder mediaRecorder = null;
    public ImageButton sendButton;
    public EmojiIconImage emojiIcon;
    public UserWholeData userData;
    public ImageButton recordButton;
    /**
     * The file of the recording in progress; null while nothing is recorded.
     */
    public String audioFilePath;

    /**
     * Children are looked up before setupInput runs because it reads editText and toggleLayout;
     * the editor is still empty here, so the toggle starts on the record button.
     */
    public AroundChatInputSection(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        LinearLayout.inflate(context, R.layout.chat_inputsection_textarea, this);
        this.toggleLayout = (AroundToggleViewFrameLayout) findViewById(R.id.chatToggleButton);
        recordingStatusLayout = (LinearLayout) findViewById(R.id.audioRecordingStatus);
        emojiIcon = (EmojiIconImage) findViewById(R.id.emotimg);
        this.attachmentView = findViewById(R.id.attachments);
        sendButton = findViewById(R.id.sendMsgButton);
        recordButton = findViewById(R.id.recordMsgButton);
        this.editText = (EmojiEditText) findViewById(R.id.chat_message);
        this.replayLayout = (ChatReplayLayout) findViewById(R.id.replaySection);
        setupInput();
    }

    /**
     * Showing only fades the status row in; hiding also stops the timer, which ends its repost
     * loop.
     */
    public void setRecordingMode(boolean recording) {
        if(recording) {
            UiHelper.fadeIn(recordingStatusLayout);
        } else {
            elapsedTimer.stopTimer();
            UiHelper.fadeOut(recordingStatusLayout);
        }
    }


    /**
     * Caps the editor at 4 lines; the toggle shows the record button while nothing is typed and
     * the send button otherwise.
     */
    public void setupInput() {
        // Trimmed, so text of only spaces or newlines, e.g. "  \n", gives length 0 and still
        // counts as empty.
        String message = this.editText.getText().toString().trim();
        int length = message.length();
        this.editText.setMaxLines(4);
        // With nothing typed the toggle offers the record button instead of send.
        if (length == 0) {
            this.toggleLayout.switchView(this.recordButton);
            return;
        }
        this.toggleLayout.switchView(this.sendButton);
    }

    public ImageView getAtachmentView() {
        return this.attachmentView;
    }

    public EmojiEditText getEditTextView() {
        return this.editText;
    }

    public ImageButton getSendMsgButton() {
        return this.sendButton;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The send-on-Enter setting is read only here, at inflation, so a later change reaches
        // this view only when it is inflated again.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean isChatSendWithEnter = sharedPref.getBoolean("pref_chat_enter_send", false);
        if (isChatSendWithEnter) {
            // A Send IME action with a plain text input class lets the keyboard offer Send,
            // handled by InputEditorActionListener, instead of a newline key.
            this.editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
            this.editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        }
        this.editText.setOnKeyListener(new InputKeyListener(this));
        this.editText.setOnEditorActionListener(new InputEditorActionListener(this));
        this.getRootView();
        this.textWatcher = new InputFormattingWatcher(this);
        this.editText.addTextChangedListener(this.textWatcher);
        // Created here rather than in the constructor, so elapsedTimer is null for any call made
        // before inflation completes.
        elapsedTimer = new ElapsedTimer((TextView) findViewById(R.id.record_time));

        toggleLayout.setListner(new AudioRecorderStopper(this));
        toggleLayout.setStartTouchListnerOnButton();
    }

    public void setContextActivity(WeakReference<Activity> contextActivity) {
        activityRef = contextActivity;
    }

    public void setUserData(UserWholeData data) {
        this.userData = data;
        elapsedTimer.userId = data.user_id;
    }

    public void setupWithEmojiLayout(WeakReference<EmojiLayout> layout) {

        layout.get().bindEditText(new WeakReference<>(editText), new WeakReference<>(emojiIcon));
    }

    /**
     * doInBackground runs on a worker thread and hands previews through publishProgress to
     * onProgressUpdate on the main thread; the String result is always null.
     */
    public class LinkPreviewTask extends AsyncTask<Spannable, ChatReplayData, String> {

        @Override
        public void onProgressUpdate(ChatReplayData... previews) {
            if (previews != null && previews[0] != null) {
                if (previews[0] != null) {
                    replayLayout.showReplay(previews[0], true);
                }
            } else if (replayLayout.getReplayData() != null && replayLayout.getReplayData().type == 5) {
                replayLayout.close();
            }
        }

        @Override
        public void onPostExecute(String result) {
        }

        @Override
        public String doInBackground(Spannable... texts) {
            // Only the first accepted URL is previewed; with no URL nothing is published and the
            // strip is left as is.
            ArrayList<LinkPatterns.LinkMatch> links = getHttpUrls(texts[0]);
            if (links.size() > 0) {
                String url = links.get(0).url;
                ChatReplayData chatReplayData = new ChatReplayData();
                chatReplayData.content_ID = url;
                chatReplayData.type = 5; // link
                // skip when this link is already shown or another kind of reply is attached
                if (replayLayout.getReplayData() != null && replayLayout.getReplayData().content_ID != null
                        && replayLayout.getReplayData().content_ID.equals(url)
                        || replayLayout.getReplayData() != null && replayLayout.getReplayData().type != 5) {
                    // && binds tighter than ||, so the test reads (this link already shown) or (a
                    // non-link reply attached); the null preview then makes the final check skip
                    // publishing.
                    chatReplayData = null;
                } else {
                    try {
                        String userAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.106 Safari/537.36";
                        // Blocking fetch with a fixed desktop browser user-agent; an IOException,
                        // including an HTTP error status, is printed and leaves userName null,
                        // which publishes a null preview.
                        Document document = Jsoup.connect(url).userAgent(userAgent).get();
                        // page title with normalised whitespace
                        String pageText = document.title();
                        // Jsoup gives an empty string, not null, for a page without a title, so a
                        // page fetched without exception is published.
                        chatReplayData.userName = pageText;
                        pageText = "";
                        // The first description meta tag carrying a content attribute wins; with
                        // none, the description stays the empty string set above.
                        for (Element meta : document.select("meta[name=description]")) {
                            if (!meta.hasAttr("content")) continue;
                            pageText = meta.attr("content");
                            break;
                        }
                        chatReplayData.description = pageText;
                        Elements images = document.select("meta[property=og:image]");
                        if (images.first() != null) {
                            chatReplayData.contentUri = images.first().attr("content");
                        }
                        System.out.println("src :<<<------>>> null");
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (chatReplayData != null) {
                    publishProgress(chatReplayData.userName == null ? null : chatReplayData);
                }
            }
            return null;
        }
    }

    private ArrayList<LinkPatterns.LinkMatch> getHttpUrls(Spannable text) {
        ArrayList<LinkPatterns.LinkMatch> httpLinks = new ArrayList<>();
        Pattern webUrlPattern = Pattern.compile("(" + LinkPatterns.urlRegex + ")");

        String[] schemes = {"http://", "https://", "rtsp://",};
        MentionLinkFilter matchFilter = new MentionLinkFilter(this);

        Matcher matcher = webUrlPattern.matcher(text);

        int matchStart;
        int matchEnd;

        while (matcher.find()) {
            matchStart = matcher.start();
            matchEnd = matcher.end();

            boolean allowed = matchFilter.acceptMatch(text, matchStart, matchEnd);

            if (allowed) {
                LinkPatterns.LinkMatch linkMatch = new LinkPatterns.LinkMatch();

                String url = matcher.group(0);

                boolean hasPrefix = false;

                for (int i = 0; i < schemes.length; i++) {
                    if (url.regionMatches(true, 0, schemes[i], 0, schemes[i].length())) {
                        // This URL already contains (as a prefix) one of the patterns.
                        hasPrefix = true;

                        if (!url.regionMatches(false, 0, schemes[i], 0,
                                schemes[i].length())) {
                            // The prefix is not in lowercase. Rebuild 'url' again but this
                            // time force the scheme part to be lowercase.
                            url = schemes[i] + url.substring(schemes[i].length());
                        }

                        break;
                    }
                }

                if (!hasPrefix) {
                    // This url has no scheme prefix (e.g. 'www.google.com') so add the
                    // default one.
                    url = schemes[0] + url;
                }

                linkMatch.url = url;


                httpLinks.add(linkMatch);
            }
        }
        return httpLinks;
    }


    /**
     * run() redraws the label and reposts itself on the main looper every 5 ms while a start time
     * is set and stopTimer has not been called.
     */
    public static class ElapsedTimer implements Runnable {
        public TextView timeView = null;
        public final AtomicLong startTime = new AtomicLong(0);
        public boolean stopped = false;
        public String userId;

        public ElapsedTimer(TextView timeView) {
            this.timeView = timeView;
        }

        public String getElapsedText() {
            // Example: a start 65,000 ms ago gives 65 s, shown as "01:05"; toSeconds drops the
            // part below one second.
            return DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime.get()));
        }

        /**
         * Milliseconds since the start, without stopping the timer.
         */
        public long getElapsedTime() {
            return System.currentTimeMillis() - startTime.get();
        }

        public long stopTimer() {
            // Elapsed is read before the reset; a zero startTime makes any already posted run()
            // exit at its first check, and stopped stops further reposts.
            long elapsed = System.currentTimeMillis() - startTime.get();
            startTime.set(0);
            stopped = true;
            return elapsed;
        }

        @Override
        public void run() {
            if (startTime.get() > 0) {
                if (timeView != null)
                    timeView.setText(getElapsedText());

                MainActivity.setTypingStatus(2, userId);

                // Posting to the main looper keeps each label update on the UI thread whichever
                // thread ran the first tick.
                if (!stopped)
                    new Handler(Looper.getMainLooper()).postDelayed(this, 5);
            }
        }
    }
}
