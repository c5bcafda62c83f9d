/*
 * ItemTouchHelper callback for a FamilyUnitAdapter list: a long press starts a vertical drag, and
 * a horizontal swipe removes the row. onMove passes the source and target positions to
 * adapter.onItemMove and returns true, so ItemTouchHelper treats every move as accepted. onSwiped
 * calls adapter.removeItem with the position of the swiped row.
 */
package app.touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.family.adapter.FamilyUnitAdapter;

public final class DragSwipeCallback extends ItemTouchHelper.Callback {

    private final FamilyUnitAdapter adapter;

    public DragSwipeCallback(FamilyUnitAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        adapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.removeItem(viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }
}
