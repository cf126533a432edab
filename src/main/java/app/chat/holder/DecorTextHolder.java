/*
 * A holder for a decoration label. One constructor finds the decorator_text view inside an
 * inflated layout; the other uses a bare TextView as both root and label.
 */
package app.chat.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvivia.findmylove.R;

public class DecorTextHolder extends RecyclerView.ViewHolder {

    public TextView textView;

    public DecorTextHolder(View itemView) {
        super(itemView);

        textView = itemView.findViewById(R.id.decorator_text);
    }

    public DecorTextHolder(TextView textView) {
        super(textView);

        this.textView = textView;
    }
}
