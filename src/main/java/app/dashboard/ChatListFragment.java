/*
 * Shows the chat list in a RecyclerView and lets the user filter it by name. Loader 6 fetches the
 * list; it is forced to reload on every resume and on each CHAT_UPDATED broadcast, and its result
 * reaches showChats through onLoadFinished. The chats field is the list the adapter was built on:
 * showChats refills it in place, while the search box swaps the adapter's list between chats and a
 * filtered copy. showChats relies on views and the adapter bound in onCreateView, which the
 * fragment lifecycle runs before onResume starts the loader.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.adapter.ChatListAdapter;
import app.loader.ChatListLoader;

import com.welvivia.findmylove.R;
import com.welvivia.findmylove.DataTypes.ChatListData;
import com.vanniktech.emoji.EmojiEditText;

import java.util.ArrayList;
import java.util.List;

public class ChatListFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    public LinearLayoutManager layoutManager;

    /**
     * Handed to the adapter in onCreateView and only ever cleared and refilled, never replaced, so
     * the adapter's reference to it stays valid.
     */
    public ArrayList<ChatListData> chats = new ArrayList<>();
    public RecyclerView chatList;
    public ChatListAdapter chatAdapter;

    public NestedScrollView scrollView;
    public LinearLayout noFeedsSection;
    public BroadcastReceiver updateReceiver;

    public TextView emptySearchText;
    public LinearLayout listQuerySection;
    public EmojiEditText listQueryEditText;

    public ChatListFragment() {
        // Required empty public constructor
    }

    /**
     * Interact externally.
     */

    public static void notifyChatUpdated(Context context) {
        // Sends an implicit broadcast with action CHAT_UPDATED, which the receiver made in
        // onCreateView answers by forcing its loader to reload;
        // MatchDashboardFragment.notifyMatchUpdated also calls this.
        Intent intent = new Intent();
        intent.setAction("CHAT_UPDATED");
        context.sendBroadcast(intent);
    }

    /**
     * Lifecycle methods
     */

    @Override
    public void onResume() {
        super.onResume();

        // initLoader with id 6 reuses the loader if one already exists for this fragment, so
        // forceLoad is what makes each resume fetch fresh data instead of only redelivering the
        // last result.
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        loaderManager.initLoader(6, null, this).forceLoad();
    }

    public void showChats(ArrayList loadedChats) {

        // loadedChats is passed straight to addAll, so a null argument throws here before the null
        // check below is reached.
        chats.clear();
        chats.addAll(loadedChats);
        // The adapter was built on this same list, so a notify is enough to show the new rows
        // while no search filter is active.
        chatAdapter.notifyDataSetChanged();

        // A non-empty result hides the empty placeholder and reveals the search box; nothing here
        // hides the search box again, so once shown it stays visible even if a later load is
        // empty.
        if (loadedChats != null) {
            if (loadedChats.size() > 0) {
                noFeedsSection.setVisibility(View.GONE);
                listQuerySection.setVisibility(View.VISIBLE);
            } else {
                noFeedsSection.setVisibility(View.VISIBLE);
            }
        } else {
            noFeedsSection.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_chat_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_chat_list, container, false);

        chatList = view.findViewById(R.id.rView);

        // Hide the sections until the chats are loaded
        noFeedsSection = view.findViewById(R.id.noFeedsAvailable);
        noFeedsSection.setVisibility(View.GONE);

        emptySearchText = view.findViewById(R.id.empty_search);
        emptySearchText.setVisibility(View.GONE);

        listQuerySection = view.findViewById(R.id.listQuerySection);
        listQuerySection.setVisibility(View.GONE);
        listQueryEditText = view.findViewById(R.id.listQueryEditText);
        listQueryEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // An empty query restores the full list; any other query builds a fresh filtered
                // list, so the adapter shows either the shared chats list or a separate copy.
                String query = s.toString();
                if (query.equals("")) {
                    if (chatAdapter != null) {
                        emptySearchText.setVisibility(View.GONE);
                        chatAdapter.chats = chats;
                        chatAdapter.notifyDataSetChanged();
                    }
                } else {
                    ArrayList<ChatListData> filteredChats = new ArrayList<>();
                    // Walks chats from last to first, so matches come out in reverse of their
                    // order in chats. The test is a case-insensitive substring on the user name:
                    // query "an" keeps "Anna" and "Dan" but not "Bob".
                    for (int i = chats.size() - 1; i >= 0; i--) {
                        if (chats.get(i).userData.user_name.toLowerCase().contains(query.toLowerCase())) {
                            filteredChats.add(chats.get(i));
                        }
                    }
                    if(filteredChats.size() == 0){
                        emptySearchText.setText(getResources().getString(R.string.empty_chat_string,query));
                        emptySearchText.setVisibility(View.VISIBLE);
                    }else{
                        emptySearchText.setVisibility(View.GONE);
                    }
                    // Until the query is cleared the adapter holds this copy, so a load that
                    // finishes meanwhile refills chats without changing what is shown.
                    chatAdapter.chats = filteredChats;
                    chatAdapter.notifyDataSetChanged();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        scrollView = view.findViewById(R.id.nestedScrollView);

        /**
         * RecyclerView layout management
         */

        getActivity();
        // The third argument reverses the layout, so item 0 is drawn at the bottom; together with
        // stack-from-end the items are anchored to the bottom edge.
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, true);
        // Calls setStackFromEnd(true) on the layout manager.
        layoutManager.setStackFromEnd(true);
        chatList.setLayoutManager(layoutManager);
        // The RecyclerView sits inside the NestedScrollView bound above; turning off its nested
        // scrolling leaves scrolling to that parent.
        chatList.setNestedScrollingEnabled(false);

        //Setup adapters and layout manager
        chatAdapter = new ChatListAdapter(getActivity(), chats, getActivity());
        chatList.setAdapter(chatAdapter);

        //Show the menu option or not
        setHasOptionsMenu(true);

        // The receiver is registered on the activity, so it stays registered past this view until
        // onDestroy removes it.
        IntentFilter intentFilter = new IntentFilter("CHAT_UPDATED");
        updateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Get the Loader Manager from the fragment
                LoaderManager loaderManager = LoaderManager.getInstance(ChatListFragment.this);
                // Same reload as in onResume, triggered by a broadcast. notifyDataSetChanged-style
                // refresh here only redraws the current data until the loader delivers.
                loaderManager.initLoader(6, null, ChatListFragment.this).forceLoad();

                chatAdapter.notifyDataSetChanged();
            }

        };
        // after creating a filter, register the broadcast receiver
        getActivity().registerReceiver(updateReceiver, intentFilter);

        /**
         * setup view interactivity
         */
        getActivity().getLayoutInflater();
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateReceiver != null) {
            // Pairs with the registration in onCreateView. updateReceiver is set there, so this is skipped
            // only if onCreateView never ran.
            getActivity().unregisterReceiver(updateReceiver);
        }
    }

    //Handle data for Loader
    @Override
    public Loader<List<ChatListData>> onCreateLoader(int id, Bundle args) {
        // The id argument is not read; any id passed here gets a ChatListLoader for the hosting
        // activity.
        return new ChatListLoader(getActivity(), false);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showChats((ArrayList) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

}
