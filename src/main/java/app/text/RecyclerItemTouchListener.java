/*
 * Turns touches on a RecyclerView into item click and long-press callbacks. Events passed to
 * onInterceptTouchEvent feed a GestureDetector. When the detector reports a single tap, the child
 * under the touch and its adapter position go to onItemClick; a long press goes to
 * onItemLongClick. Events are never intercepted, so the list still scrolls and its children still
 * receive touches.
 */
package app.text;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

@SuppressWarnings("FieldCanBeLocal")
public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener
{
    public ItemClickListener listener;
    public GestureDetector gestureDetector;

    public interface ItemClickListener
    {
        void onItemClick(View view,int position);
        void onItemLongClick(View view,int position);
    }

    public RecyclerItemTouchListener(
            Context context,
            final RecyclerView recyclerView,
            final ItemClickListener listener
    )
    {
        this.listener = listener;
        gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                // Returning true makes gestureDetector.onTouchEvent report the tap back to
                // onInterceptTouchEvent.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent)
            {
                View child = recyclerView
                        .findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if(child!=null && listener!=null)
                {
                    // getChildAdapterPosition can return RecyclerView.NO_POSITION, for example for
                    // a child that is being removed.
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }

        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
    {
        View child = recyclerView
                .findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        // The detector receives an event only when a child is under it and a listener is set, so
        // touches outside items never reach it.
        if(child!=null && listener!=null && gestureDetector.onTouchEvent(motionEvent))
        {
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
    {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {

    }
}
