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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gauravbhola.ripplepulsebackground.RipplePulseLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.welvivia.findmylove.DataTypes.UserWholeData;
import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.R;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackView;

import app.billing.BillingManager;
import app.billing.PrefsHelper;
import app.billing.UiHelper;
import app.billing.UserHelper;
import app.chat.adapter.PeopleNearAdapter;
import app.text.LocationHelper;

import d.o.b.b0;

import e.f.d.o.p;
import e.f.d.o.v.q;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A simple {@link Fragment} subclass.
 */
public class NearbyPeopleFragment extends Fragment implements e.q.a.a.a, PeopleNearAdapter.PeopleNearActions {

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

    public e.c.a.e_2 geoQuery;
    public e.c.a.c_2 geoFire;

    public LocationHelper locationHelper;
    public static final int ZERO_INDEX = 0;


    public ImageView noFeedImage;
    public TextView noFeedButton;
    public View reactionArea;
    public e.c.a.j_2 geoQueryListener;

    public e.f.d.o.e_2 likesRef;
    public e.f.d.o.e_2 pendingLikesRef;
    public boolean searchActive = false;
    public int searchRadius = 50;
    public boolean expandedSearch = false;
    public Handler handler;
    public Runnable refreshRunnable;


    public HashSet<String> seenUserIds = new HashSet<>();

    public boolean emptyStateLocked = false;

    public int interstitialCountdown = 6;
    public int interstitialCount = 0;
    public e.f.d.o.c_2 likedSnapshot;
    public int swipeCount = 0;
    public boolean ignoreNextTap = false;

    public e.b.a.h_2 glideRequests;

    public p valueListener;

    public LinearLayout adViewHolder;

    public NearbyPeopleFragment() {
        // Required empty public constructor
    }

    public static void showInterstitialAd(Activity activity, Context context, String adUnitId) {
        e.f.b.b.a.e_2.a requestAd = new e.f.b.b.a.e_2.a();
        requestAd.a.a.add("inspirational");
        requestAd.a.a.add("confidence");
        requestAd.a.a.add("skincare");
        requestAd.a.a.add("beauty");
        requestAd.a.a.add("motivational");
        requestAd.a.a.add("cryptocurrency");
        requestAd.a.a.add("marriage");
        requestAd.a.a.add("technology");
        requestAd.a.a.add("scholarship");
        requestAd.a.a.add("quotes");
        requestAd.a.a.add("insurance");
        requestAd.a.a.add("education");
        requestAd.a.a.add("travel");
        requestAd.a.a.add("social");
        requestAd.a.a.add("health");
        requestAd.a.a.add("marketing");
        requestAd.a.a.add("automobile");
        requestAd.a.a.add("money");

        e.f.b.b.a.e_2 adRequest = new e.f.b.b.a.e_2(requestAd);
        e.f.b.b.a.x.a.a(context, adUnitId, adRequest, new e.f.b.b.a.x.b() {
            @Override
            public void b(Object interstitialAd) {
                e.f.b.b.a.x.a mInterstitialAd = (e.f.b.b.a.x.a) interstitialAd;
                mInterstitialAd.d(activity);

                HashMap<String, Object> notiMap = new HashMap<>();
                notiMap.put("userId", UserHelper.getFirebaseUser().G0());
                notiMap.put("type", 1);

                e.f.d.o.e_2 adminRef = e.f.d.o.h_2.b().d("_admin_notis").p();
                adminRef.s(notiMap, q.b(adminRef.b_3, null), null);
            }

            @Override
            public void a(e.f.b.b.a.k_2 adError) {
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 9877) {
            if (grantResults.length > ZERO_INDEX) {
                if (grantResults[ZERO_INDEX] == PackageManager.PERMISSION_GRANTED) {
                    loadNearbyPeople();
                }
            }
        }
    }

    @Override
    public void F0() {
        super.F0();
        adViewHolder.setVisibility(View.GONE);
        View fragmentFrame = U.findViewById(R.id.background_circle_bg);
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (geoQuery == null && users.size() < 1) {

                    currentUser = UserHelper.loadUser(context, FirebaseAuth.getInstance().c());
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
        RipplePulseLayout progressBar = progressPulse;
        if (!progressBar.q) {
            progressBar.r.setVisibility(View.VISIBLE);
            progressBar.p.start();
            progressBar.q = true;
        }
    }

    /**
     * Only acts when a listener is registered. The listener is removed first and its failure
     * ignored, then the query is cleared under its own lock. Both fields are nulled last so a
     * later search starts fresh.
     */
    public void stopGeoQuery() {
        if (this.geoQueryListener == null) return;

        if (this.geoQuery == null) {
            this.geoQueryListener = null;
            return;
        }

        try {
            this.geoQuery.d(this.geoQueryListener);
        } catch (Exception ignored) {
        }

        synchronized (this.geoQuery) {
            geoQuery.c.clear();
            geoQuery.e();
        }

        this.geoQueryListener = null;
        this.geoQuery = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


    }

    /**
     * Writes the like/skip result for the card at the layout manager's current top index, then
     * scrolls the stack one position past it. The size check keeps an out-of-range top index from
     * reaching users.get.
     */
    public void recordSwipe(boolean liked) {
        if (this.users.size() >= 1 && this.users.size() > this.cardLayoutManager.u.f) {
            // The same boolean goes under the current user's node in both the pending and the
            // permanent likes tree, keyed by the shown person's user_id.
            pendingLikesRef.n(this.users.get(this.cardLayoutManager.u.f).user_id).r(liked);
            likesRef.n(this.users.get(this.cardLayoutManager.u.f).user_id).r(liked);
        }
        RecyclerView recyclerView = this.cardStackView;
        if (recyclerView.getLayoutManager() instanceof CardStackLayoutManager) {
            CardStackLayoutManager cardStackLayoutManager = (CardStackLayoutManager) recyclerView.getLayoutManager();
            recyclerView.r0(cardStackLayoutManager.u.f + 1);
        }
    }

    @Override
    public void j(e.q.a.a.b direction) {
        // Every call counts toward swipeCount, which ExpandSearchRunnable reads to decide whether
        // the one-time expanded search is still allowed.
        swipeCount++;
        if (!BillingManager.getInstance().hasActivePurchase()) {

            maybeShowInterstitial();

        }

    }

    /**
     * An ad is shown only on the call where the countdown is exactly 0. The countdown then goes to
     * -1 and is reset at once, so it never stays negative between calls.
     */
    public void maybeShowInterstitial() {
        if (interstitialCountdown == 0) {
            interstitialCount++;
            java.util.Random random = new java.util.Random();

            // alternate between the two interstitial units
            if (interstitialCount % 2 == 0) {
                Context context = C();
                String adId = X(R.string.interstitial1Id);
                showInterstitialAd(C(), context, adId);
            } else {
                Context context = F();
                String adId = X(R.string.interstitial2Id);
                showInterstitialAd(C(), context, adId);
            }
        }


        // Decrement countdown
        interstitialCountdown--;

        // Reset countdown when it drops below 0
        if (interstitialCountdown < 0) {
            // The gap grows with each ad shown. After the first ad, nextInt(10 + 7) + 7 gives 7 to
            // 23 calls. After the third ad, nextInt(31) + 7 gives 7 to 37.
            interstitialCountdown = new java.util.Random().nextInt(10 + interstitialCount * 7) + 7;
        }

    }

    @Override
    public void k0(Bundle savedInstanceState) {
        super.k0(savedInstanceState);
    }

    /**
     * Returns early when the fragment has no host activity. The nearby preference, a known sex
     * (not -1) and a profile image are each required before any location work. Each missing one
     * shows its own empty state with an action button.
     */
    public void loadNearbyPeople() {
        if (C() == null) return;

        boolean filterNearby = PrefsHelper.getBoolean2(context, "profile_pref_showmenearby", true);
        if (!filterNearby) {
            showEmptyState(true, R.drawable.ic_near_me_white, R.string.enable_nearby_description);
            return;
        }
        if (currentUser.sex == -1) {
            showEmptyState(true, R.drawable.ic_account_badge_alert, R.string.profile_incomplete_description);
            return;
        }
        // The literal string "null" is treated the same as a missing image URL.
        if (currentUser.img_url == null || currentUser.img_url.equals("null")) {
            showEmptyState(true, R.drawable.edit_image, R.string.profile_incomplete_add_profile_image_mandatory);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The list is cleared and the adapter notified before any new results can arrive, so cards
        // from a previous search never mix with the new ones.
        users.clear();
        cardAdapter.o_2.b();

        if (locationHelper == null) {
            locationHelper = new LocationHelper();

        }

        showEmptyState(false, null, null);
        progressBar.setVisibility(View.VISIBLE);
        if (!UiHelper.isNetworkConnected(context)) {
            showEmptyState(true, R.drawable.ic_network_off, R.string.no_network_connection);

        } else if (UiHelper.checkLocationPermission(C() == null ? context : C().getApplicationContext())) {

            if (!locationHelper.isLocationAvailable(context)) {
                showEmptyState(true, R.drawable.ic_map_marker_off, R.string.turn_on_gps_description);


            } else {
                // Results arrive in NearbyLocationListener, which starts the geo query and the 10
                // second expand-search timer.
                locationHelper.requestLocationUpdates(new NearbyLocationListener(this), C(), null);

            }
        } else {
            showEmptyState(true, R.drawable.ic_map_marker_off, R.string.need_location_permission);


        }

    }

    @Override
    public void m(e.q.a.a.b direction, float ratio) {

    }

    @Override
    public void x() {

    }

    @Override
    public void g() {

    }

    @Override
    public void b(View view, int position) {

    }

    @Override
    public void p(View view, int position) {
        // One tap is swallowed when the flag is set, and the flag is cleared so only that single
        // tap is ignored.
        if (ignoreNextTap) {
            ignoreNextTap = false;
            return;
        }

        // The id is remembered so NearbyUserListener skips this person in later searches,
        // including after the radius grows.
        if (position < this.users.size()) {
            seenUserIds.add(this.users.get(position).user_id);
        }

        // When the top index reaches the last card, the radius doubles and a reload follows one
        // second later. For example, 50 becomes 100.
        if (this.cardLayoutManager.u.f >= this.users.size() - 1) {
            // refresh when all cards are swiped

            showStatus(true, R.drawable.ic_nature_people, R.string.please_wait_while_we_fetch_more_people, true);
            searchRadius *= 2;
            new Handler(Looper.getMainLooper()).postDelayed(new RefreshRunnable(this), 1000);

        } else {
            showEmptyState(false, null, null);
        }
    }

    /**
     * errorId is compared by unboxing in the branches below, so show = true calls here pass a
     * non-null errorId. Hiding is skipped while emptyStateLocked is set, which keeps a "fetching
     * more" status visible until a real result or error replaces it.
     */
    public void showEmptyState(boolean show, Integer iconId, Integer errorId) {

        if (show) {
            if (errorId != null) {
                TextView errorStr = noItemsAvailable.findViewById(R.id.nofeedText);
                errorStr.setText(errorId);
            }
            noItemsAvailable.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            noFeedImage.setVisibility(View.VISIBLE);

            if (iconId != null) {
                noFeedImage.setImageDrawable(d.i.c.a.d(context, iconId));
            } else {
                noFeedImage.setImageDrawable(d.i.c.a.d(context, R.drawable.ic_search_glass_image));
            }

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
                        ((LauncherActivity) C()).openProfile();
                    }
                });
            } else if (errorId == R.string.turn_on_gps_description) {
                noFeedButton.setVisibility(View.VISIBLE);
                noFeedButton.setText(R.string.open_settings);
                noFeedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
                        UiHelper.checkLocationPermission(C());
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

            // Any shown message releases the lock; showStatus sets it again afterwards when
            // needed.
            this.emptyStateLocked = false;

        } else if (!this.emptyStateLocked) {
            noItemsAvailable.setVisibility(View.GONE);
        }
    }

    /**
     * With lock = true the panel shows only the text; the icon and button are hidden. Whenever
     * show is true the lock ends up set, so a later showEmptyState(false, ...) cannot hide this
     * message.
     */
    public void showStatus(boolean show, Integer iconId, Integer msg_id, boolean lock) {
        this.emptyStateLocked = lock;
        showEmptyState(show, iconId, msg_id);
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_people_near, container, false);
        context = F();

        e.b.a.m.p requestRetriever = e.b.a.b.c(F());
        d.v.m_2.e(F(), "You cannot start a load on a fragment before it is attached or after it is destroyed");
        if (e.b.a.r.j_2.h()) {
            glideRequests = requestRetriever.d(F().getApplicationContext());
        } else {
            if (C() != null) {
                requestRetriever.t.a(C());
            }
            b0 childFragmentManager = E();
            glideRequests = requestRetriever.i(F(), childFragmentManager, this, d0());
        }

        noItemsAvailable = view.findViewById(R.id.noItemsAvailable);
        progressBar = view.findViewById(R.id.peopleNearProgressBar);
        // Both fields read the same view id; progressPulse is the same view typed as
        // RipplePulseLayout.
        progressPulse = view.findViewById(R.id.peopleNearProgressBar);
        userImage = view.findViewById(R.id.userImage);
        Z0(true);

        TextView rewindButtonText = view.findViewById(R.id.rewind_button_text);
        noFeedImage = view.findViewById(R.id.noFeedImage);
        noFeedButton = view.findViewById(R.id.noFeedButton);
        reactionArea = view.findViewById(R.id.reactionArea);

        adViewHolder = view.findViewById(R.id.adViewHolder);

        // The layout manager gets this fragment as its listener.
        cardLayoutManager = new CardStackLayoutManager(context, this);

        cardStackView = view.findViewById(R.id.card_stack_view);
        CardStackLayoutManager gm = cardLayoutManager;
        LinearInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
        gm.t.m = LINEAR_INTERPOLATOR;
        gm.t.a = e.q.a.a.e_2.Top;

        // These stack settings (three visible cards, 20 degree tilt, 0.3 swipe threshold, both
        // scroll axes) only shape how cards look and swipe. They do not touch the data.
        gm.setVisibleCount(3);
        gm.setMaxDegree(20);
        gm.setTranslationInterval(8);
        gm.setScaleInterval(0.95f);
        gm.t.g = e.q.a.a.b.s;
        gm.setSwipeThreshold(0.3f);
        gm.setCanScrollHorizontal(true);
        gm.setCanScrollVertical(true);

        this.cardStackView.setLayoutManager(gm);
        // The adapter shares the same users list instance. Insertions elsewhere must go through
        // users and then notify cardAdapter.
        cardAdapter = new PeopleNearAdapter(this.context, users, cardStackView, gm);
        cardAdapter.peopleNearActions = this;
        cardStackView.setAdapter(cardAdapter);

        likesRef = e.f.d.o.h_2.b().d("user_likes").n(FirebaseAuth.getInstance().c());
        pendingLikesRef = e.f.d.o.h_2.b().d("user_likes_pending").n(FirebaseAuth.getInstance().c());

        // Loaded here and reloaded when the entrance animation starts, so the filters in
        // addCandidate use current profile fields.
        currentUser = UserHelper.loadUser(context, FirebaseAuth.getInstance().c());
        UserHelper.loadUserImage(glideRequests, userImage, currentUser, false);

        return view;
    }


    @Override
    public void r0() {
        super.r0();


    }
}
