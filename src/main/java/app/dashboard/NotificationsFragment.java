/*
 * Shows a list of notifications loaded in the background by loader id 66. Both onResume and a
 * "NOTIFICATION_UPDATED" broadcast force a reload. onLoadFinished passes the result to
 * updateNotifications, which refills the list given to the adapter and toggles the empty-state
 * layout. Because updateNotifications uses the adapter and layout built in onCreateView, that
 * method must have run before any load result arrives.
 */
package app.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.adapter.NotificationsAdapter;
import app.loader.NotificationsLoader;

import com.welvivia.findmylove.DataTypes.NotificationsListData;
import com.welvivia.findmylove.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationsFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    public RecyclerView recyclerView;
    public NotificationsAdapter adapter;

    public static final int DEFAULT_VALUE = 0;

    public LinearLayoutManager layoutManager;

    public LinearLayout noFeedsLayout;
    public NestedScrollView scrollView;

    public BroadcastReceiver updateReceiver;

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses the loader with id 66 when it already exists, and forceLoad then
        // starts a new load, so the list is fetched again each time the fragment resumes.
        LoaderManager.getInstance(this).initLoader(66, null, this).forceLoad();
    }

    /**
     * The same list object is handed to the adapter in onCreateView and is never reassigned;
     * updates only change its contents.
     */
    public ArrayList<NotificationsListData> notifications = new ArrayList<>();

    /**
     * A null result is treated like an empty one: the list is cleared and the empty-state layout
     * is shown. For example, 3 items hide noFeedsLayout, while 0 items or null show it.
     */
    public void updateNotifications(ArrayList notifications) {

            this.notifications.clear();
            if (notifications != null)
                this.notifications.addAll(notifications);

            adapter.notifyDataSetChanged();

            if (notifications != null && notifications.size() > 0) {
                noFeedsLayout.setVisibility(View.GONE);
            } else {
                noFeedsLayout.setVisibility(View.VISIBLE);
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
        View view = inflater.inflate(R.layout.fragment_notifications_list, container, false);

        recyclerView = view.findViewById(R.id.rView);
        noFeedsLayout = view.findViewById(R.id.noFeedsAvailable);

        // Hidden at first, so the empty-state message does not appear before the first load result
        // has been checked.
        noFeedsLayout.setVisibility(View.GONE);

        scrollView = view.findViewById(R.id.nestedScrollView);

        getActivity();
        // Vertical orientation with reverse layout true, so items are laid out from the bottom of the
        // list.
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, true);
        // Combined with the reversed layout, this sets where items sit when the list is shorter
        // than the screen.
        layoutManager.setStackFromEnd(true);

        recyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, the list scrolls as part of the surrounding NestedScrollView
        // rather than on its own.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new NotificationsAdapter(getActivity(), notifications, getActivity());
        recyclerView.setAdapter(adapter);

        // Needed for onCreateOptionsMenu to be called, which inflates the chat menu.
        setHasOptionsMenu(true);

        IntentFilter intentFilter = new IntentFilter("NOTIFICATION_UPDATED");

        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Uses the same id 66 as onResume, so a broadcast reloads the existing loader
                // instead of creating a second one.
                LoaderManager.getInstance(NotificationsFragment.this).initLoader(66, null, NotificationsFragment.this).forceLoad();
                // This redraws the current data at once; the reloaded data arrives later through
                // onLoadFinished.
                adapter.notifyDataSetChanged();
            }
        };
        // Registered here and unregistered in onDestroy, so the receiver lives only while the view
        // exists.
        getActivity().registerReceiver(updateReceiver, intentFilter);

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

        // Null check covers the case where onDestroy runs without onCreateView having registered a
        // receiver.
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
        }
    }


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader result is cast to a raw list; a null result reaches updateNotifications,
        // which handles it as empty.
        updateNotifications((ArrayList) data);
    }

    @Override
    public Loader<List<NotificationsListData>> onCreateLoader(int id, Bundle args) {
        // Called only when no loader with this id exists yet; later initLoader calls with 66 reuse
        // the one created here.
        return new NotificationsLoader(this.getActivity());
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
