package app.touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.family.adapter.WifeRearrangeAdapter;

/**
 * Declares the same drag and swipe flags as DragSwipeCallback. It differs in returning false from
 * the no-argument b() and in sending swipes to onItemDismiss.
 */
public final class SwipeOnlyCallback extends ItemTouchHelper.Callback {

    private final WifeRearrangeAdapter adapter;

    public SwipeOnlyCallback(WifeRearrangeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public boolean c() {
        return true;
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        adapter.onItemMove(viewHolder.f(), target.f());
        return true;
    }

    @Override
    public void b(RecyclerView.ViewHolder viewHolder, int direction) {
        // Direction is ignored, so both swipe directions dismiss.
        adapter.onItemDismiss(viewHolder.f());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return ItemTouchHelper.Callback.d(dragFlags, swipeFlags);
    }
}
