/*
 * Builds and posts notifications for unread chat messages and for new matches.
 * showChatNotification and showMatchNotification each load the user from local storage or, when it
 * is missing, fetch it and call themselves again. Both build a large icon with createAvatar,
 * ensure the chat channel exists and apply sound, vibration and light through applyAlertSettings
 * before posting through NotificationManager. Chat notifications share one fixed id, so each call
 * replaces the previous summary, while match notifications get an id derived from the user id and
 * match type.
 */
package app.billing;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import com.welvivia.findmylove.ChatWindow;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.R;
import com.welvivia.findmylove.Services.MainServiceThread;

import app.callback.TextCallback;
import app.text.MessageFormatter;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

public class ChatNotifier {
    /**
     * Created lazily from the first context and kept in this static field; posting itself goes
     * through the platform NotificationManager.
     */
    public static NotificationManagerCompat compatManager;


    /**
     * Returns null when there is no image URL, when the URL is the text "null", or when
     * UserHelper.checkChatLimit rejects the user; callers then use the default avatar.
     */
    public static Bitmap createAvatar(Context context, String imgUrl, String userId, int privProfile, int remoteContact) {
        if (imgUrl == null || imgUrl.equals("null") || !UserHelper.checkChatLimit(userId, privProfile)) return null;
        Bitmap bitmap = null;
        try {
            // An IOException leaves bitmap null and the default image is used; other failures
            // propagate, which is why callers wrap this call in a catch.
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(imgUrl));
        } catch (IOException ignored) {
        }
        if (bitmap == null)
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_user);
        // Center-crops to a square whose edge is the shorter side. A 400x300 image starts at x =
        // 200 - 150 = 50 and keeps 300x300; a 300x400 image starts at y = 50.
        bitmap = bitmap.getWidth() >= bitmap.getHeight() ?
                Bitmap.createBitmap(
                        bitmap,
                        bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                        0,
                        bitmap.getHeight(),
                        bitmap.getHeight()
                )
                :
                Bitmap.createBitmap(
                        bitmap,
                        0,
                        bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                        bitmap.getWidth(),
                        bitmap.getWidth()
                );
        // Create Large Icon
        return Bitmap.createScaledBitmap(bitmap,
                context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height),
                true);
    }


    /**
     * Summarizes every matching unread message, not just those from userId; userId picks the
     * avatar, the title and the chat that the action opens.
     */
    public static void showChatNotification(final Context context, final String userId, final String text) {
        UserWholeData user = UserHelper.loadUser(context, userId);
        // Unknown senders are fetched first; the callback re-enters with the same arguments, so
        // the lookup runs again once the user is stored.
        if (user == null) {
            MainServiceThread.followUser(context, userId, null, new TextCallback() {
                @Override
                public void onTextResult(String result) {
                    showChatNotification(context, userId, text);
                }
            });
            return;
        }
        // Joins each message to its chat partner's user row and, when present, its media row; the
        // filter values are bound as arguments and rows come oldest first, which the line window
        // below relies on.
        Cursor messagesCursor = UiHelper.getDatabaseHelper(context).getReadableDatabase().rawQuery("SELECT * FROM chat_data INNER JOIN user_data ON chat_data.chat_id = user_data.userid LEFT JOIN media_info ON chat_data.chat_media_id = media_info.rowid WHERE chat_ifseen=? AND sender=? ORDER BY chat_timestamp", new String[]{"2", "1"});
        Intent intent = new Intent(context, ChatWindow.class);
        intent.putExtra("userid", userId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The current time, truncated to int, serves as request code so this PendingIntent is not
        // matched to an earlier one built from an equal Intent.
        int requestID = (int) System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestID, intent, 0);

        Intent allChatsIntent = new Intent(context, LauncherActivity.class);
        allChatsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent allChatIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), allChatsIntent, 0);


        Intent replyIntent = new Intent(context, ChatWindow.class);
        replyIntent.setAction(Intent.ACTION_ANSWER);
        replyIntent.putExtra("dsff", 0);

        PendingIntent replyPendingIntent = PendingIntent.getBroadcast(context, 0, replyIntent, 0);


        PendingIntent piDismiss = PendingIntent.getBroadcast(context, 1, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        ArrayList<String> chatIds = new ArrayList<>();
        int numChats = 0;
        int numMessages = 0;
        int addedLines = 0;
        String notificationTitle = "";
        String notificationFile = "";
        // With no matching rows nothing is posted, and the cursor is closed before returning.
        if (messagesCursor.getCount() > 0) {
            while (messagesCursor.moveToNext()) {
                Integer type = messagesCursor.getInt(messagesCursor.getColumnIndexOrThrow("chat_type"));
                String messageText = messagesCursor.getString(messagesCursor.getColumnIndexOrThrow("text"));
                String chatId = messagesCursor.getString(messagesCursor.getColumnIndexOrThrow("chat_id"));
                String name = messagesCursor.getString(messagesCursor.getColumnIndexOrThrow("name"));
                int state = messagesCursor.getInt(messagesCursor.getColumnIndexOrThrow("userme"));
                // Counts distinct chats over every row, including rows before the window of shown
                // lines.
                if (!chatIds.contains(chatId)) {
                    chatIds.add(chatId);
                    numChats = numChats + 1;
                }
                // Only the last messages are shown as inbox lines
                if (numMessages > messagesCursor.getCount() - 7) {
                    // The sender's name prefixes a line only once more than one chat has been
                    // seen; userme states 5 and 6 add a further prefix character.
                    String title = numChats > 1 ? (state == 5 || state == 6 ? "\uD83D\uDC65 " : "") + name + ": " : "";

                    String mediaText = MessageFormatter.attachmentTypeName(type);
                    // The first shown line, the oldest in the window, sets the sub text and the
                    // content info.
                    if (addedLines == 0) {

                        notificationTitle = "Last message from " + user.user_name;
                        notificationFile = mediaText;
                    }
                    addedLines = addedLines + 1;
                    // An attachment's type name comes first in parentheses, then the text; a text
                    // column holding "null" adds nothing.
                    String message = title + (!mediaText.equals("") ? "(" + mediaText + ") " : "");

                    message += messageText.equals("null") ? "" : MessageFormatter.applyMarkdownStyles(context, messageText, true);


                    if (message != null) {
                        inboxStyle.addLine(message);

                    }
                }
                numMessages = numMessages + 1;
            }
        } else {
            messagesCursor.close();
            return;
        }

        // Any failure building the avatar is ignored and, like a null result, replaced by the
        // default image.
        Bitmap largeIcon = null;
        try {
            largeIcon = createAvatar(context, user.img_url, user.user_id, user.priv_profile_picture, user.remoteContact);
        } catch (Exception ignored) {

        }
        if (largeIcon == null)
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_user);


        // Notification channels are required from Oreo on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String CHANNEL_ID = "Chat_Channel";// The id of the channel.
            CharSequence name = "Chat Notifications";// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel whose id already exists does not add a second one, so this can
            // run for every notification.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Configure the notification channel.
            channel.setDescription("Notify user when a new message is received on the device.");

            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Chat_Channel");
        builder.setStyle(inboxStyle);
        builder.setTicker(user.user_name + ": " + MessageFormatter.applyMarkdownStyles(context, text, true));
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setSmallIcon(R.mipmap.small_icon_notification);
        builder.setLocalOnly(true);
        builder.setContentInfo(notificationFile);
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // This action opens the chat with userId even when several chats are summarized.
        builder.addAction(R.drawable.ic_chat_bubble_white, "Replay " + user.user_name, contentIntent);
        builder.setAutoCancel(true);

        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        // numMessages counts all rows, not only the shown lines: 12 rows over 3 chats read "12
        // Messages from 3 Chats", and a tap then opens the launcher instead of one chat.
        if (numChats > 1) {
            builder.setContentText(String.format("%s Messages from %s Chats", numMessages, numChats));
            inboxStyle.setSummaryText(String.format("%s Messages from %s Chats", numMessages, numChats));
            builder.setContentTitle("New Message");
            inboxStyle.setBigContentTitle("New Message");
            builder.setSubText(notificationTitle);
            builder.setContentIntent(allChatIntent);
        }
        else {
            builder.setContentText(String.format("%s Messages", numMessages));
            inboxStyle.setSummaryText(String.format("%s Messages", numMessages));
            builder.setContentTitle(user.user_name);
            inboxStyle.setBigContentTitle(user.user_name);
            builder.setContentIntent(contentIntent);
        }

        // Alert settings are applied before the public version is built, so the lock-screen copy
        // carries the same content and alerts as the private one.
        applyAlertSettings(context, builder, user);
        Notification publicVersion = builder.build();
        builder.setPublicVersion(publicVersion);


        if (compatManager == null) {
            compatManager = NotificationManagerCompat.from(context);
        }
        NotificationManager manager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // The fixed id 1 makes each new chat notification replace the previous one.
        manager.notify(
                1, builder.build());

        messagesCursor.close();
    }


    /**
     * Fills sound, vibration and lights, each from the user's own setting when set and otherwise
     * from app preferences. If the user is muted until a later time or chat mute is on, it returns
     * at once and the builder keeps only what the caller set.
     */
    public static void applyAlertSettings(Context context, NotificationCompat.Builder builder, UserWholeData user) {
        if (user.muteTime > System.currentTimeMillis() || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_chat_mute", false)) {
            return;
        }
        // A per-user sound equal to the system default counts as unset, so the app-wide choice
        // still applies.
        if (!user.not_uri.equals("") && !Uri.parse(user.not_uri).equals(Settings.System.DEFAULT_NOTIFICATION_URI)) {
            builder.setSound(Uri.parse(user.not_uri));
        } else {
            if (!PreferenceManager.getDefaultSharedPreferences(context).getString("pref_chat_notification_sound", "").equals("")) {
                builder.setSound(Uri.parse(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_chat_notification_sound", "")));
            } else
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        }
        // A user value of 0 defers to the app preference: no value or "0" gives the default
        // vibration, "1" a short pattern, anything else none. The preference must hold an integer
        // or parseInt throws.
        if (user.not_vibration == 0) {
            if (!PreferenceManager.getDefaultSharedPreferences(context).getString("pref_chat_vibration", "").equals("")) {
                int vibrationMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_chat_vibration", ""));
                if (vibrationMode == 0) {
                    builder.setDefaults(Notification.DEFAULT_VIBRATE);
                }
                else if (vibrationMode == 1) {
                    // Pattern values are milliseconds, starting with a delay and then alternating
                    // on and off: start at once, buzz 200, pause 200, buzz 200.
                    builder.setVibrate(new long[]{0, 200, 200, 200});
                }
            } else {
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
        } else {
            // A user value of 1 picks its own pattern; other nonzero values set no vibration.
            if (user.not_vibration == 1) {
                builder.setVibrate(new long[]{50, 100, 150, 200, 250});
            }
        }
        if (user.not_light != 0) {
            builder.setLights(lightColorFor(user.not_light), 2000, 800);
        } else {
            String light = PreferenceManager.getDefaultSharedPreferences(context).getString(" pref_chat_notification_light", "0");
            // The settings screen saves it under the key without the space, which is read here.
            light = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_chat_notification_light", light);
            // The light preference must be numeric text or parseInt throws; 0 leaves the lights
            // untouched, any other code blinks 2000 ms on and 800 ms off.
            int lightInt = Integer.parseInt(light);
            if (lightInt != 0) {
                builder.setLights(lightColorFor(lightInt), 2000, 800);
            }
        }
    }

    /**
     * Codes 1 to 4 give red, white, green and blue; any other code also gives white.
     */
    public static int lightColorFor(int lightCode) {
        if (lightCode == 1) {
            return Color.RED;
        } else if (lightCode == 2) {
            return Color.WHITE;
        } else if (lightCode == 3) {
            return Color.GREEN;
        } else if (lightCode == 4) {
            return Color.BLUE;
        }
        return Color.WHITE;
    }


    /**
     * Posts a notification for a match with userId; matchType 2 shows matchPercentage, types 1 and
     * 3 use fixed texts.
     */
    public static void showMatchNotification(final Context context, final String userId, int matchPercentage, int matchType) {
        UserWholeData user = UserHelper.loadUser(context, userId);
        if (user == null) {
            // MatchCallback stores the fetched user locally and then calls this method again
            // through ShowMatchRetry.
            MainServiceThread.loadUserData(userId, true, false, new MatchCallback(context, userId, matchPercentage, matchType));
            return;
        }

        Intent intent = new Intent(context, ChatWindow.class);
        intent.putExtra("userid", userId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int requestID = (int) System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestID, intent, 0);

        Intent allChatsIntent = new Intent(context, LauncherActivity.class);
        allChatsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent allChatIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), allChatsIntent, 0);

        Bitmap largeIcon = null;
        try {
            largeIcon = createAvatar(context, user.img_url, user.user_id, user.priv_profile_picture, user.remoteContact);
        } catch (Exception ignored) {
        }
        if (largeIcon == null)
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_user);

        // Notification channels are required from Oreo on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "Chat_Channel";// The id of the channel.
            CharSequence name = "Chat Notifications";// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Configure the notification channel.
            channel.setDescription("Notify user when a new message is received on the device.");
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Chat_Channel");
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        builder.setSmallIcon(R.mipmap.small_icon_notification);
        builder.setLocalOnly(true);
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // The action opens the chat with the user, while tapping the body opens the launcher.
        builder.addAction(R.drawable.ic_chat_bubble_white, "Start Chat", contentIntent);
        builder.setAutoCancel(true);

        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        // With matchType 2 and matchPercentage 80, %s%% prints "You have 80% Match with" and the
        // name; types other than 1 to 3 set neither text nor title.
        if (matchType == 2) {
            builder.setContentText(String.format("You have %s%% Match with %s", matchPercentage, user.user_name));
        } else if (matchType == 1)
            builder.setContentText(String.format("Your secret crush %s has the same crush on you", user.user_name));
        else if (matchType == 3) {
            builder.setContentText(String.format("%s and you both likes each other", user.user_name));
        }
        if (matchType == 2) {
            builder.setContentTitle(String.format("Found New Match - %s !", user.user_name));
        } else if (matchType == 1)
            builder.setContentTitle(String.format("Your secret crush %s Found you!", user.user_name));
        else if (matchType == 3) {
            builder.setContentTitle("Liked each other!");
        }
        builder.setContentIntent(allChatIntent);

        applyAlertSettings(context, builder, user);
        Notification publicVersion = builder.build();
        builder.setPublicVersion(publicVersion);


        if (compatManager == null) {
            compatManager = NotificationManagerCompat.from(context);
        }

        NotificationManager manager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notification = builder.build();
        // These fields are written on the built Notification, so they override any lights chosen
        // through the builder or applyAlertSettings.
        notification.ledARGB = Color.WHITE;
        notification.ledOnMS = 800; //Set led blink
        notification.ledOffMS = 800; //Set led blink
        notification.flags = Notification.FLAG_SHOW_LIGHTS;

        // Notification id derived from the user id's characters
        int id_key = -1;
        // "ab" sums to 97 + 98 = 195, so matchType 2 posts under (195 + 2) * 3 = 591; a new match
        // of the same type with the same user replaces the earlier notification.
        if (userId != null) {
            id_key = 0;
            for (int i = 0; i < userId.length(); i++) {
                id_key += userId.charAt(i);
            }
        }
        manager.notify((id_key + matchType) * 3, notification);
    }


}
