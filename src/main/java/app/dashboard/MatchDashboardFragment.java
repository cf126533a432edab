/*
 * Renders the match dashboard: a list of matches with a top-match percentage, a name filter, and
 * an info panel whose content depends on the questionnaire state. refreshView is the central entry
 * point, run on every resume and by MatchUpdateReceiver on each MATCH_UPDATED broadcast; it sets
 * section visibility from shared preferences and, when the two questionnaire counts differ, forces
 * loader 123, whose HashMap result goes through onLoadFinished to showMatches. The matches field
 * is the list the adapter was built on and is refilled in place, while the search box swaps the
 * adapter's list for a filtered copy. topMatchText serves both as the top-match label and as the
 * empty-search message.
 */
package app.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.PrefsHelper;
import app.chat.adapter.MatchAdapter;
import app.loader.MatchLoader;

import com.welvivia.findmylove.R;
import com.welvivia.findmylove.DataTypes.MatchData;
import com.welvivia.findmylove.QuestionnaireActivity;
import com.vanniktech.emoji.EmojiEditText;

import java.util.ArrayList;
import java.util.HashMap;

public class MatchDashboardFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks {

    //View widgets
    public RecyclerView matchList;
    /**
     * Shared with the adapter; showMatches clears and refills it in place so the adapter's
     * reference stays valid while no filter is active.
     */
    public ArrayList<MatchData> matches = new ArrayList<>();
    public MatchAdapter adapter;

    public TextView noMatchText;
    /**
     * -1 means no top match; any other value is shown as a percentage by updateTopMatch.
     */
    public int topMatch = -1;
    public TextView topMatchText;
    public EmojiEditText listQueryEditText;
    public View matchWaitSection;
    public TextView questionnairePendingButton;

    //Broadcast receiver to receive match updates
    public BroadcastReceiver updateReceiver;
    public View questionnairePendingSection;
    public View infoSection;
    public ImageView infoImage;
    public TextView infoText;
    public TextView infoButton;
    public LinearLayout listQuerySection;
    public View crushDivider;
    public View autoRefreshInfo;

    public MatchDashboardFragment() {
        //Required empty constructor
    }

    /**
     * Utils
     */

    public static boolean hasPendingQuestionnaire(Context context) {
        // Compares the two stored counts instead of testing pending for zero: pending 3 with
        // server count 10 gives true, 10 and 10 gives false. With neither key stored both default
        // to 0, so the result is false.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("PREF_QUESTIONS_PENDING_TO_ANSWER", 0)
                != PreferenceManager.getDefaultSharedPreferences(context).getInt("PREF_SERVER_QUESTIONS_COUNT", 0);
    }

    public static void notifyMatchUpdated(Context context) {
        Intent intent = new Intent();
        intent.setAction("MATCH_UPDATED");
        context.sendBroadcast(intent);

        // Also fires CHAT_UPDATED, so a match change reloads the chat list as well.
        ChatListFragment.notifyChatUpdated(context);
    }

    /**
     * Lifecycle methods
     */

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_dashboard, menu);
        // Uses the same check as refreshView, which calls invalidateOptionsMenu so this title is
        // rebuilt after the state changes.
        if (hasPendingQuestionnaire(getActivity())) {
            menu.findItem(R.id.action_opt_out_find_match).setTitle("Opt out Questionnaire");
        } else {
            menu.findItem(R.id.action_opt_out_find_match).setTitle("Attend Questionnaire");
        }
    }

    /**
     * View rendering methods
     */

    @Override
    public View onCreateView(
            final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        matchList = view.findViewById(R.id.rView);
        TextView timerText = view.findViewById(R.id.timerText);
        listQuerySection = view.findViewById(R.id.listQuerySection);

        listQuerySection.setVisibility(View.GONE);

        listQueryEditText = view.findViewById(R.id.listQueryEditText);
        listQueryEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String query = s.toString();
                // updateTopMatch runs first to put the top-match label back, since the filter
                // branch may have reused topMatchText for the no-result message.
                if (query.equals("")) {
                    if (adapter != null) {
                        updateTopMatch();
                        adapter.matches = matches;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ArrayList<MatchData> filteredMatches = new ArrayList<>();
                    // Iterates from the end, so filtered matches come out in reverse of their
                    // order in matches; the test is a case-insensitive substring on user_name.
                    for (int i = matches.size() - 1; i >= 0; i--) {
                        if (matches.get(i).userData.user_name.toLowerCase().contains(query.toLowerCase())) {
                            filteredMatches.add(matches.get(i));
                        }
                    }
                    if (filteredMatches.size() == 0) {
                        // topMatchText now shows the no-result message in place of the top-match
                        // label until the query is cleared.
                        topMatchText.setText(getResources().getString(R.string.empty_chat_string, query));
                        topMatchText.setVisibility(View.VISIBLE);
                    } else {
                        topMatchText.setVisibility(View.GONE);
                    }
                    adapter.matches = filteredMatches;
                    adapter.notifyDataSetChanged();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        topMatchText = view.findViewById(R.id.topMatchText);
        topMatchText.setVisibility(View.GONE);
        crushDivider = view.findViewById(R.id.crush_divider);

        noMatchText = view.findViewById(R.id.noMatchFoundText);
        autoRefreshInfo = view.findViewById(R.id.infoAutoRefresh);

        matchWaitSection = view.findViewById(R.id.matchWaitTimeSection);

        TextView questionnairePendingText = view.findViewById(R.id.questionnairePendingText);
        questionnairePendingButton = view.findViewById(R.id.questionnairePendingButton);
        questionnairePendingSection = view.findViewById(R.id.questionnairePendingSection);

        infoSection = view.findViewById(R.id.infoSection);
        infoImage = view.findViewById(R.id.infoImage);
        infoText = view.findViewById(R.id.infoText);
        infoButton = view.findViewById(R.id.infoButton);

        /**
         * RecyclerView layout management
         */
        getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, true);
        matchList.setLayoutManager(layoutManager);
        matchList.setNestedScrollingEnabled(false);

        //Setup adapters and layout manager
        adapter = new MatchAdapter(getActivity(), matches, null);
        matchList.setAdapter(adapter);

        //Show the menu option or not
        setHasOptionsMenu(true);

        IntentFilter intentFilter = new IntentFilter("MATCH_UPDATED");

        // The receiver holds this fragment and calls refreshView, so it must be unregistered in onDestroyView
        // before the views go away.
        updateReceiver = new MatchUpdateReceiver(this);
        // after creating a filter, register the broadcast receiver
        getActivity().registerReceiver(updateReceiver, intentFilter);

        return view;
    }

    /**
     * Expects the loader's map with key "data" holding the match list and key "topMatch" holding
     * an Integer; a missing topMatch throws when unboxed to int. The local matches shadows the
     * field, so this.matches below is the adapter's list.
     */
    public void showMatches(HashMap data) {
        ArrayList matches = (ArrayList) data.get("data");
        topMatch = (int) data.get("topMatch");
        updateTopMatch();

        // The search box is only ever made visible here, never hidden again.
        if (
                (matches != null) &&
                        (matches.size() > 0)
        ) {
            listQuerySection.setVisibility(View.VISIBLE);
        }

        this.matches.clear();
        this.matches.addAll(matches);
        adapter.notifyDataSetChanged();

        // A non-empty result hides the info panel that refreshView showed; an empty one leaves it
        // as it is.
        if (this.matches.size() < 1) {

            PrefsHelper.getLong2(getContext(), "PREF_QUESTIONNAIRE_UPDATE_TIME", 0L);

        } else {
            infoSection.setVisibility(View.GONE);
        }
    }

    public void refreshPendingQuestionnaire() {
        // Matches load only while the two questionnaire counts differ; otherwise the no-match text
        // switches to the how-to string and no load starts.
        if (hasPendingQuestionnaire(getActivity())) {
            // Get the Loader Manager from the fragment
            LoaderManager loaderManager = LoaderManager.getInstance(this);
            // Starts or restarts loader 123. The id is ignored by onCreateLoader, which always builds a
            // MatchLoader.
            loaderManager.initLoader(123, null, this).forceLoad();
            noMatchText.setVisibility(View.GONE);
        } else {
            noMatchText.setText(R.string.questionnaire_how);
        }
    }

    /**
     * Each argument is a resource id or null, and null hides the matching view. Only the button is
     * made visible again for a non-null value, so text or an image hidden by an earlier null stay
     * hidden on later calls.
     */
    public void showInfo(Integer text, Integer image, Integer button) {
        infoSection.setVisibility(View.VISIBLE);
        if (text != null) {
            infoText.setText(text.intValue());
        } else {
            infoText.setVisibility(View.GONE);
        }

        if (button != null) {
            infoButton.setVisibility(View.VISIBLE);
            infoButton.setText(button.intValue());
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

    public void updateTopMatch() {
        // For example, topMatch 87 shows "Top Match : 87%" with the divider, while -1 hides both.
        if (topMatch != -1) {
            crushDivider.setVisibility(View.VISIBLE);
            topMatchText.setVisibility(View.VISIBLE);
            topMatchText.setText("Top Match : " + topMatch + "%");
        } else {
            topMatchText.setVisibility(View.GONE);
            crushDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from onResume and from MatchUpdateReceiver, so it needs the views bound in onCreateView
     * and an attached activity.
     */
    public void refreshView() {
        matchWaitSection.setVisibility(View.GONE);
        // The pending state shows the list and the completed-questionnaire info; the other state
        // hides the list and offers the questionnaire instead.
        if (hasPendingQuestionnaire(getActivity())) {
            matchList.setVisibility(View.VISIBLE);
            // Here the pending key defaults to -1, so with no stored value the pending section
            // stays hidden.
            if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("PREF_QUESTIONS_PENDING_TO_ANSWER", -1) > 0) {
                questionnairePendingSection.setVisibility(View.VISIBLE);
                questionnairePendingButton.setOnClickListener(this);
            } else {
                questionnairePendingSection.setVisibility(View.GONE);
            }
            refreshPendingQuestionnaire();

            /**
             * Show info regarding great, you have attended and wait patiently
             */
            autoRefreshInfo.setVisibility(View.VISIBLE);
            showInfo(R.string.questionnaire_completed, R.drawable.placeholder_questionnaire_complete
                    , R.string.update_questionnaire);

        } else {
            matchList.setVisibility(View.GONE);
            autoRefreshInfo.setVisibility(View.GONE);
            questionnairePendingSection.setVisibility(View.GONE);
            matchWaitSection.setVisibility(View.GONE);
            showInfo(R.string.you_havent_attended_the_questionnaire, R.drawable.placeholder_quesrionnaire_not_attended
                    , R.string.view_questionnaire);

        }

        /**
         * Re render the options menu correctly
         */
        getActivity().invalidateOptionsMenu();

        // Also runs after the menu refresh, so in the pending state the loader is forced twice per
        // refreshView call.
        refreshPendingQuestionnaire();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters in onDestroyView, the counterpart of the registration made in onCreateView.
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // The pending-questionnaire button and the info button both open QuestionnaireActivity;
        // clicks are matched by view id.
        if (
                (v.getId() == questionnairePendingButton.getId()) ||
                        (v.getId() == infoButton.getId())
        ) {
            Intent questionnaireIntent = new Intent(getActivity(), QuestionnaireActivity.class);
            getActivity().startActivity(questionnaireIntent);

        }

    }

    //Handle data for Loader
    @Override
    public Loader<HashMap<String, Object>> onCreateLoader(int id, Bundle args) {
        // The id is not read, so every loader id here gets a MatchLoader, whose result is the
        // HashMap that showMatches unpacks.
        return new MatchLoader(getActivity(), 2);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {

        showMatches((HashMap) data);

    }

    @Override
    public void onLoaderReset(Loader loader) {

    }


}
