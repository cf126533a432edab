/*
 * Shows the messages of a group chat as RecyclerView rows, choosing a layout from each message's
 * sender and type and binding text, image, video, GIF, audio and info rows. Binding does more than
 * draw: a received message whose msgseen is 2 is queued in SQLite as a pending seen update, unsent
 * media of the current user starts uploading, and received remote media starts downloading. When a
 * download finishes, the row's final_url is rewritten and the row is rebound. The adapter also
 * answers DateDecoration's questions about date headers. The chatList and selectedItems fields are
 * shared by binding, click handlers and decorations.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.welvivia.findmylove.CustomViews.AroundChatAudioThumbline;
import com.welvivia.findmylove.CustomViews.AroundChatImageThumbline;
import com.welvivia.findmylove.CustomViews.ChatReplayLayout;
import com.welvivia.findmylove.CustomViews.CircleColorImageView;
import com.welvivia.findmylove.DataTypes.ChatReplayData;
import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.MediaViewer;
import com.welvivia.findmylove.R;
import com.vanniktech.emoji.EmojiTextView;

import app.billing.PrefsHelper;
import app.billing.FeedMedia;
import app.billing.UiHelper;
import app.text.MessageFormatter;
import app.text.UriUtils;
import app.callback.GroupChatListener;
import app.callback.TextCallback;
import app.callback.TimedListener;
import app.chat.attachment.ThumblineClickListener;
import app.chat.attachment.ThumblineDownloadTask;
import app.chat.decor.DateDecoration;
import app.chat.decor.callback.DecorationCallbacks;
import app.chat.holder.DecorTextHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements DecorationCallbacks so a date decoration can ask it, per adapter position, whether a
 * date header belongs above a row (shouldDecorate) and what that header says (bindDecorHolder).
 */
public class GroupChatAdapter extends RecyclerView.Adapter
        implements DecorationCallbacks {

    public Context context;
    /**
     * Adapter positions index straight into this list. Binding writes back into its entries
     * (msgseen, chat_seen_time, final_url), so the caller's list sees those changes.
     */
    public ArrayList<GroupChatData> chatList;
    public UserWholeData currentUser;
    public RecyclerView recyclerView;
    /**
     * Keyed by adapter position. A true entry makes the row draw with the chat_selection colour on
     * its next bind. Tapping a reply preview sets entries here, and this file never clears them.
     */
    public SparseBooleanArray selectedItems;
    /**
     * Starts at -2, a value findFirstVisibleItemPosition never returns, so the first scroll that
     * reaches the top (0) or finds no visible row (-1) always records it.
     */
    public int lastScrollPosition = -2;
    /**
     * Refreshed on every scroll event with the first visible row's position.
     */
    public int firstVisiblePosition;
    public ClipboardManager clipboardManager;
    /**
     * Holds the last text copied by a long press on a message.
     */
    public ClipData clipData;
    /**
     * When false, the sender's name is hidden on every row. When true, it is shown only on
     * received messages.
     */
    public boolean showSenderName = true;

    /**
     * A null recyclerView is allowed. The fields are still set, but no scroll listener is
     * attached, so firstVisiblePosition and lastScrollPosition keep their start values.
     */
    public GroupChatAdapter(Context context, ArrayList<GroupChatData> chatList, boolean showSenderName, RecyclerView recyclerView, UserWholeData user) {
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        currentUser = user;

        this.context = context;
        this.chatList = chatList;
        this.recyclerView = recyclerView;
        selectedItems = new SparseBooleanArray();
        this.showSenderName = showSenderName;

        if (recyclerView == null)
            return;

        // The view must already have a LinearLayoutManager, because the cast fails for any other
        // manager type. The listener below captures this instance.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                layoutManager.getItemCount();

                // Gives RecyclerView.NO_POSITION (-1) when no row is visible.
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // lastScrollPosition changes only when the top row, or no row, is first visible.
                // Scrolling from position 0 to position 7 and back to 0 records 0 once and then
                // leaves it alone until the value at the top differs.
                if (firstVisiblePosition <= 0 && lastScrollPosition != firstVisiblePosition) {
                    lastScrollPosition = firstVisiblePosition;
                }
            }

        });
    }

    @Override
    public boolean shouldDecorate(int position, boolean reverseLayout) {
        // A non-null result means DateDecoration settled the row from the list size and position
        // alone. Null means the answer depends on comparing this row's day with its neighbour's.
        Boolean show = DateDecoration.getShowDateHeader(chatList.size(), position,
                reverseLayout, chatList.get(position).timestamp);
        if (show != null)
            return show;

        // The neighbour is the next row in a reversed layout and the previous row otherwise.
        // For example, position 5 is compared with 6 when reversed and with 4 when not.
        // This relies on DateDecoration having already answered for the first and last
        // rows, so that spot stays in range.
        int spot = reverseLayout ? position + 1 : position - 1;

        long firstTimeStamp = chatList.get(position).timestamp;
        long secondTimeStamp = chatList.get(spot).timestamp;

        // A header is drawn only where the two timestamps fall on different days. Two messages at
        // 23:50 and 00:10 get a header between them, while two on the same date do not.
        return DateDecoration.isDifferentDay(firstTimeStamp, secondTimeStamp);
    }

    @Override
    public void bindDecorHolder(DecorTextHolder decorHolder, int position) {
        // The header text comes from this row's own timestamp, so it names the day of the message
        // below the header.
        String dateString = DateDecoration.formatDate(chatList.get(position).timestamp);
        decorHolder.textView.setText(dateString);
    }

    /**
     * True for the first row newer than lastReadTime whose neighbour shown above it (the previous
     * row, or the next one in a reversed layout) is not newer; UnseenDecoration puts its label
     * above this row.
     */
    public boolean isLastReadMessage(int position, boolean reverseLayout, long lastReadTime) {
        int spot = reverseLayout ? position + 1 : position - 1;
        // The first and last rows can never count, because their neighbour on that side lies
        // outside the list.
        if (spot < 0 || spot >= chatList.size())
            return false;
        // With lastReadTime 1000, a row at 1500 whose neighbour is at 900 returns true. If the
        // neighbour were at 1200 it would already be unread itself, so this row returns false.
        return chatList.get(position).timestamp > lastReadTime && chatList.get(spot).timestamp <= lastReadTime;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so an adapter made with no data shows an empty list.
        return chatList != null ? chatList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // For message types 0 to 2, the view type is 2*type for sender 0 and 2*type+1 for sender
        // 1. Type 3 shares the image view types 2/3 with type 1. Types 4, 5, 6 and 7 map to the
        // pairs 8/9, 11/12, 13/14 and 15/16.
        switch (chatList.get(position).sender) {
            case 0: // check if sender is this user
                switch (chatList.get(position).type) {
                    case 0:
                        return 0;
                    case 1:
                        return 2;
                    case 2:
                        return 4;
                    case 3:
                        return 2;
                    case 4:
                        return 8;
                    case 5:
                        return 11;
                    case 6:
                        return 13;
                    case 7:
                        return 15;
                }
            case 1: // check if sender is the other user
                switch (chatList.get(position).type) {
                    case 0:
                        return 1;
                    case 1:
                        return 3;
                    case 2:
                        return 5;
                    case 3:
                        return 3;
                    case 4:
                        return 9;
                    case 5:
                        return 12;
                    case 6:
                        return 14;
                    case 7:
                        return 16;
                }
        }

        // The info types 20, 21 and 22 share one view type, 20, so they share one layout and one
        // holder.
        switch (chatList.get(position).type) {
            case 20:
            case 21:
            case 22:
                return 20;
        }

        return Integer.parseInt(null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the view types listed here are inflated. Types 11 and 12 reuse the sent and
        // received image layouts, so they bind through ImageHolder. Location, file and contact
        // rows (8/9, 13/14, 15/16) show their text in the text layouts.
        switch (viewType) {
            case 8:
            case 13:
            case 15:
            case 0:
                // The sent-text layout also serves view types 8, 13 and 15, which are the sent
                // types 4, 6 and 7. They bind through TextHolder in the sender branch of
                // onBindViewHolder.
                View sentTextRow = LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.chat_sent, parent, false);
                return new TextHolder(sentTextRow);

            case 9:
            case 14:
            case 16:
            case 1:
                View receivedTextRow = LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.chat_receive, parent, false);
                return new TextHolder(receivedTextRow);

            case 2:
                View sentImageRow = LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.chat_sent_image, parent, false);
                return new ImageHolder(sentImageRow);

            case 3:
                View receivedImageRow = LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.chat_receive_image, parent, false);
                return new ImageHolder(receivedImageRow);

            case 4:
                View sentAudioRow = LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.chat_sent_audio, parent, false);
                return new AudioHolder(sentAudioRow);

            case 5:
                View receivedAudioRow = LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.chat_receive_audio, parent, false);
                return new AudioHolder(receivedAudioRow);

            case 11:
                // Type 5 rows use the same sent image layout as type 1 and type 3 rows. The media
                // kind is told to the thumbline later through setMediaType.
                View sentGifRow = LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.chat_sent_image, parent, false);
                return new ImageHolder(sentGifRow);

            case 12:
                View receivedGifRow = LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.chat_receive_image, parent, false);
                return new ImageHolder(receivedGifRow);

            case 20:
                View infoRow = LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.chat_extra_info, parent, false);
                // The info holder gets the adapter's context so it can resolve the gradient
                // colours.
                return new InfoHolder(context, infoRow);
        }
        return null;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Date date = new Date(chatList.get(position).timestamp);
        // The pattern "hh:mm a" gives 12-hour time with a marker, so 14:05 is shown as "02:05 PM".
        // The format uses the device's default locale.
        final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

        // Both branches set a background because holders are reused. Without the else branch, a
        // recycled row would keep the highlight of the row it showed before.
        if (selectedItems.get(position))
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.chat_selection));
        else
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));

        final GroupChatData data = chatList.get(position);

        switch (chatList.get(position).sender) {
            case 1:
                // Only msgseen 2 on a received message triggers a write. The message is logged as
                // seen now, and a pending row of type 0 is queued with its row, sl and sender id
                // so another component can deliver the seen status.
                switch (data.msgseen) {
                    case 2:
                        data.chat_seen_time = System.currentTimeMillis();

                        // queue the seen status as a pending update
                        SQLiteDatabase database = UiHelper.getDatabaseHelper(context).getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("pending_item_row", chatList.get(position).chatRow);
                        values.put("pending_type", 0);
                        values.put("pending_timestamp", System.currentTimeMillis());
                        values.put("pending_long_extra", data.sl);
                        values.put("pending_string_extra", data.userid);
                        // insert returns -1 on failure. In that case msgseen stays 2, and the next
                        // bind of this row tries again. On success the state moves to 3 in memory
                        // and in storage, so later binds skip the insert.
                        if (database.insert("pending_table", null, values) != -1L) {
                            // The PENDING_UPDATED broadcast tells whatever listens for it that the
                            // pending table has a new entry.
                            context.sendBroadcast(new Intent("PENDING_UPDATED"));
                            data.msgseen = 3;
                            UiHelper.updateChatSeen(context, data.chatRow, 3);
                        }
                        break;
                }
        }

        switch (chatList.get(position).type) {
            // Case when the chat type is an INFO
            case 21:
            case 22:
            case 20:
                // Info rows take this branch only. The gradient is set after the text because
                // setGradientColor measures the text's width.
                InfoHolder infoHolder = (InfoHolder) holder;
                infoHolder.messageText.setText(chatList.get(position).msg);
                infoHolder.setGradientColor();

                break;

            default:

                // A group names the sender above each received message.
                ((TextView) holder.itemView.findViewById(R.id.grpusername)).setText(data.name);
                // The name field is set on every non-info row, but it is visible only for received
                // messages (sender 1) and only while showSenderName is true.
                holder.itemView.findViewById(R.id.grpusername).setVisibility(showSenderName && data.sender == 1 ? View.VISIBLE : View.GONE);

                ChatReplayLayout replaySection = ((ChatReplayLayout) holder.itemView.findViewById(R.id.replaySection));
                if (chatList.get(position).chatReplay != null) {
                    replaySection.showReplay(chatList.get(position).chatReplay, false);
                    // The reply preview inside a message bubble is for display only, so its close
                    // control is hidden.
                    replaySection.closeView.setVisibility(View.GONE);

                    replaySection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChatReplayData replayData = chatList.get(position).chatReplay;

                            // Only reply type 1 reacts to a tap. Any other reply type leaves the
                            // tap without effect.
                            switch (replayData.type) {
                                case 1:
                                    long sl = replayData.content_sl;
                                    String replayUserID = replayData.userID;

                                    boolean replySeen = true;

                                    int selectedPos = -1;
                                    // The scan runs from the end of the list toward the start and
                                    // stops at the first row whose sl and sender id both match the
                                    // reply. A sent row counts as the current user's, using
                                    // FirebaseAuth's uid. If two rows from the same user share an
                                    // sl, the one with the higher index wins.
                                    for (int i = chatList.size() - 1; i >= 0; i--) {
                                        if (chatList.get(i).sl == sl) {
                                            String userID = (chatList.get(i).sender == 1) ? chatList.get(i).userid
                                                    : FirebaseAuth.getInstance().getUid();

                                            if (userID.equals(replayUserID)) {
                                                selectedPos = i;
                                                break;
                                            }
                                        }
                                    }

                                    // On a match, the target row is highlighted and rebound, and
                                    // the list scrolls. keyAt on the last index gives the largest
                                    // selected position, because SparseBooleanArray keeps its keys
                                    // in ascending order. When this is the only selection, that
                                    // position is selectedPos. The row's parent is the
                                    // RecyclerView that holds it.
                                    if (selectedPos != -1) {
                                        // select the replied message
                                        selectedItems.put(selectedPos, true);
                                        notifyItemChanged(selectedPos);

                                        // scroll to selected message
                                        ((RecyclerView) holder.itemView.getParent()).scrollToPosition(selectedItems.keyAt(selectedItems.size() - 1));
                                    } else {
                                        replySeen = false;
                                    }

                                    // the replied message is not in the list
                                    if (!replySeen)
                                        Toast.makeText(context, "Chat not found", Toast.LENGTH_SHORT).show();

                                    break;
                            }
                        }
                    });
                } else {
                    replaySection.setVisibility(View.GONE);
                }

                // Any exception thrown while setting up the text, such as from a null msg or a
                // font-size preference that is not an integer, is caught and dropped. The rest of
                // the row still binds.
                try {
                    // An empty msg hides the text view. This lets media rows without a caption
                    // show no text area.
                    if (chatList.get(position).msg.length() > 0) {
                        ((EmojiTextView) holder.itemView.findViewById(R.id.chatText)).
                                setVisibility(View.VISIBLE);

                        ((EmojiTextView) holder.itemView.findViewById(R.id.chatText)).
                                setText(MessageFormatter.applyMarkdownStyles(context, chatList.get(position).msg, true));

                        // A long press copies the raw msg, not the styled text, to the clipboard.
                        // Returning false leaves the event unconsumed, so other long-click
                        // handling may still run.
                        holder.itemView.findViewById(R.id.chatText).setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                clipData = ClipData.newPlainText("text", chatList.get(position).msg);
                                clipboardManager.setPrimaryClip(clipData);

                                Toast.makeText(context, "Text copied", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        });

                        ((EmojiTextView) holder.itemView.findViewById(R.id.chatText)).
                                setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(PrefsHelper.getString2(context, "pref_chat_font_size", "16")));
                    } else {
                        (holder.itemView.findViewById(R.id.chatText)).
                                setVisibility(View.GONE);
                    }
                } catch (Exception e) {}

                // These click and audio handlers depend only on the type, so sent and received
                // rows both get them. The sender branches below then add the parts that differ.
                switch (chatList.get(position).type) {
                    case 2:
                        holder.itemView.findViewById(R.id.circularInfoArea).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openMediaViewer( chatList.get(position) );
                            }
                        });
                        ((AudioHolder)holder).sizeText.setText(MessageFormatter.formatBytes( chatList.get(position).mediaSize ));
                        ((AudioHolder)holder).dateText.setText(timeFormat.format(date));

                        ((AudioHolder)holder).timeText.setText(android.text.format.DateUtils.formatElapsedTime(
                                FeedMedia.getDuration(context, chatList.get(position).final_url ) / 1000));

                        // Captured so the progress callback can update this holder's time label.
                        final TextView timeView = ((AudioHolder)holder).timeText;
                        ((AudioHolder)holder).playPauseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Each tap toggles playback of this message's final_url. The seek
                                // bar and time label are passed along so playback can drive them,
                                // and the listener callbacks change the button icon.
                                FeedMedia.togglePlayback(context, chatList.get(position).final_url,
                                        ((AudioHolder)holder).seekBar, ((AudioHolder)holder).timeText,
                                        null, new TimedListener() {
                                            @Override
                                            public void onTimeUpdate(final long millis) {
                                                ((Activity)context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        timeView.setText(
                                                                DateUtils.formatElapsedTime(millis / 1000)
                                                        );
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onStart() {
                                                ((AudioHolder)holder).playPauseButton.setImageResource(R.drawable.ic_play_arrow_white);
                                            }

                                            @Override
                                            public void onStop() {
                                                ((AudioHolder)holder).playPauseButton.setImageResource(R.drawable.ic_pause_accent);
                                            }

                                            @Override
                                            public void onReset() {
                                                ((AudioHolder)holder).playPauseButton.setImageResource(R.drawable.ic_play_arrow_white);
                                            }
                                        });
                            }
                        });
                        break;
                    case 5:
                    // Tapping a video or GIF opens the media viewer. The sender branches below set
                    // the same kind of listener again, which replaces this one.
                    case 3:
                        ((ImageHolder) holder).imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openMediaViewer( chatList.get(position) );
                            }
                        });
                        break;
                }

                // set chatbubble color
                switch (chatList.get(position).sender) {
                    // Sent messages keep their layout's own bubble background. Only received
                    // messages get a colour filter.
                    case 0: // check if sender is this user

                        switch (chatList.get(position).type) {
                            // Location, file and contact rows (types 4, 6 and 7) bind like plain
                            // text: only the time and the status icon.
                            case 4:
                            case 6:
                            case 7:
                            case 0: {
                                TextHolder textHolder = (TextHolder) holder;
                                textHolder.dateText.setText(timeFormat.format(date));
                                setStatusIcon(textHolder.statusImage, chatList.get(position).msgseen);
                                break;
                            }
                            case 1: {
                                ImageHolder imageHolder = (ImageHolder) holder;
                                imageHolder.thumbline.setMediaType(chatList.get(position).type);
                                setStatusIcon(imageHolder.statusImage, chatList.get(position).msgseen);
                                imageHolder.dateText.setText(timeFormat.format(date));

                                // msgseen 0 means the image has not been sent yet. The local
                                // temp_url is shown as a preview, and the thumbline uploads
                                // final_url under chat_datas/<current uid>. The listener marks the
                                // image available once the upload reports the message loaded.
                                if (chatList.get(position).msgseen == 0) {
                                    imageHolder.thumbline.setSizeText(MessageFormatter.formatBytes(chatList.get(position).mediaSize));
                                    imageHolder.imageView.setImageURI(Uri.parse(chatList.get(position).temp_url));

                                    // detect when file is uploaded
                                    imageHolder.thumbline.setOnFileUploadListener(new GroupChatListener() {
                                        @Override
                                        public void onGroupChatLoaded(GroupChatData chatData) {
                                            ((ImageHolder)holder).thumbline.setLocallyAvailable(true);
                                        }

                                        @Override
                                        public void onGroupChatUpdated(GroupChatData chatData) { }
                                    });

                                    String finalUrl = chatList.get(position).final_url;
                                    GroupChatData messageData = chatList.get(position);
                                    imageHolder.thumbline.loadVideo(finalUrl, messageData,
                                            FirebaseStorage.getInstance().getReference().child("chat_datas")
                                                    .child(FirebaseAuth.getInstance().getUid()));
                                } else {
                                    // After sending, the full image at final_url is shown when
                                    // that file exists on the device. Otherwise the temp_url
                                    // preview is shown.
                                    Uri targetUri = Uri.parse(UriUtils.fileExists(context, Uri.parse(chatList.get(position).final_url)) ? chatList.get(position).final_url
                                            : chatList.get(position).temp_url);
                                    Glide.with(context).load(targetUri).into(imageHolder.imageView);
                                    imageHolder.thumbline.setLocallyAvailable(true);
                                }

                                imageHolder.imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openMediaViewer( chatList.get(position) );
                                    }
                                });
                                break;
                            }
                            case 2: {
                                AudioHolder audioHolder = (AudioHolder) holder;
                                setStatusIcon(audioHolder.statusImage, chatList.get(position).msgseen);

                                // Unsent audio is marked unavailable and shown with a
                                // download-style progress indicator. The same arguments go to both
                                // the click listener and a task posted on the main thread 1000 ms
                                // later, so a tap and the delayed run work on the same message and
                                // storage path.
                                if (chatList.get(position).msgseen == 0) {
                                    audioHolder.audioThumbline.setLocallyAvailable(false);

                                    // detect when file is uploaded
                                    audioHolder.audioThumbline.setOnFileUploadListener(new GroupChatListener() {
                                        @Override
                                        public void onGroupChatLoaded(GroupChatData chatData) {
                                            ((AudioHolder)holder).audioThumbline.setLocallyAvailable(true);
                                        }

                                        @Override
                                        public void onGroupChatUpdated(GroupChatData chatData) { }
                                    });

                                    AroundChatAudioThumbline audioThumbline = audioHolder.audioThumbline;
                                    String finalUrl = chatList.get(position).final_url;
                                    GroupChatData messageData = chatList.get(position);
                                    long mediaId = chatList.get(position).media_id;
                                    // Sent audio uploads under the current user's id, taken from
                                    // FirebaseAuth, like sent images in the branch above.
                                    StorageReference uploadRef = FirebaseStorage.getInstance().getReference().child("chat_datas")
                                            .child(FirebaseAuth.getInstance().getUid());
                                    audioThumbline.showDownloading();
                                    audioThumbline.downloadView.showProgress();
                                    audioThumbline.downloadView.setOnClickListener(new ThumblineClickListener(audioThumbline,
                                            finalUrl, uploadRef, messageData, mediaId));
                                    new Handler(Looper.getMainLooper()).postDelayed(new ThumblineDownloadTask(audioThumbline,
                                            finalUrl, uploadRef, messageData, mediaId), 1000L);
                                } else {
                                    audioHolder.audioThumbline.setLocallyAvailable(true);
                                }
                                break;
                            }
                            case 5:
                            case 3: {
                                ImageHolder imageHolder = (ImageHolder) holder;
                                imageHolder.thumbline.setMediaType(chatList.get(position).type);

                                // This maps states to the same icons as setStatusIcon: 0 is the
                                // clock, 1 one tick, 2 two ticks and 3 seen. Any other value
                                // leaves the icon unchanged.
                                if (chatList.get(position).msgseen == 0)
                                    imageHolder.statusImage.setImageResource(R.drawable.ic_progress_clock);
                                else if (chatList.get(position).msgseen == 1)
                                    imageHolder.statusImage.setImageResource(R.drawable.ic_tick_single);
                                else if (chatList.get(position).msgseen == 2)
                                    imageHolder.statusImage.setImageResource(R.drawable.ic_tick_double);
                                else if (chatList.get(position).msgseen == 3)
                                    imageHolder.statusImage.setImageResource(R.drawable.ic_tick_double_seen);

                                imageHolder.dateText.setText(timeFormat.format(date));
                                // The temp_url preview is always loaded first for sent videos and
                                // GIFs, even after upload.
                                Glide.with(context).load(Uri.parse(chatList.get(position).temp_url))
                                        .into(imageHolder.imageView);

                                // upload the media if it is not sent yet
                                if (chatList.get(position).msgseen == 0) {
                                    imageHolder.thumbline.setSizeText(MessageFormatter.formatBytes( chatList.get(position).mediaSize));

                                    // Unlike the sent image branch, the upload here is given
                                    // temp_url as its source. The row stays unavailable until the
                                    // upload listener fires.
                                    imageHolder.thumbline.loadVideo(chatList.get(position).temp_url, chatList.get(position),
                                            FirebaseStorage.getInstance().getReference().child("chat_datas")
                                                    .child(FirebaseAuth.getInstance().getUid()));
                                    imageHolder.thumbline.setLocallyAvailable(false);

                                    // detect when file is uploaded
                                    imageHolder.thumbline.setOnFileUploadListener(new GroupChatListener() {
                                        @Override
                                        public void onGroupChatLoaded(GroupChatData chatData) {
                                            ((ImageHolder)holder).thumbline.setLocallyAvailable(true);
                                        }

                                        @Override
                                        public void onGroupChatUpdated(GroupChatData chatData) { }
                                    });
                                } else {
                                    imageHolder.thumbline.setLocallyAvailable(true);
                                }

                                imageHolder.imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openMediaViewer( chatList.get(position) );
                                    }
                                });
                                break;
                            }
                        }

                        break;
                    case 1: // check if sender is the other user
                        // The received bubble's background is tinted with SRC_IN, which keeps the
                        // drawable's shape and replaces its colour with chatreceive_bubble.
                        holder.itemView.findViewById(R.id.bubbleLayout).getBackground().setColorFilter(context.getResources().getColor(R.color.chatreceive_bubble), PorterDuff.Mode.SRC_IN);

                        switch (chatList.get(position).type) {
                            case 4:
                            case 6:
                            case 7:
                            case 0: {
                                ((TextHolder) holder).dateText.setText(timeFormat.format(date));
                                break;
                            }
                            case 1: {
                                final ImageHolder galleryHolder = (ImageHolder) holder;
                                galleryHolder.thumbline.setMediaType(1);
                                galleryHolder.dateText.setText(timeFormat.format(date));
                                // A final_url containing "https" is treated as not yet downloaded.
                                // A local path or content URI is treated as present on the device.
                                if (chatList.get(position).final_url.contains("https")) {
                                    galleryHolder.thumbline.setSizeText(MessageFormatter.formatBytes(
                                            chatList.get(position).mediaSize));
                                    galleryHolder.imageView.setImageURI(Uri.parse(chatList.get(position).temp_url));
                                    // The listener is registered before startDownload so it is in
                                    // place when the job completes. On completion, the media
                                    // table's entry for the old remote URL is pointed at the local
                                    // result before final_url is overwritten. The rebind then
                                    // takes the local branch, because the new URL no longer
                                    // contains "https".
                                    galleryHolder.thumbline.setOnJobCompletionListner(new TextCallback() {
                                        @Override
                                        public void onTextResult(String resultUrl) {
                                            // update the media database
                                            UiHelper.updateMediaLocalUri(context, chatList.get(position).final_url, resultUrl);
                                            // update the chat list
                                            chatList.get(position).final_url = resultUrl;
                                            GroupChatAdapter.this.notifyItemChanged(position);
                                        }
                                    });
                                    // The second argument is always 0 for images, while the video
                                    // and GIF branches pass the message type.
                                    galleryHolder.thumbline.startDownload(chatList.get(position).final_url, 0);

                                } else {
                                    // check if the image is downloaded. If it is, show the actual media
                                    Uri targetUri = Uri.parse(UriUtils.fileExists(context, Uri.parse(chatList.get(position).final_url)) ? chatList.get(position).final_url
                                            : chatList.get(position).temp_url);
                                    Glide.with(context).load(targetUri).into(galleryHolder.imageView);
                                    galleryHolder.thumbline.setLocallyAvailable(true);
                                }

                                galleryHolder.imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // This tap handler builds the same intent as
                                        // openMediaViewer.
                                        Intent intent = new Intent(context.getApplicationContext(), MediaViewer.class);
                                        intent.putExtra("userID", currentUser.user_id);
                                        intent.putExtra("mediaID", chatList.get(position).media_id);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                });
                                break;
                            }
                            case 3:{
                                final ImageHolder galleryHolder = (ImageHolder) holder;
                                galleryHolder.thumbline.setMediaType(3);
                                Glide.with(context).load(Uri.parse(chatList.get(position).temp_url))
                                        .into(galleryHolder.imageView);
                                galleryHolder.dateText.setText(timeFormat.format(date));
                                // if the media is already downloaded, show the local file
                                if (!chatList.get(position).final_url.contains("https")
                                        && !chatList.get(position).final_url.contains("null")) {
                                    Glide.with(context).load(Uri.parse(chatList.get(position).final_url)).
                                            into(galleryHolder.imageView);
                                    galleryHolder.thumbline.setLocallyAvailable(true);
                                } else {
                                    galleryHolder.thumbline.setSizeText(MessageFormatter.formatBytes(chatList.get(position).mediaSize));
                                    galleryHolder.imageView.setImageURI(Uri.parse(chatList.get(position).temp_url));
                                    galleryHolder.thumbline.setOnJobCompletionListner(new TextCallback() {
                                        @Override
                                        public void onTextResult(String resultUrl) {
                                            // update the media database
                                            UiHelper.updateMediaLocalUri(context, chatList.get(position).final_url, resultUrl);
                                            // update the chat list
                                            chatList.get(position).final_url = resultUrl;
                                            GroupChatAdapter.this.notifyItemChanged(position);
                                        }
                                    });
                                    // Once the download finishes, the completion callback swaps
                                    // final_url for the local result and rebinds. The next bind
                                    // then loads the local file through Glide.
                                    galleryHolder.thumbline.startDownload(chatList.get(position).final_url, chatList.get(position).type);
                                }

                                galleryHolder.imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context.getApplicationContext(), MediaViewer.class);
                                        intent.putExtra("userID", currentUser.user_id);
                                        intent.putExtra("mediaID", chatList.get(position).media_id);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                });
                                break;
                            }
                            case 5:{
                                final ImageHolder galleryHolder = (ImageHolder) holder;
                                galleryHolder.thumbline.setMediaType(5);
                                Glide.with(context).load(Uri.parse(chatList.get(position).temp_url))
                                        .into(galleryHolder.imageView);
                                galleryHolder.dateText.setText(timeFormat.format(date));
                                // if the media is already downloaded, show the local file
                                if (!chatList.get(position).final_url.contains("https")
                                        && !chatList.get(position).final_url.contains("null")) {
                                    Glide.with(context).load(Uri.parse(chatList.get(position).final_url)).
                                            into(galleryHolder.imageView);
                                    galleryHolder.thumbline.setLocallyAvailable(true);
                                } else {
                                    galleryHolder.thumbline.setSizeText(MessageFormatter.formatBytes(chatList.get(position).mediaSize));
                                    galleryHolder.imageView.setImageURI(Uri.parse(chatList.get(position).temp_url));
                                    galleryHolder.thumbline.setOnJobCompletionListner(new TextCallback() {
                                        @Override
                                        public void onTextResult(String resultUrl) {
                                            // update the media database
                                            UiHelper.updateMediaLocalUri(context, chatList.get(position).final_url, resultUrl);
                                            // update the chat list
                                            chatList.get(position).final_url = resultUrl;
                                            GroupChatAdapter.this.notifyItemChanged(position);
                                        }
                                    });
                                    galleryHolder.thumbline.startDownload(chatList.get(position).final_url, chatList.get(position).type);
                                }

                                galleryHolder.imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context.getApplicationContext(), MediaViewer.class);
                                        intent.putExtra("userID", currentUser.user_id);
                                        intent.putExtra("mediaID", chatList.get(position).media_id);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                });
                                break;
                            }
                            case 2:{
                                final AudioHolder audioHolder = (AudioHolder) holder;
                                // Received audio with a non-https final_url is already on the
                                // device. A remote one gets a download tap handler, and the
                                // completion callback stores the local URI and rebinds, as in the
                                // image branches.
                                if (!chatList.get(position).final_url.contains("https")) {
                                    audioHolder.audioThumbline.setLocallyAvailable(true);
                                } else {
                                    audioHolder.audioThumbline.setDownloadClickListner(chatList.get(position).final_url);
                                    audioHolder.audioThumbline.setOnJobCompletionListner(new TextCallback() {
                                        @Override
                                        public void onTextResult(String resultUrl) {
                                            // update the media database
                                            UiHelper.updateMediaLocalUri(context, chatList.get(position).final_url, resultUrl);
                                            // update the chat list
                                            chatList.get(position).final_url = resultUrl;
                                            GroupChatAdapter.this.notifyItemChanged(position);
                                        }
                                    });
                                }
                                break;
                            }
                        }
                        break;
                }

        }
    }

    /**
     * The viewer is given currentUser's user_id and the message's media_id. FLAG_ACTIVITY_NEW_TASK
     * lets the start succeed even when context is not an Activity.
     */
    public void openMediaViewer(GroupChatData data) {
        Intent intent = new Intent(context.getApplicationContext(), MediaViewer.class);
        intent.putExtra("userID", currentUser.user_id);
        intent.putExtra("mediaID", data.media_id);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Serves the sent and received image layouts for types 1, 3 and 5. The image view belongs to
     * the thumbline, so the layout must have chatMainImageView.
     */
    public static class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView, statusImage;
        public TextView dateText;
        public AroundChatImageThumbline thumbline;

        public ImageHolder(View view) {
            super(view);

            thumbline = (AroundChatImageThumbline) view.findViewById(R.id.chatMainImageView);
            imageView = thumbline.getImageView();
            statusImage = (ImageView) view.findViewById(R.id.statusBubble);
            dateText = (TextView) view.findViewById(R.id.chatDateText);
            EmojiTextView chatText = (EmojiTextView) view.findViewById(R.id.chatText);
        }
    }

    /**
     * Serves both audio layouts. Playback controls and the thumbline, found as contentSection, are
     * looked up once here and reused on every bind.
     */
    public static class AudioHolder extends RecyclerView.ViewHolder {
        public TextView sizeText, dateText, timeText;
        public SeekBar seekBar;
        public CircleColorImageView playPauseButton;
        public ImageView statusImage;
        public AroundChatAudioThumbline audioThumbline;

        public AudioHolder(View itemView) {
            super(itemView);

            statusImage = (ImageView) itemView.findViewById(R.id.statusBubble);
            dateText = (TextView) itemView.findViewById(R.id.chatDateText);
            EmojiTextView textView = (EmojiTextView) itemView.findViewById(R.id.chatText);

            sizeText = (TextView) itemView.findViewById(R.id.sizeText);
            playPauseButton = (CircleColorImageView) itemView.findViewById(R.id.playPause);
            seekBar = (SeekBar) itemView.findViewById(R.id.audioSeek);
            timeText = (TextView) itemView.findViewById(R.id.timeIndication);

            audioThumbline = (AroundChatAudioThumbline) itemView.findViewById(R.id.contentSection);
        }
    }

    /**
     * Serves text, location, file and contact rows of both senders. Only the sent branch of
     * onBindViewHolder reads statusImage.
     */
    public static class TextHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public ImageView statusImage;

        public TextHolder(View itemView) {
            super(itemView);

            RelativeLayout bubbleLayout = (RelativeLayout) itemView.findViewById(R.id.bubbleLayout);
            statusImage = (ImageView) itemView.findViewById(R.id.statusBubble);
            EmojiTextView textView = (EmojiTextView) itemView.findViewById(R.id.chatText);
            dateText = (TextView) itemView.findViewById(R.id.chatDateText);
            ChatReplayLayout replaySection = (ChatReplayLayout) itemView.findViewById(R.id.replaySection);
        }
    }

    /**
     * Holds the context so setGradientColor can resolve colour resources after the holder is
     * created.
     */
    public static class InfoHolder extends RecyclerView.ViewHolder {
        public TextView messageText;
        public Context context;

        public InfoHolder(Context context, View itemView) {
            super(itemView);

            this.context = context;
            messageText = (TextView) itemView.findViewById(R.id.chat_info_text);
        }

        /**
         * The gradient runs horizontally from x = 0 to the measured width of the current text at
         * the height of one line, so the two colours span exactly the text. REPEAT tiles the
         * gradient past that width. It must be called after setText so the width matches the new
         * text.
         */
        public void setGradientColor() {
            LinearGradient linearGradient = new LinearGradient(0, messageText.getLineHeight(),
                    messageText.getPaint().measureText(messageText.getText().toString()), messageText.getLineHeight(),
                    ContextCompat.getColor(context, R.color.gradient_primary_color1),
                    ContextCompat.getColor(context, R.color.gradient_primary_color2),
                    Shader.TileMode.REPEAT);
            // The shader lives on the TextView's paint, so it stays on a reused holder until the
            // next bind replaces it.
            messageText.getPaint().setShader(linearGradient);
        }

    }

    // set icon of the message status
    public void setStatusIcon(ImageView statusImage, int msgSeenStatus) {
        // Maps a delivery state to an icon: 0 is the progress clock, 1 a single tick, 2 a double
        // tick and 3 the seen double tick. Any other value leaves whatever image the view already
        // had.
        switch (msgSeenStatus) {
            case 0:
                statusImage.setImageResource(R.drawable.ic_progress_clock);
                break;
            case 1:
                statusImage.setImageResource(R.drawable.ic_tick_single);
                break;
            case 2:
                statusImage.setImageResource(R.drawable.ic_tick_double);
                break;
            case 3:
                statusImage.setImageResource(R.drawable.ic_tick_double_seen);
                break;
        }
    }

}
