/*
 * Runs the main signed-in screen: a toolbar, a navigation drawer, and a bottom navigation bar that
 * swaps five tab fragments inside one container. onCreate first calls UiHelper.loadUserProfile and
 * stops at once if it returns false. Otherwise it wires the drawer and the bottom bar, selects the
 * dashboard tab, checks the stored unique_id through UniqueIdVerifier, schedules a guided tour of
 * the bottom items, paints the heading with a gradient and attaches a notification badge. Default
 * shared preferences carry state between the methods: the verification status drives the info
 * banner through showInfoMessage, and the notification count drives the badge. onResume and
 * onPause switch presence keep-alive on and off in pairs.
 */
package com.welvivia.findmylove;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.welvivia.findmylove.DataTypes.UserWholeData;

import app.callbacks.MainFragmentCallback;
import app.callbacks.OptOutCallback;
import app.callbacks.SecondaryFragmentCallback;
import app.callbacks.ServiceStartCallback;
import app.callbacks.StartupChecksTask;
import app.callbacks.UniqueIdVerifier;
import app.billing.BillingManager;
import app.billing.PrefsHelper;
import app.billing.PresenceRegistry;
import app.billing.UiHelper;
import app.billing.UserHelper;
import app.dashboard.ChatListFragment;
import app.dashboard.MatchDashboardFragment;
import app.dashboard.NearbyPeopleFragment;
import app.dashboard.NotificationsFragment;
import app.dashboard.SecretCrushFragment;
import app.network.ApiClient;
import app.network.ApiService;
import app.network.NullResultCallback;
import app.callback.MarkerListener;
import app.tour.sequence.SequenceConfig;
import app.tour.sequence.TapTargetSequence;

/**
 * Serves as the drawer's item listener and as a view click listener; onClick only reacts to views
 * whose id matches the drawer header's root container.
 */
public class LauncherActivity extends AppCompatActivity implements  NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {


    /**
     * All tab transactions go through this single manager, which is obtained when the activity
     * object is constructed.
     */
    public final FragmentManager fragmentManager = getSupportFragmentManager();

    public SecretCrushFragment homeFragment;
    public MatchDashboardFragment dashboardFragment;
    public Fragment nearMeFragment;
    public Fragment chatsFragment;
    public Fragment notificationsFragment;

    /**
     * Starts as null, because homeFragment is still null when this field is initialized, so the
     * first tab switch has nothing to hide.
     */
    public Fragment currentFragment = homeFragment;


    public ImageView userImageView;
    public TextView userNameView;
    public View rootContainer;


    /**
     * Banner showing verification and other notices; showInfoMessage fills it and sets what
     * tapping it does.
     */
    public View updateInfoArea;
    public BottomNavigationView bottomNavigation;
    public TextView infoHeading;
    public TextView infoDescription;
    public TextView mainHeading;
    public View infoButton;
    /**
     * Inflated into the fourth bottom navigation item in onCreate; updateNotificationBadge
     * animates it in or out.
     */
    public View notificationBadge;

    /**
     * A Glide request manager tied to this activity's lifecycle.
     */
    public RequestManager requestManager;
    public UserWholeData userData;

    public static ActionMode actionMode;

    /**
     * Told by ProfileFetchListener when the signed-in user's profile exists on the server (a
     * snapshot with a user_name); without one, profile setup is started instead.
     */
    public interface ProfileFetchCallback extends MarkerListener {
        void onProfileFetched(DataSnapshot snapshot);
    }

    /**
     * Tabs are kept alive rather than replaced. Each pick hides the shown fragment, adds the
     * chosen one on first use under tag "1" to "5", shows it and records it as currentFragment, so
     * a tab's state survives switching away and back. Returning true marks the item as selected;
     * an unhandled id returns false.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navItemListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    if (currentFragment != null) {
                        fragmentTransaction.hide(currentFragment);
                    }
                    switch (item.getItemId()) {
                        case R.id.navigation_home:

                            // The fragment is created lazily, the first time its tab is picked.
                            if(homeFragment == null) {
                                homeFragment = new SecretCrushFragment();
                                fragmentTransaction.add(R.id.main_container, homeFragment, "1");
                            }
                            fragmentTransaction.show(homeFragment);
                            fragmentTransaction.commit();
                            currentFragment = homeFragment;
                            return true;
                        case R.id.navigation_dashboard:
                            if(dashboardFragment == null) {
                                dashboardFragment = new MatchDashboardFragment();
                                fragmentTransaction.add(R.id.main_container, dashboardFragment, "2");
                            }
                            fragmentTransaction.show(dashboardFragment);
                            fragmentTransaction.commit();
                            currentFragment = dashboardFragment;
                            return true;

                        case R.id.navigation_nearme:
                            if(nearMeFragment == null) {
                                nearMeFragment = new NearbyPeopleFragment();
                                fragmentTransaction.add(R.id.main_container, nearMeFragment, "3");
                            }
                            fragmentTransaction.show(nearMeFragment);
                            fragmentTransaction.commit();
                            currentFragment = nearMeFragment;
                            return true;
                        case R.id.navigation_chats:
                            if(chatsFragment == null) {
                                chatsFragment = new ChatListFragment();
                                fragmentTransaction.add(R.id.main_container, chatsFragment, "4");
                            }
                            fragmentTransaction.hide(currentFragment);
                            fragmentTransaction.show(chatsFragment);
                            fragmentTransaction.commit();
                            currentFragment = chatsFragment;
                            return true;
                        case R.id.navigation_notifications:
                            if(notificationsFragment == null) {
                                notificationsFragment = new NotificationsFragment();
                                fragmentTransaction.add(R.id.main_container, notificationsFragment, "5");
                            }
                            fragmentTransaction.show(notificationsFragment);
                            fragmentTransaction.commit();
                            // Opening the notifications tab resets the stored unread count to 0,
                            // and the following badge refresh then pops the badge out.
                            PrefsHelper.putInt2(
                                    getApplicationContext(),
                                    "PREF_ACTIVE_NOTIFICATION_COUNT",
                                    0);
                            updateNotificationBadge();
                            currentFragment = notificationsFragment;
                            return true;
                    }
                    return false;
                }
            };

    /**
     * Stores a boolean flag for other code to read; onOptionsItemSelected sets it right after
     * queuing the deletion of the questionnaire answers.
     */
    public static void setForceQuestionFetch(Context context) {
        PrefsHelper.putBoolean2(context,
                "PREF_FORCE_QUESTION_FETCH", true);
    }

    /**
     * Returns true when a verification banner is shown. Status 1 returns false and hides the
     * banner only when the last click code was 0. Status 0 shows the pending text with click code
     * 0. Any other value, -2 included, shows the suspicious-profile text with click code 4.
     * Example: status 0 shows the pending banner and sets bannerAction to 0; a later call that
     * reads status 1 then hides it.
     */
    public boolean checkVerificationStatus() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int verificationStatus
                = prefs.getInt("PREF_PROFILE_VERIFICATION_STATUS", 0);
        if (verificationStatus == 1) {

            if (this.bannerAction == 0) {
                updateInfoArea.setVisibility(View.GONE);
            }
            return false;


        } else {

            bannerVisible = true;
            if (verificationStatus == 0) {
                showInfoMessage(R.string.verification_pending,
                        R.string.verification_pending_description, 0);
            } else if (verificationStatus == -2) {
                showInfoMessage(
                        R.string.verification_failed_suspicious_profile,
                        R.string.verification_failed_suspicious_profile_description, 4);
            } else {
                showInfoMessage(
                        R.string.verification_failed_suspicious_profile,
                        R.string.verification_failed_suspicious_profile_description,
                        4);
            }
            return true;
        }
    }

    /**
     * Passes the signed-in user's own uid as "userid", the same extra that openProfile sends to
     * the profile screen.
     */
    public void openProfileSettings() {
        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
        intent.putExtra("userid", FirebaseAuth.getInstance().getUid());
        startActivity(intent);
    }

    public void openProfile() {
        Intent intent = new Intent(this, Profile_Activity.class);
        intent.putExtra("userid", FirebaseAuth.getInstance().getUid());
        startActivity(intent);
    }

    /**
     * Holds -1 until a banner is first shown, then the click code last passed to showInfoMessage.
     */
    public int bannerAction = -1;
    public boolean bannerVisible = false;

    /**
     * Sets the banner's text and makes it visible. The click code picks the tap action: 1 opens
     * the own profile, 2 opens the app_play_url string as a VIEW intent, 3 opens privacy settings,
     * and 4 restarts profile setup. Any other code leaves the info button hidden and keeps
     * whatever click listener the area already has.
     */
    public void showInfoMessage(Integer title, Integer description, Integer click) {
        bannerAction = click;

        infoHeading.setText(title);
        infoDescription.setText(description);
        updateInfoArea.setVisibility(View.VISIBLE);
        // The button is hidden first, so it shows only for codes 1 to 4.
        infoButton.setVisibility(View.GONE);
        if (click == 1) {
            infoButton.setVisibility(View.VISIBLE);
            updateInfoArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openProfile();
                }
            });
        } else if (click == 2) {
            infoButton.setVisibility(View.VISIBLE);
            updateInfoArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getApplicationContext().getString(R.string.app_play_url)));
                    startActivity(intent);
                }
            });
        } else if (click == 3) {
            infoButton.setVisibility(View.VISIBLE);
            updateInfoArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                    // Stat 1 is the account privacy screen, matching the drawer's privacy item; 5
                    // is stored under display_no_privacy before the screen launches.
                    intent.putExtra("stat", 1);
                    PrefsHelper.putInt2(getApplicationContext(),
                            "display_no_privacy", 5);
                    startActivity(intent);
                }
            });
        } else if (click == 4) {
            infoButton.setVisibility(View.VISIBLE);
            updateInfoArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), SetProfile.class);
                    // Clearing the task leaves SetProfile as the only activity, so pressing back
                    // cannot return to this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * A stored count above 0 writes the number into the badge and pops it in over 1000 ms. A count
     * of 0 or less pops it out only if it is visible, so a hidden badge is not animated again.
     */
    public void updateNotificationBadge() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int notificationCount =
                prefs.getInt("PREF_ACTIVE_NOTIFICATION_COUNT", 0);
        if (notificationCount > 0) {
            ((TextView)
                    notificationBadge.findViewById(R.id.badge_count_text))
                    .setText(String.valueOf(notificationCount));
            UiHelper.popIn(notificationBadge, 1000, true);
        } else if (notificationBadge.getVisibility() == View.VISIBLE) {
            UiHelper.popOut(notificationBadge, 1000, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only a closed drawer lets the activity's default back
        // handling run.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Drawer items: the own profile, the settings screens by their "stat" (0 notifications, 1
     * account privacy, 2 data usage, 2 with "languageonly" for the language, 4 chat), feedback and
     * inviting contacts. The drawer closes after every pick.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_profile) {
            openProfile();
        } else if (id == R.id.nav_notification_settings) {
            openSettings(0, false);
        } else if (id == R.id.nav_privacy_settings) {
            openSettings(1, false);
        } else if (id == R.id.nav_data_usage_settings) {
            openSettings(2, false);
        } else if (id == R.id.nav_language_settings) {
            openSettings(2, true);
        } else if (id == R.id.nav_chat_settings) {
            openSettings(4, false);
        } else if (id == R.id.nav_feedback) {
            startActivity(new Intent(getApplicationContext(), FeedBackReportActivity.class));
        } else if (id == R.id.nav_invite) {
            startActivity(new Intent(getApplicationContext(), InviteContactsActivity.class));
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Sends both extras every time, so the settings screen always receives an explicit
     * languageonly value.
     */
    public void openSettings(int stat, boolean languageOnly) {
        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
        intent.putExtra("stat", stat);
        intent.putExtra("languageonly", languageOnly);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {

        // Matches by id, so any view sharing the header container's id opens the profile.
        if (view.getId() == rootContainer.getId()) {
            openProfile();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Glide is bound before any view is set up, so later image loads can use requestManager.
        requestManager = Glide.with(this);
        setContentView(R.layout.activity_launcher);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(5.f);
        // When loadUserProfile returns false, onCreate returns before any view is looked up, so
        // every view field below stays null.
        if(! UiHelper.loadUserProfile(
                this,
                UserHelper.getFirebaseUser(),
                new ProfileFetchCallback() {
                    @Override
                    public void onProfileFetched(DataSnapshot snapshot) {
                        // The profile exists, so this screen stays; the header is filled from the
                        // local row by StartupChecksTask.
                    }
                }))
            return;



        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle drives the toolbar's drawer icon; syncState after registering it matches the
        // icon to the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        bottomNavigation = findViewById(R.id.navigation);
        updateInfoArea = findViewById(R.id.updateInfoArea);
        // The listener must be registered before setSelectedItemId, so that selecting the
        // dashboard runs navItemListener and adds MatchDashboardFragment as the first visible tab.
        bottomNavigation.setOnNavigationItemSelectedListener(navItemListener);

        bottomNavigation.setSelectedItemId(R.id.navigation_dashboard);
        infoHeading = findViewById(R.id.info_heading);
        infoButton = findViewById(R.id.info_button);
        infoDescription = findViewById(R.id.info_description);

        // The drawer header is the first header view; the user image, name and container are taken
        // from it.
        View header = navigationView.getHeaderView(0);
        userImageView = header.findViewById(R.id.userInfoUserImage);
        userNameView = header.findViewById(R.id.userInfoUserName);
        rootContainer = header.findViewById(R.id.rootContainer);
        // The banner starts hidden until checkVerificationStatus or showInfoMessage shows it.
        findViewById(R.id.updateInfoArea).setVisibility(View.GONE);
        Context appContext = getApplicationContext();
        ServiceStartCallback serviceStartCallback = new ServiceStartCallback(
                LauncherActivity.this);
        // A one-time read of user_profile/<uid>/unique_id; UniqueIdVerifier receives the snapshot
        // along with the activity, the app context and a ServiceStartCallback bound to this
        // activity.
        FirebaseDatabase.getInstance().getReference()
                .child("user_profile")
                .child(FirebaseAuth.getInstance().getUid())
                .child("unique_id")
                .addListenerForSingleValueEvent(
                        new UniqueIdVerifier(
                                this,
                                appContext,
                                serviceStartCallback));
        final Handler handler = new Handler(Looper.getMainLooper());
        // The tour runs 1500 ms later, after onCreate has returned, so it targets bottom item
        // views that are already attached.
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        LauncherActivity activity = LauncherActivity.this;
                        bottomNavigation.findViewById(R.id.navigation_home);
                        View dashboardView = bottomNavigation.findViewById(R.id.navigation_dashboard);
                        View nearMeView = bottomNavigation.findViewById(R.id.navigation_nearme);
                        View notificationsView = bottomNavigation.findViewById(R.id.navigation_notifications);
                        View chatsView = bottomNavigation.findViewById(R.id.navigation_chats);
                        SequenceConfig config = new SequenceConfig();
                        config.delay = 500L;
                        config.maskColor = ContextCompat.getColor(activity, R.color.red_500);
                        config.contentTextColor = Color.WHITE;
                        // Items queue in order: near me, dashboard, notifications, chats; showNext
                        // takes them from the pending queue.
                        TapTargetSequence sequence = new TapTargetSequence(activity, "2",
                                R.layout.demo_showcase_content);
                        sequence.config = config;
                        sequence.addSequenceItem(nearMeView, "Explore Profiles",
                                "Explore the faces around you. Expand your circle and connect more!",
                                "Continue", R.drawable.ic_swipe_card);
                        sequence.addSequenceItem(dashboardView, "Personality Questionnaire",
                                "Participate in the personality Questionnaire and find people with similar interests as you!",
                                "Continue", R.drawable.ic_dashboard_black_24dp);
                        sequence.addSequenceItem(notificationsView, "Notifications",
                                "This is where you see all the updates. We will let you know when certain things come up.",
                                "Continue", R.drawable.ic_notifications_white);
                        sequence.addSequenceItem(chatsView, "Chats",
                                "Here you will see all the messages from your connections.", "All Good!",
                                R.drawable.ic_chat_bubble_primary);
                        // A single-use sequence stops when already finished (-1) and otherwise skips the items already shown
                        if (sequence.active) {
                            if (sequence.prompt.getSequenceStatus() == -1) {
                                return;
                            }
                            // Example: a stored status of 2 polls the first two items, so the tour
                            // resumes at the notifications item.
                            sequence.sequencePosition = sequence.prompt.getSequenceStatus();
                            if (sequence.sequencePosition > 0) {
                                for (int i = 0; i < sequence.sequencePosition; i++) {
                                    sequence.pending.poll();
                                }
                            }
                        }
                        // When every item has been polled, nothing is shown.
                        if (sequence.pending.size() > 0) {
                            sequence.showNext();
                        }

                    }
                },
                1500);
        mainHeading = findViewById(R.id.mainHeading);
        // The gradient runs horizontally from x 0 to the measured width of the heading text.
        // Example: text measuring 300 px spans color1 to color2 across exactly those 300 px, and
        // REPEAT tiles the gradient again beyond that width.
        LinearGradient textShader = new LinearGradient(
                0, mainHeading.getLineHeight(), mainHeading.getPaint()
                .measureText(mainHeading.getText().toString()), mainHeading.getLineHeight(),
                ContextCompat.getColor(this, R.color.gradient_primary_color1),
                ContextCompat.getColor(this, R.color.gradient_primary_color2),
                Shader.TileMode.REPEAT);

        mainHeading.getPaint().setShader(textShader);
        // The badge is attached to the fourth bottom navigation item
        final BottomNavigationMenuView bottomNavMenu = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
        // The first child of the bottom navigation is its menu view; child index 3 is the fourth
        // item.
        final FrameLayout itemView = (BottomNavigationItemView) bottomNavMenu.getChildAt(3);

        // The item is passed as the parent so the badge gets matching layout params, but
        // attachToRoot is false, so addView attaches it explicitly.
        notificationBadge = LayoutInflater.from(this)
                .inflate(R.layout.notification_menu_view, itemView, false);
        itemView.addView(notificationBadge);
        // The badge starts GONE, so the following refresh pops it in only when the stored count is
        // above 0.
        notificationBadge.setVisibility(View.GONE);
        updateNotificationBadge();
        // The plus badge in the drawer header follows BillingManager's active-purchase state as of
        // creation time.
        if (BillingManager.getInstance().hasActivePurchase()) {
            header.findViewById(R.id.userPlusBadgeNavHeader).setVisibility(View.VISIBLE);
        } else {
            header.findViewById(R.id.userPlusBadgeNavHeader).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.launcher, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_opt_out_secret_crush) {

            // With a secret crush set, the menu item opts out through MainFragmentCallback;
            // without one, it opens the screen for setting one.
            if (UpdateSecretCrushActivity.hasSecretCrush(this)) {

                UpdateSecretCrushActivity.optOutSecretCrush(
                        this,
                        new MainFragmentCallback(this));

            } else {
                Intent intent = new Intent(LauncherActivity.this, UpdateSecretCrushActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.action_opt_out_find_match) {

            // When hasPendingQuestionnaire is true, the answers are deleted on the server;
            // otherwise the questionnaire screen opens.
            if (MatchDashboardFragment.hasPendingQuestionnaire(this)) {

                SecondaryFragmentCallback fragmentCallback
                        = new SecondaryFragmentCallback(this);
                // The progress dialog stays up while the delete request runs; OptOutCallback,
                // wrapped in NullResultCallback, receives the outcome together with a
                // SecondaryFragmentCallback.
                UiHelper.showProgressDialog(
                        this,
                        null,
                        R.string.opting_out,
                        false);
                UiHelper.showProgress();
                String userId = FirebaseAuth.getInstance().getUid();
                OptOutCallback optOutCallback
                        = new OptOutCallback(
                        LauncherActivity.this, fragmentCallback);
                // The request sends the uid, the stored unique id, and then the uid again as its
                // third argument.
                ApiClient.create(ApiService.class)
                        .deleteAnswers(FirebaseAuth.getInstance().getUid(),
                                UserHelper.getUniqueId(this), userId)
                        .enqueue(
                                new NullResultCallback(
                                        optOutCallback));
                // The flag is set as soon as the request is queued, without waiting for it to
                // succeed.
                setForceQuestionFetch(this);
            } else {
                Intent intent = new Intent(LauncherActivity.this, QuestionnaireActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.action_settings) {
            // Settings returns true directly; every other branch falls through to the superclass
            // handler.
            openProfileSettings();
            return true;
        } else if (id == R.id.action_feedback) {
            Intent intent = new Intent(getApplicationContext(), FeedBackReportActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keep-alive is off while the screen is paused; onResume switches it back on.
        PresenceRegistry.poller.setKeepAlive(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        final Handler startupTaskHandler = new Handler(Looper.getMainLooper());
        // StartupChecksTask runs 1000 ms after each resume, not only after creation.
        startupTaskHandler.postDelayed(
                new StartupChecksTask(
                        LauncherActivity.this),
                1000);

        PresenceRegistry.poller.setKeepAlive(true);
        // Checks for a rating prompt on every resume.
        FeedBackReportActivity.maybeShowRatingPrompt(this, null,false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Counts resumes rather than launches. Example: a stored value of 4 becomes 5, written
        // asynchronously with apply.
        int count = prefs.getInt("opening_count2", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("opening_count2", count + 1);
        editor.apply();
        // The flag is written only while it is still unset.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("APP_SHOWCASE_COMPLETE", false)) {
            PrefsHelper.putBoolean2(this, "APP_SHOWCASE_COMPLETE", true);
        }
    }

}
