/*
 * ItemTouchHelper callback for a WifeRearrangeAdapter list, in which a long press drags rows up or
 * down and each move is passed to adapter.onItemMove.
 */
package app.touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.family.adapter.WifeRearrangeAdapter;

/**
 * Declares the same drag and swipe flags as DragSwipeCallback. It differs in returning false from
 * isItemViewSwipeEnabled() and in sending swipes to onItemDismiss.
 */
public final class SwipeOnlyCallback extends ItemTouchHelper.Callback {

    private final WifeRearrangeAdapter adapter;

    public SwipeOnlyCallback(WifeRearrangeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Because this returns false, touching a row never starts a swipe by itself; onSwiped runs
        // only when a swipe is started in code through ItemTouchHelper.startSwipe.
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was accepted, so it keeps tracking the
        // drag toward the next position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }
}
