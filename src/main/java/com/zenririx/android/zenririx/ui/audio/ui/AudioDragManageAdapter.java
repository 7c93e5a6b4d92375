/*
 * Restricts drag reordering of AudioAdapter rows to the section between the first and second
 * headers. It moves rows through the adapter and reports the drag state to AdapterCallbacks. Each
 * movement query and each move recomputes the range from the current list, and no swipe directions
 * are enabled.
 */
package com.zenririx.android.zenririx.ui.audio.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class AudioDragManageAdapter extends ItemTouchHelper.Callback {
    private final AudioAdapter mAdapter;
    private final AudioAdapter.AdapterCallbacks mAdapterCallbacks;

    public AudioDragManageAdapter(AudioAdapter adapter, AudioAdapter.AdapterCallbacks adapterCallbacks) {
        mAdapter = adapter;
        mAdapterCallbacks = adapterCallbacks;
    }

    // Defines the enabled move actions alias (long press or not)
    @Override
    public boolean isLongPressDragEnabled() {
        // Because long press does not start drags, a drag begins only when something calls
        // startDrag on the owning ItemTouchHelper.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int fromPosition = viewHolder.getBindingAdapterPosition();

        // A holder without an adapter position, for example one being removed, gets no movement
        // flags.
        if (fromPosition == RecyclerView.NO_POSITION) {
            return makeMovementFlags(0, 0);
        }

        final DragRange range = getDragRange();
        if (!range.contains(fromPosition)) return makeMovementFlags(0, 0);

        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int fromPosition = source.getBindingAdapterPosition();
        int toPosition = target.getBindingAdapterPosition();

        if (fromPosition == RecyclerView.NO_POSITION || toPosition == RecyclerView.NO_POSITION) {
            return false;
        }

        // Only the target is checked here; the source already had to pass the range check in
        // getMovementFlags to be draggable.
        final DragRange range = getDragRange();
        if (!range.contains(toPosition)) return false;

        mAdapter.onItemMove(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Nothing
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            mAdapterCallbacks.onDragging();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when the interaction on the row ends, after onDragging fired for a drag, so
        // onDragFinished closes that pair.
        super.clearView(recyclerView, viewHolder);
        mAdapterCallbacks.onDragFinished();
    }

    /**
     * With headers at 0 and 5, the range is 1..4. With fewer than two headers, or a second header
     * not after the first, it spans the whole list, 0..itemCount-1.
     */
    @NonNull
    private DragRange getDragRange() {
        int start = 0;
        int end = mAdapter.getItemCount() - 1;

        Integer firstSectionHeaderPos = mAdapter.findPosition(AudioAdapter.ListItem.VIEW_TYPE_HEADER);
        Integer secondSectionHeaderPos = mAdapter.findSecondHeaderPosition();

        if (firstSectionHeaderPos != null && secondSectionHeaderPos != null && secondSectionHeaderPos > firstSectionHeaderPos) {
            start = firstSectionHeaderPos + 1;
            end = secondSectionHeaderPos - 1;
        }

        return new DragRange(start, end);
    }

    private static class DragRange {
        final int min;
        final int max;

        DragRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Both bounds are inclusive. An empty list gives min 0 and max -1, a range that contains
         * nothing.
         */
        boolean contains(int value) {
            return (value >= min) && (value <= max);
        }
    }
}
