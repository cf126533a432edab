package com.welvivia.findmylove;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.welvivia.findmylove.DataTypes.GroupChatData;
import com.welvivia.findmylove.Services.MainServiceThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import app.billing.UiHelper;
import app.billing.UserHelper;
import restserver.ApiServer;

/** The picture is decoded for the screen, which needs the native graphics of Robolectric. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoloImageViewActivityTest {

    ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // ChatTestSupport.seedUsers prepares the users A and B that the test refers to by uidB.
        ChatTestSupport.seedUsers();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aTapOnTheChatPartnersPictureInTheChatListShowsItAlone() throws Exception {
        // B's profile picture, fetched when A's device stores B
        String picture = ChatTestSupport.uploadAsB("me.png", ChatTestSupport.png(50, 50));
        // The stored URL is what followUser fetches when it saves B on A's device.
        FirebaseDatabase.getInstance().getReference().child("user_profile").child(ChatTestSupport.uidB).child("img_url").setValue(picture);
        MainServiceThread.followUser(ChatTestSupport.app(), ChatTestSupport.uidB, null, null);
        assertTrue(ChatTestSupport.waitFor(() -> UserHelper.loadUser(ChatTestSupport.app(), ChatTestSupport.uidB).img_url.startsWith("content://"), 10));
        GroupChatData chat = new GroupChatData();
        chat.userid = ChatTestSupport.uidB;
        chat.sender = 1;
        chat.msg = "hello";
        chat.timestamp = System.currentTimeMillis();
        chat.msgseen = 3;
        UiHelper.insertChat(ChatTestSupport.app(), chat);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Two seconds of looper time let the launcher's delayed startup work run before the tab
        // changes.
        ChatTestSupport.idle(Duration.ofSeconds(2));
        ((BottomNavigationView) launcher.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_chats);
        ChatTestSupport.idle(Duration.ofSeconds(1));
        RecyclerView list = launcher.chatsFragment.getView().findViewById(R.id.rView);
        // The list holds only the inserted chat, so child 0 is B's row.
        list.getChildAt(0).findViewById(R.id.chatimg).performClick();

        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SoloImageViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getData().toString().startsWith("content://"));
        // visible() attaches the activity to a window, so the image view is laid out and the
        // decoded picture can be set on it.
        SoloImageViewActivity solo = Robolectric.buildActivity(SoloImageViewActivity.class, intent).setup().visible().get();
        assertTrue(ChatTestSupport.waitFor(() -> solo.imageView.getDrawable() != null, 5));
    }
}
