/*
 * Lists strings and lets each row open the edit_any_text context menu on long-press. The
 * long-click listener writes the row's position into the static selectedPosition before showing
 * the menu, so the code handling the menu choice can read which row was pressed. Because the field
 * is static, every instance of this adapter shares it.
 */
package app.chat.adapter;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvivia.findmylove.R;

import java.util.ArrayList;

public class TextListAdapter extends RecyclerView.Adapter implements View.OnCreateContextMenuListener {

    public ArrayList<String> items;
    public Context context;
    /**
     * Starts at -1, meaning no row has been long-pressed yet. Each long-press overwrites it.
     */
    public static int selectedPosition = -1;

    public static class TextViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textContent);

        }
    }
    public TextListAdapter(Context context, ArrayList<String> people) {
        this.context = context;
        this.items = people;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final TextViewHolder holder = (TextViewHolder) viewHolder;
        // The adapter itself builds the menu for every row, so all rows offer the same items.
        holder.itemView.setOnCreateContextMenuListener(TextListAdapter.this);
        holder.itemView.setOnLongClickListener(new TextItemLongClickListener(this, position));
        holder.textView.setText(items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_text_edit_any_text, parent, false);
        return new TextViewHolder(view);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        // The menu is cleared before inflating so that items are not added twice if it is filled
        // again.
        contextMenu.clear();
        MenuInflater inflater = new MenuInflater(context);
        inflater.inflate(R.menu.edit_any_text, contextMenu);
    }
}
