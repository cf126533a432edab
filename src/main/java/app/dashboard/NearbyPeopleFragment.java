/*
 * Shows a swipeable card stack of nearby users found by a geo query around the device location.
 * loadNearbyPeople checks the profile, network, permission and GPS state, then asks for a location
 * fix. From there, NearbyLocationListener starts the query and NearbyUserListener adds matching
 * users to the users list. ExpandSearchRunnable and RefreshRunnable widen the radius when nothing
 * arrives or every card has been swiped. Those helper classes read and write this fragment's
 * public fields directly, so the fields act as shared search state; swipes write likes to the
 * database and, for users without an active purchase, count towards interstitial ads.
 */
package app.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.gauravbhola.ripplepulsebackground.RipplePulseLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.R;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.StackFrom;

import app.billing.BillingManager;
import app.billing.PrefsHelper;
import app.billing.UiHelper;
import app.billing.UserHelper;
import app.chat.adapter.PeopleNearAdapter;
import app.text.LocationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A simple {@link Fragment} subclass.
 */
public class NearbyPeopleFragment extends Fragment implements CardStackListener, PeopleNearAdapter.PeopleNearActions {

    /**
     * Candidates in card order. recordSwipe indexes this list by the card stack's top position,
     * and loadNearbyPeople clears it at the start of every load that passes the profile checks.
     */
    public ArrayList<UserWholeData> users = new ArrayList<>();
    public View progressBar;
    public RipplePulseLayout progressPulse;
    public CircularImageView userImage;
    public PeopleNearAdapter cardAdapter;
    public CardStackLayoutManager cardLayoutManager;
    public UserWholeData currentUser;
    public Context context;

    public CardStackView cardStackView;
    public LinearLayout noItemsAvailable;

    /**
     * The running query, or null when none is running; onResume reads null (with an empty list) as
     * the cue to start loading.
     */
    public GeoQuery geoQuery;
    public GeoFire geoFire;

    public LocationHelper locationHelper;
    public static final int ZERO_INDEX = 0;


    public ImageView noFeedImage;
    public TextView noFeedButton;
    public View reactionArea;
    /**
     * Listener for the current query; stopGeoQuery treats a null listener as nothing to tear down.
     */
    public GeoQueryEventListener geoQueryListener;

    public DatabaseReference likesRef;
    public DatabaseReference pendingLikesRef;
    /**
     * True from a location fix until the first candidate is added or the timeout fires;
     * ExpandSearchRunnable acts only while it is true.
     */
    public boolean searchActive = false;
    /**
     * Query radius passed to GeoFire, starting at 50. It is multiplied by 5 on timeout, doubled
     * when the stack runs out, and set back to 50 by the expanded-search fallback.
     */
    public int searchRadius = 50;
    /**
     * Once true, addCandidate lets users that fail the age check through, as long as the gender
     * check passes.
     */
    public boolean expandedSearch = false;
    /**
     * Main-thread handler created on the first location fix; it carries the expand-search timeout.
     */
    public Handler handler;
    public Runnable expandSearchRunnable;


    /**
     * Ids of users whose cards have left the stack; NearbyUserListener skips these keys, so later
     * reloads do not show them again.
     */
    public HashSet<String> seenUserIds = new HashSet<>();

    /**
     * While true, showEmptyState(false, ...) leaves the panel visible, so a waiting message set by
     * showStatus is not hidden by a later clear.
     */
    public boolean emptyStateLocked = false;

    /**
     * Swipes remaining before the next interstitial. Starting from 6, the first ad shows on the
     * seventh counted swipe, when the value has reached zero.
     */
    public int interstitialCountdown = 6;
    /**
     * Interstitials requested so far. It picks the ad unit, widens the random countdown range, and
     * once above 2 blocks new queries with a radius past 500.
     */
    public int interstitialCount = 0;
    /**
     * When non-null, any key present in it is skipped by NearbyUserListener.
     */
    public DataSnapshot likedSnapshot;
    /**
     * Swipes so far; ExpandSearchRunnable uses its one-time fallback only while this is below 5.
     */
    public int swipeCount = 0;
    /**
     * When set, the next card disappearance is ignored once: the user is not marked seen and no
     * refresh check runs.
     */
    public boolean ignoreNextTap = false;

    public RequestManager glideRequests;

    public ValueEventListener valueListener;

    public LinearLayout adViewHolder;

    public NearbyPeopleFragment() {
        // Required empty public constructor
    }

    /**
     * Loads an interstitial for the given unit with a fixed keyword list and shows it over the
     * activity as soon as it loads. Each shown ad also pushes a record of type 1 with the
     * signed-in user's id under _admin_notis; load failures are dropped silently.
     */
    public static void showInterstitialAd(Activity activity, Context context, String adUnitId) {
        AdRequest adRequest = new AdRequest.Builder()
                .addKeyword("inspirational")
                .addKeyword("confidence")
                .addKeyword("skincare")
                .addKeyword("beauty")
                .addKeyword("motivational")
                .addKeyword("cryptocurrency")
                .addKeyword("marriage")
                .addKeyword("technology")
                .addKeyword("scholarship")
                .addKeyword("quotes")
                .addKeyword("insurance")
                .addKeyword("education")
                .addKeyword("travel")
                .addKeyword("social")
                .addKeyword("health")
                .addKeyword("marketing")
                .addKeyword("automobile")
                .addKeyword("money")
                .build();
        InterstitialAd.load(context, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                interstitialAd.show(activity);

                HashMap<String, Object> notiMap = new HashMap<>();
                notiMap.put("userId", UserHelper.getFirebaseUser().getUid());
                notiMap.put("type", 1);

                DatabaseReference adminRef = FirebaseDatabase.getInstance().getReference("_admin_notis").push();
                adminRef.setValue(notiMap);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 9877 is handled; a grant in the first result restarts loading, and
        // anything else leaves the screen as it is.
        if (requestCode == 9877) {
            if (grantResults.length > ZERO_INDEX) {
                if (grantResults[ZERO_INDEX] == PackageManager.PERMISSION_GRANTED) {
                    loadNearbyPeople();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adViewHolder.setVisibility(View.GONE);
        View fragmentFrame = getView().findViewById(R.id.background_circle_bg);
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Loading starts when the scale-in animation begins, and only if no query is
                // running and no cards are loaded, so returning to a populated screen does not
                // reload it.
                if (geoQuery == null && users.size() < 1) {

                    // The profile is re-read before this load so the checks in loadNearbyPeople
                    // use the currently stored values.
                    currentUser = UserHelper.loadUser(context, FirebaseAuth.getInstance().getUid());
                    loadNearbyPeople();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        UiHelper.scaleInAnimated(fragmentFrame, 0, 1, 200, true, animationListener);
        progressPulse.startRippleAnimation();
    }

    /**
     * Detaches and drops the current geo query. It does nothing when no listener is set, and with
     * no query it only clears the listener. When it gets past those checks, both fields end up
     * null.
     */
    public void stopGeoQuery() {
        if (this.geoQueryListener == null) return;

        if (this.geoQuery == null) {
            this.geoQueryListener = null;
            return;
        }

        // Removal errors are ignored, so teardown still goes on to remove all listeners and clear
        // the fields.
        try {
            this.geoQuery.removeGeoQueryEventListener(this.geoQueryListener);
        } catch (Exception ignored) {
        }

        synchronized (this.geoQuery) {
            geoQuery.removeAllListeners();
        }

        this.geoQueryListener = null;
        this.geoQuery = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


    }

    /**
     * Writes the like or pass for the top card under both the likes and pending-likes references,
     * keyed by the shown user's id, then scrolls the stack one position on. The size check skips
     * the writes when the top position is past the list end (for example, top 3 with 3 users), but
     * the scroll still happens.
     */
    public void recordSwipe(boolean liked) {
        if (this.users.size() >= 1 && this.users.size() > this.cardLayoutManager.getTopPosition()) {
            pendingLikesRef.child(this.users.get(this.cardLayoutManager.getTopPosition()).user_id).setValue(liked);
            likesRef.child(this.users.get(this.cardLayoutManager.getTopPosition()).user_id).setValue(liked);
        }
        RecyclerView recyclerView = this.cardStackView;
        if (recyclerView.getLayoutManager() instanceof CardStackLayoutManager) {
            CardStackLayoutManager cardStackLayoutManager = (CardStackLayoutManager) recyclerView.getLayoutManager();
            recyclerView.smoothScrollToPosition(cardStackLayoutManager.getTopPosition() + 1);
        }
    }

    @Override
    public void onCardSwiped(Direction direction) {
        // Counted for every swipe regardless of purchase state; only users without an active
        // purchase advance the ad countdown.
        swipeCount++;
        if (!BillingManager.getInstance().hasActivePurchase()) {

            maybeShowInterstitial();

        }

    }

    /**
     * Called once per swipe. It shows an ad when the countdown is at zero, then decrements; on
     * dropping below zero, it draws a new countdown from 7 to 16 + 7 × count inclusive.
     */
    public void maybeShowInterstitial() {
        if (interstitialCountdown == 0) {
            interstitialCount++;
            java.util.Random random = new java.util.Random();

            // alternate between the two interstitial units
            if (interstitialCount % 2 == 0) {
                Context context = getActivity();
                String adId = getString(R.string.interstitial1Id);
                showInterstitialAd(getActivity(), context, adId);
            } else {
                Context context = getContext();
                String adId = getString(R.string.interstitial2Id);
                showInterstitialAd(getActivity(), context, adId);
            }
        }


        // Decrement countdown
        interstitialCountdown--;

        // Reset countdown when it drops below 0
        if (interstitialCountdown < 0) {
            // For example, after the second ad the bound is 10 + 14 = 24, so nextInt gives 0 to 23
            // and the new countdown is 7 to 30.
            interstitialCountdown = new java.util.Random().nextInt(10 + interstitialCount * 7) + 7;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Entry point for every search and retry. It stops at the first failing check and shows the
     * matching empty state; otherwise it clears the cards and requests a location update whose
     * listener starts the geo query. The profile checks come before the list is cleared, so a
     * failed check leaves existing cards in place.
     */
    public void loadNearbyPeople() {
        if (getActivity() == null) return;

        boolean filterNearby = PrefsHelper.getBoolean2(context, "profile_pref_showmenearby", true);
        if (!filterNearby) {
            showEmptyState(true, R.drawable.ic_near_me_white, R.string.enable_nearby_description);
            return;
        }
        // A sex of -1 is treated as an incomplete profile here; addCandidate compares this value
        // for the gender match.
        if (currentUser.sex == -1) {
            showEmptyState(true, R.drawable.ic_account_badge_alert, R.string.profile_incomplete_description);
            return;
        }
        // The literal text "null" counts as a missing image, just as null does.
        if (currentUser.img_url == null || currentUser.img_url.equals("null")) {
            showEmptyState(true, R.drawable.edit_image, R.string.profile_incomplete_add_profile_image_mandatory);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        users.clear();
        cardAdapter.notifyDataSetChanged();

        if (locationHelper == null) {
            locationHelper = new LocationHelper();

        }

        // This clear has no effect while a lock from showStatus is in force.
        showEmptyState(false, null, null);
        progressBar.setVisibility(View.VISIBLE);
        // Checks run in order: network, then location permission, then GPS; only when all pass is
        // a location requested.
        if (!UiHelper.isNetworkConnected(context)) {
            showEmptyState(true, R.drawable.ic_network_off, R.string.no_network_connection);

        } else if (UiHelper.checkLocationPermission(getActivity() == null ? context : getActivity().getApplicationContext())) {

            if (!locationHelper.isLocationAvailable(context)) {
                showEmptyState(true, R.drawable.ic_map_marker_off, R.string.turn_on_gps_description);


            } else {
                // Each call registers a new NearbyLocationListener, and each fix it delivers
                // replaces the running query.
                locationHelper.requestLocationUpdates(new NearbyLocationListener(this), getActivity(), null);

            }
        } else {
            showEmptyState(true, R.drawable.ic_map_marker_off, R.string.need_location_permission);


        }

    }

    @Override
    public void onCardDragging(Direction direction, float ratio) {

    }

    @Override
    public void onCardRewound() {

    }

    @Override
    public void onCardCanceled() {

    }

    @Override
    public void onCardAppeared(View view, int position) {

    }

    /**
     * Marks the departing card's user as seen. When the top position reaches the last card, it
     * shows a locked waiting message, doubles the radius and reloads after one second through
     * RefreshRunnable; for example, with 4 users this happens once the top position is 3 or more.
     */
    @Override
    public void onCardDisappeared(View view, int position) {
        if (ignoreNextTap) {
            ignoreNextTap = false;
            return;
        }

        if (position < this.users.size()) {
            seenUserIds.add(this.users.get(position).user_id);
        }

        if (this.cardLayoutManager.getTopPosition() >= this.users.size() - 1) {
            // refresh when all cards are swiped

            showStatus(true, R.drawable.ic_nature_people, R.string.please_wait_while_we_fetch_more_people, true);
            searchRadius *= 2;
            new Handler(Looper.getMainLooper()).postDelayed(new RefreshRunnable(this), 1000);

        } else {
            // Otherwise the panel is cleared, unless a lock holds it.
            showEmptyState(false, null, null);
        }
    }

    /**
     * Shows the panel with the given message and icon (a search-glass icon when iconId is null).
     * For known messages it adds a button wired to the fitting action: profile edit, location
     * settings, permission request or reload. Showing always releases the lock; hiding happens
     * only when the panel is unlocked.
     */
    public void showEmptyState(boolean show, Integer iconId, Integer errorId) {

        if (show) {
            if (errorId != null) {
                TextView errorText = noItemsAvailable.findViewById(R.id.nofeedText);
                errorText.setText(errorId);
            }
            noItemsAvailable.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            noFeedImage.setVisibility(View.VISIBLE);

            if (iconId != null) {
                noFeedImage.setImageDrawable(ContextCompat.getDrawable(context, iconId));
            } else {
                noFeedImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_search_glass_image));
            }

            // The button stays hidden unless the message id matches one of the cases below.
            noFeedButton.setVisibility(View.GONE);

            if (errorId == R.string.profile_incomplete_description ||
                    errorId == R.string.enable_nearby_description ||
                    errorId == R.string.profile_incomplete_add_profile_image_mandatory) {
                noFeedButton.setVisibility(View.VISIBLE);
                if (errorId == R.string.profile_incomplete_add_profile_image_mandatory) {
                    noFeedButton.setText(R.string.add_profile_picture);
                } else {
                    noFeedButton.setText(R.string.edit_profile);
                }
                noFeedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((LauncherActivity) getActivity()).openProfile();
                    }
                });
            } else if (errorId == R.string.turn_on_gps_description) {
                noFeedButton.setVisibility(View.VISIBLE);
                noFeedButton.setText(R.string.open_settings);
                noFeedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This intent action opens the system location-source settings screen.
                        context.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                    }
                });
            } else if (errorId == R.string.invalid_location_coordinates_received_from_device) {
                noFeedButton.setVisibility(View.VISIBLE);
                noFeedButton.setText(R.string.refresh);
                noFeedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadNearbyPeople();
                    }
                });
            } else if (errorId == R.string.need_location_permission) {
                noFeedButton.setVisibility(View.VISIBLE);
                noFeedButton.setText(R.string.grant_permission);
                noFeedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UiHelper.checkLocationPermission(getActivity());
                    }
                });
            } else if (errorId == R.string.no_network_connection || errorId == R.string.no_nearbypeople_available) {
                noFeedButton.setVisibility(View.VISIBLE);
                noFeedButton.setText(R.string.refresh);
                noFeedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadNearbyPeople();
                    }
                });
            }

            // Releasing the lock here is why showStatus re-sets it after showing.
            this.emptyStateLocked = false;

        } else if (!this.emptyStateLocked) {
            noItemsAvailable.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the panel like showEmptyState, but with the icon and button hidden when lock
     * is set, and it keeps the lock on whenever it shows. Setting the lock before the call makes a
     * hide with lock true keep the panel visible. The lock is set again afterwards because
     * showEmptyState releases it when showing.
     */
    public void showStatus(boolean show, Integer iconId, Integer messageId, boolean lock) {
        this.emptyStateLocked = lock;
        showEmptyState(show, iconId, messageId);
        if (lock) {
            noFeedImage.setVisibility(View.GONE);
            noFeedButton.setVisibility(View.GONE);
        }

        if (show) {
            this.emptyStateLocked = true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_chat_menu, menu);
    }

    /**
     * Binds the views, configures the card stack (three visible cards, horizontal swipes at a 0.3
     * threshold, 20-degree tilt), connects the adapter to the users list, and sets the likes
     * references for the signed-in user. loadNearbyPeople and showEmptyState use fields assigned
     * here, so they depend on this having run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_people_near, container, false);
        context = getContext();

        glideRequests = Glide.with(this);

        noItemsAvailable = view.findViewById(R.id.noItemsAvailable);
        progressBar = view.findViewById(R.id.peopleNearProgressBar);
        progressPulse = view.findViewById(R.id.peopleNearProgressBar);
        userImage = view.findViewById(R.id.userImage);
        setHasOptionsMenu(true);

        TextView rewindButtonText = view.findViewById(R.id.rewind_button_text);
        noFeedImage = view.findViewById(R.id.noFeedImage);
        noFeedButton = view.findViewById(R.id.noFeedButton);
        reactionArea = view.findViewById(R.id.reactionArea);

        adViewHolder = view.findViewById(R.id.adViewHolder);

        cardLayoutManager = new CardStackLayoutManager(context, this);

        cardStackView = view.findViewById(R.id.card_stack_view);
        cardLayoutManager.setOverlayInterpolator(new LinearInterpolator());
        cardLayoutManager.setStackFrom(StackFrom.Top);

        cardLayoutManager.setVisibleCount(3);
        cardLayoutManager.setMaxDegree(20);
        cardLayoutManager.setTranslationInterval(8);
        cardLayoutManager.setScaleInterval(0.95f);
        cardLayoutManager.setDirections(Direction.HORIZONTAL);
        cardLayoutManager.setSwipeThreshold(0.3f);
        cardLayoutManager.setCanScrollHorizontal(true);
        cardLayoutManager.setCanScrollVertical(true);

        this.cardStackView.setLayoutManager(cardLayoutManager);
        cardAdapter = new PeopleNearAdapter(this.context, users, cardStackView, cardLayoutManager);
        // Registering this fragment lets the adapter call back through PeopleNearActions.
        cardAdapter.listener = this;
        cardStackView.setAdapter(cardAdapter);

        // Both references sit under the signed-in user's id; recordSwipe writes one boolean child
        // per swiped user under each.
        likesRef = FirebaseDatabase.getInstance().getReference("user_likes").child(FirebaseAuth.getInstance().getUid());
        pendingLikesRef = FirebaseDatabase.getInstance().getReference("user_likes_pending").child(FirebaseAuth.getInstance().getUid());

        currentUser = UserHelper.loadUser(context, FirebaseAuth.getInstance().getUid());
        UserHelper.loadUserImage(glideRequests, userImage, currentUser, false);

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();


    }
}
