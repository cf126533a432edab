/*
 * Shows the secret crush screen: whether a crush was added, how long the user has waited, and the
 * matches once a crush is found, with confetti over the matches. refreshView runs on resume and on
 * each "SECRET_CRUSH_UPDATED" broadcast, which sendSecretCrushUpdate sends. It picks one of three
 * states from hasSecretCrush and the stored found time, starts the per-second wait timer, and
 * loads matches through loader 124. Load results go through onLoadFinished to updateMatches, which
 * refills the shared match list and calls startConfetti. onHiddenChanged retries the confetti a
 * second later. Every path uses views set in onCreateView, so none may run before it.
 */
package app.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.PrefsHelper;
import app.billing.UiHelper;
import app.chat.adapter.MatchAdapter;
import app.loader.MatchLoader;
import app.text.MessageFormatter;

import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettoGenerator;

import com.welvivia.findmylove.DataTypes.MatchData;
import com.welvivia.findmylove.LauncherActivity;
import com.welvivia.findmylove.R;
import com.welvivia.findmylove.UpdateSecretCrushActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class SecretCrushFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks {

    public TextView waitTime;
    public TextView waitTimeHeader;

    public TextView waitTimeOfCrush;
    public TextView waitTimeHeaderOfCrush;

    public View autoRefreshInfo;

    public ImageView infoImage;
    public TextView infoText;
    public TextView infoButton;
    public View infoSection;

    public View divider;
    public View waitTimeSection;
    public TextView noMatchText;
    public TextView topMatchText;
    public RecyclerView matchesRecycler;
    public MatchAdapter matchAdapter;
    public ArrayList<MatchData> matches = new ArrayList<>();

    public BroadcastReceiver updateReceiver;

    public ViewGroup animView;

    /**
     * Sends the action this fragment's receiver listens for, so an open screen refreshes itself,
     * and also notifies the chat list.
     */
    public static void sendSecretCrushUpdate(Context context) {
        Intent intent = new Intent();

        intent.setAction("SECRET_CRUSH_UPDATED");
        context.sendBroadcast(intent);

        ChatListFragment.notifyChatUpdated(context);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume rebuilds the whole screen from stored preferences and starts a new wait
        // timer.
        refreshView();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Expects the loader's map to hold the match list under "data". The shared matches list is
     * refilled in place, and the heading is shown only when at least one match exists.
     */
    public void updateMatches(HashMap data) {

        ArrayList<MatchData> matches = (ArrayList<MatchData>) data.get("data");

            this.matches.clear();
            this.matches.addAll(matches);

            if (this.matches.size() > 0) {
                topMatchText.setText("Crush Matched!");
                topMatchText.setVisibility(View.VISIBLE);
            } else {
                // With no matches the heading is hidden; it shows again on a
                // later non-empty result.
                topMatchText.setVisibility(View.GONE);
            }

            matchAdapter.notifyDataSetChanged();

         // Runs on every result. startConfetti stops the emitter when the list is empty and does
         // nothing while confetti is already showing.
         startConfetti();
    }

    public ConfettiManager confettiEmitter;
    public ConfettoGenerator confettoGenerator;
    /**
     * Set when an emitter starts and cleared when the matches become empty, so confetti plays once
     * for each run of non-empty results rather than on every reload.
     */
    public boolean confettiShown = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * When a crush exists, the list is shown and loader 124 is forced to reload. Otherwise the
     * list is hidden and noMatchText gets the how-to text, with its visibility left unchanged.
     */
    public void updateSecretCrushVisibility() {
        if (UpdateSecretCrushActivity.hasSecretCrush(getActivity())) {
            matchesRecycler.setVisibility(View.VISIBLE);
            noMatchText.setVisibility(View.GONE);

            // initLoader reuses loader 124 if it exists; forceLoad starts a new load, and its
            // result returns through onLoadFinished to updateMatches.
            LoaderManager.getInstance(this).initLoader(124, null, this).forceLoad();

        } else {
            matchesRecycler.setVisibility(View.GONE);
            noMatchText.setText(R.string.secretcrush_how);
        }
    }

    /**
     * A null argument hides that part. A non-null text or image only sets the content and does not
     * make a view visible again once a null has hidden it, while the button is made visible
     * explicitly.
     */
    public void showInfo(Integer text, Integer image, Integer buttonText) {
        infoSection.setVisibility(View.VISIBLE);
        if (text != null) {
            infoText.setText(text);
        } else {
            infoText.setVisibility(View.GONE);
        }
        if (buttonText != null) {
            infoButton.setVisibility(View.VISIBLE);
            infoButton.setText(buttonText);
            // The fragment handles the click itself; onClick reacts only to this button's id.
            infoButton.setOnClickListener(this);
        } else {
            infoButton.setVisibility(View.GONE);
        }
        if (image != null) {
            infoImage.setImageResource(image);
        } else {
            infoImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The id is compared because onClick is only registered on infoButton in this code; other
        // ids are ignored.
        if (v.getId() == infoButton.getId()) {
            Intent secretCrushIntent = new Intent(getActivity(), UpdateSecretCrushActivity.class);
            getActivity().startActivity(secretCrushIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void startConfetti() {
        // An empty list stops any running emitter and clears confettiShown, so the next non-empty
        // result can play confetti again.
        if (matches.size() <= 0) {

            if (confettiEmitter != null) {
                confettiEmitter.terminate();
            }

            confettiShown = false;
            return;
        }

        // The width is 0 until animView is laid out. The method returns before confettiShown is
        // set, so a later call, such as the delayed one from onHiddenChanged, can still start the
        // confetti.
        if (animView.getWidth() == 0) {
            return;
        }

        if (confettiShown) {
            return;
        }

        // Set before the emitter is built, so results that arrive while it runs do not start
        // another one.
        confettiShown = true;

        final ConfettiSource area = new ConfettiSource(0, -100,
                animView.getWidth(), -100);

        // The particle bitmaps are built only once; later runs reuse the same generator.
        if (confettoGenerator == null) {
            List items = new ArrayList();
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.hearts_red_particle_primary);

            // Each of the six entries gets a random size: nextInt(10) gives 0 to 9, so 1 to 10 dp,
            // converted to pixels. For example, 0 gives 1 dp and 9 gives 10 dp.
            items.add(UiHelper.scaleBitmap(bitmap, UiHelper.dpToPx(getActivity(), (1 + new Random().nextInt(10)))));
            items.add(UiHelper.scaleBitmap(bitmap, UiHelper.dpToPx(getActivity(), (1 + new Random().nextInt(10)))));
            items.add(UiHelper.scaleBitmap(bitmap, UiHelper.dpToPx(getActivity(), (1 + new Random().nextInt(10)))));
            items.add(UiHelper.scaleBitmap(bitmap, UiHelper.dpToPx(getActivity(), (1 + new Random().nextInt(10)))));
            items.add(UiHelper.scaleBitmap(bitmap, UiHelper.dpToPx(getActivity(), (1 + new Random().nextInt(10)))));
            items.add(UiHelper.scaleBitmap(bitmap, UiHelper.dpToPx(getActivity(), (1 + new Random().nextInt(10)))));

            int numberOfParticles = items.size();
            // count is the list's size, which keeps the generator's random index inside the list.
            confettoGenerator = new ConfettiParticleSet(this, items, numberOfParticles);
        }

        // Any earlier emitter is stopped before a new one replaces it, so two emitters never draw
        // into animView at once.
        if (confettiEmitter != null) {
            confettiEmitter.terminate();
            confettiEmitter = null;
        }

        // The rate is 10 particles per second. Horizontal speed is 20 with a spread of 30, so
        // particles drift either way. Vertical speed is 120 downward, and rotation is 100 with a
        // spread of 200.
        ConfettiManager emitter = new ConfettiManager(getActivity(), confettoGenerator, area, animView)
                // Long.MAX_VALUE keeps emitting with no end; it stops only when terminate() is called.
                .setEmissionDuration(ConfettiManager.INFINITE_DURATION)
                .setEmissionRate(10)
                .setVelocityX(20, 30)
                .setVelocityY(120)
                .setRotationalVelocity(100, 200);
        // Kept so that a later call, or an empty result, can terminate this emitter.
        confettiEmitter = emitter;

        // Reset any running animation and recycle the active particles
        // Moves every active particle from confetti into the pool recycledConfetti; the iterator's remove avoids a
        // ConcurrentModificationException while moving them.
        // Attach the particle view to the target container
        // The particle view is moved into the target container only when it sits elsewhere, so it
        // is never added twice to the same parent.
        // An animator of effectively unlimited duration drives the frame updates through the
        // emitter's listener.
        emitter.animate();
    }

    public void refreshView() {

        // The timer starts at once on the main thread and reposts itself every second for as long
        // as the fragment has a context.
        Handler timerHandler = new Handler(Looper.getMainLooper());

        Runnable timerRunnable = new CrushTimerRunnable(this, timerHandler);
        timerHandler.postDelayed(timerRunnable, 0);

        if (UpdateSecretCrushActivity.hasSecretCrush(getActivity())) {
            waitTimeSection.setVisibility(View.VISIBLE);
            // A stored found time above 0 means the crush was found; the default of 0 means it was
            // not.
            boolean foundCrush = PreferenceManager.getDefaultSharedPreferences(getActivity()).getLong("PREF_SECRET_CRUSH_FOUND_TIME", 0) > 0;
            if (foundCrush) {
                autoRefreshInfo.setVisibility(View.GONE);
                infoSection.setVisibility(View.GONE);
                updateSecretCrushVisibility();

                divider.setVisibility(View.GONE);
                waitTimeOfCrush.setVisibility(View.VISIBLE);

                // The value defaults to 10000 ms when unset. Only values above 1000 ms show the
                // crush's wait; for example, 10000 is shown as a formatted duration, while 1000 or
                // less hides both crush views.
                long waitTimeValue = PrefsHelper.getLong2(getContext(), "PREF_SECRET_CRUSH_WAIT_TIME", 10000);
                if (waitTimeValue > 1000) {
                    waitTimeHeaderOfCrush.setVisibility(View.VISIBLE);
                    getContext();
                    waitTimeOfCrush.setText(MessageFormatter.formatDuration(waitTimeValue));
                } else {
                    waitTimeOfCrush.setVisibility(View.GONE);
                    waitTimeHeaderOfCrush.setVisibility(View.GONE);
                }
                // The past-tense header is used because the wait is over once the crush is found.
                waitTimeHeader.setText(R.string.you_had_been_waiting_for);

                showInfo(R.string.hurray_you_found_it, R.drawable.placeholder_secretcrush_matched, null);
            } else {
                autoRefreshInfo.setVisibility(View.VISIBLE);
                waitTimeHeader.setText(R.string.you_have_been_waiting_for);
                waitTimeHeaderOfCrush.setVisibility(View.GONE);

                divider.setVisibility(View.GONE);
                waitTimeOfCrush.setVisibility(View.GONE);

                PrefsHelper.getLong2(getContext(), "PREF_CRUSH_UPDATE_TIME", 0);

                showInfo(R.string.your_wait_is_not_over_yet, R.drawable.placeholder_secretcrush_waiting, null);
            }
        } else {
            autoRefreshInfo.setVisibility(View.GONE);
            waitTimeSection.setVisibility(View.GONE);

            // Only this state passes a button text, so only here the info button opens
            // UpdateSecretCrushActivity.
            showInfo(R.string.you_havnt_yet_added_your_secret_crush, R.drawable.placeholder_secretcrush_not_added, R.string.add_a_secret_crush);
        }

        // Makes onCreateOptionsMenu run again, so the menu title matches the current crush state.
        this.getActivity().invalidateOptionsMenu();
        // Runs in every state. In the found-crush branch it has already run once above, so on that
        // path the match loader is forced twice.
        updateSecretCrushVisibility();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The same menu item is retitled to match the state, so one item serves both opting out
        // and adding a crush.
        inflater.inflate(R.menu.fragment_secret_crush, menu);

        if (UpdateSecretCrushActivity.hasSecretCrush(getActivity())) {
            MenuItem optItem = menu.findItem(R.id.action_opt_out_secret_crush);
            optItem.setTitle("Opt out Secret Crush");
        } else {
            MenuItem optItem = menu.findItem(R.id.action_opt_out_secret_crush);
            optItem.setTitle("Add Secret Crush");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_secret_crush, container, false);

        waitTime = view.findViewById(R.id.secretCrushWaitTime);
        waitTimeHeader = view.findViewById(R.id.secretCrushWaitTimeHeader);

        waitTimeOfCrush = view.findViewById(R.id.secretCrushWaitTimeofCrush);
        waitTimeHeaderOfCrush = view.findViewById(R.id.secretCrushWaitTimeHeaderofCrush);

        this.divider = view.findViewById(R.id.crush_divider);
        waitTimeSection = view.findViewById(R.id.secretCrushWaitTimeSection);
        noMatchText = view.findViewById(R.id.noMatchFoundText);

        topMatchText = view.findViewById(R.id.topMatchText);

        // Hidden until updateMatches receives at least one match.
        topMatchText.setVisibility(View.GONE);

        autoRefreshInfo = view.findViewById(R.id.infoAutoRefresh);
        infoSection = view.findViewById(R.id.infoSection);
        infoImage = view.findViewById(R.id.infoImage);
        infoText = view.findViewById(R.id.infoText);
        infoButton = view.findViewById(R.id.infoButton);

        matchesRecycler = view.findViewById(R.id.rView);

        animView = view.findViewById(R.id.animView);

        getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, true);
        matchesRecycler.setLayoutManager(layoutManager);
        matchesRecycler.setNestedScrollingEnabled(false);
        // The adapter receives the matches field, which updateMatches later refills in place.
        matchAdapter = new MatchAdapter(getActivity(), matches, LauncherActivity.actionMode);
        matchesRecycler.setAdapter(matchAdapter);

        setHasOptionsMenu(true);

        IntentFilter intentFilter = new IntentFilter("SECRET_CRUSH_UPDATED");

        // The receiver calls refreshView on each broadcast, giving the same full rebuild as
        // onResume.
        updateReceiver = new SecretCrushUpdateReceiver(this);
        // Registered here and unregistered in onDestroyView.
        getActivity().registerReceiver(updateReceiver, intentFilter);

        ResourcesCompat.getFont(getActivity(), R.font.gotham_rounded_medium);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onCreateView, so each new view
        // registers a new receiver.
        super.onDestroyView();

        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader's result is cast to the map that updateMatches reads the "data" entry from.
        updateMatches((HashMap) data);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each hide or show schedules startConfetti 1 second later on the main thread, giving
        // animView time to be laid out. startConfetti's own checks skip it when there are no
        // matches, the width is 0, or confetti is already shown.
        Handler confettiHandler = new Handler(Looper.getMainLooper());
        Runnable confettiRunnable = new Runnable() {
            @Override
            public void run() {
                startConfetti();
            }
        };
        confettiHandler.postDelayed(confettiRunnable, 1000);
    }

    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
        // Called only when loader 124 does not exist yet; later initLoader calls reuse the loader
        // created here.
        return new MatchLoader(this.getActivity(), 1);
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
