/*
 * Lists phone contacts (name, number, checkbox) in a BaseAdapter and lets the user pick several of
 * them through an ActionModeSelector built with the invite-contacts menu. Taps and long presses go
 * to the selector, which calls back onSelectionCountChanged; that shows the header and footer once
 * anything is selected, hides them when nothing is, and rebinds every row. The select-all menu
 * item toggles every position. Ending the action mode finishes the hosting activity, so leaving
 * selection closes the screen.
 */
package app.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welvivia.findmylove.DataTypes.ContactData;
import com.welvivia.findmylove.R;

import app.billing.ActionModeSelector;
import app.billing.UiHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ContactsAdapter extends BaseAdapter implements ActionModeSelector.SelectionListener {

    public Context context;
    public ArrayList<ContactData> contacts;

    /**
     * Read again in onDestroyActionMode to finish the activity that hosts the list.
     */
    public WeakReference<Activity> activityRef;
    public ActionModeSelector selectionHelper;
    public View headerView;
    public View footerView;

    /**
     * headerView and footerView must be non-null, because onSelectionCountChanged reads and
     * changes both.
     */
    public ContactsAdapter(Activity activity, ArrayList<ContactData> contacts, ActionMode actionMode, View headerView, View footerView) {

        activityRef = new WeakReference<>(activity);
        context = activityRef.get();
        this.contacts = contacts;
        this.headerView = headerView;
        this.footerView = footerView;

        // The selector gets this adapter as its listener, and its adapter field is then assigned
        // directly.
        selectionHelper = new ActionModeSelector(R.menu.contextmenu_invite_contacts, null, null, this);
        selectionHelper.adapter = this;
    }

    @Override
    public void onSelectionCountChanged(int selectedCount) {

        // The visibility checks keep the animations from replaying on every count change: 0→1 pops
        // the header in and shows the footer, 1→2 changes nothing, 1→0 pops it out and hides the
        // footer.
        if (selectedCount > 0 && headerView.getVisibility() != View.VISIBLE) {
            UiHelper.popIn(headerView, 0, false);
            footerView.setVisibility(View.VISIBLE);
        }

        else if (selectedCount < 1 && headerView.getVisibility() == View.VISIBLE){
            UiHelper.popOut(headerView, 0, false);
            footerView.setVisibility(View.GONE);
        }
        // Rebinds the rows so their checkboxes follow the selection.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order, not the contact itself.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // A recycled row is reused as it is; every field and listener is set again below for the
        // new position.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_view_single_contact, null);
        }

        ((TextView)view.findViewById(R.id.contactName)).setText(contacts.get(position).name);
        ((TextView)view.findViewById(R.id.contactNumber)).setText(contacts.get(position).no);
        ((CheckBox)view.findViewById(R.id.contactCheckBox)).setChecked(contacts.get(position).selected);

        // The activated state comes from selectionHelper and the checkbox from the contact's own
        // selected flag; the checkbox is then set again from selectionHelper below.
        if (selectionHelper.selectedItems.get(position)) {
            view.setActivated(true);
        }
        else {
            view.setActivated(false);
        }
        // The checkbox shows the same selection, the one the send button reads.
        ((CheckBox)view.findViewById(R.id.contactCheckBox)).setChecked(selectionHelper.selectedItems.get(position));

        // Listeners are replaced on every bind so that a recycled row acts on the position it now
        // shows, not the one it was first built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside selection mode a tap starts it with this row, as a long press does.
                if (!selectionHelper.selectionMode) {
                    selectionHelper.toggleSelection(position, v);
                    return;
                }
                selectionHelper.handleClickInSelectionMode(position, v);
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectionHelper.toggleSelection(position, v);
                return true;
            }
        });

        return view;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {

        switch(menuItem.getItemId()) {
            case R.id.action_selectall:
                // The count passed is the full list size, so select-all spans every contact,
                // including those off screen.
                selectionHelper.toggleSelectAll(contacts.size());
                return true;
        }
        // Any other menu item is left unhandled here.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Closing the action mode closes the whole screen, not just the selection.
        activityRef.get().finish();
    }

}
