/*
 * Lets the user reorder a RecyclerView of locations with a long-press drag, up or down only;
 * swiping is turned off. Each step of a drag goes straight to the controller's onLocationMove and
 * the target is remembered. When the drag ends and the helper goes back to idle, the controller's
 * onLocationMoved gets that last target. Row 0 is pinned: it cannot be dragged and no row can be
 * dropped onto it. The drag icon of a ManageLocationHolder is set to full opacity when the
 * selection changes and dimmed again in clearView.
 */
package com.belronor.android.weather.ui.adapter.locationsettings;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.belronor.android.weather.ui.fragment.locationfragments.IReorderLocationController;
import com.belronor.android.weather.ui.fragment.locationfragments.ManageLocationsAdapter;

public class ItemDragHelper extends ItemTouchHelper.Callback {
    // after end of drag opacity for icon
    public static final int DRAG_ICON_OPACITY_ON_IDLE = 124;
    // icon opacity while dragging
    private static final int DRAG_ICON_OPACITY_ON_MOVE = 255;
    private final IReorderLocationController mReorderController;
    // target position of the last move
    private static final int DEFAULT_VALUE = -127;
    /**
     * Stays at the -127 sentinel until the first accepted move; while it holds the sentinel,
     * onSelectedChanged does not call onLocationMoved.
     */
    private int to = DEFAULT_VALUE;

    public ItemDragHelper(IReorderLocationController adapter) {
        mReorderController = adapter;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        /* the target position is kept for repositioning once the drag is finished;
          the first position cannot be moved or taken by another item */
        int from = source.getAdapterPosition();
        if (from == 0 || target.getAdapterPosition() == 0) return false;
        to = target.getAdapterPosition();
        // Returning true tells ItemTouchHelper the move happened, so the next onMove continues
        // from the new position.
        mReorderController.onLocationMove(from, target.getAdapterPosition());
        return true;
    }


    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Called when the interaction is over, which dims the icon from 255 to 124 on the 0 to 255
        // alpha scale.
        if (viewHolder instanceof ManageLocationsAdapter.ManageLocationHolder) {
            ((ManageLocationsAdapter.ManageLocationHolder) viewHolder).getDragImage().setImageAlpha(DRAG_ICON_OPACITY_ON_IDLE);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // Idle means the finger was lifted; ItemTouchHelper passes a null holder in this case, so
        // the alpha branch below only runs when a drag starts.
        if (ItemTouchHelper.ACTION_STATE_IDLE == actionState) {
            if (to != DEFAULT_VALUE) {
                mReorderController.onLocationMoved(to);
            }
        }
        if (viewHolder instanceof ManageLocationsAdapter.ManageLocationHolder) {
            ((ManageLocationsAdapter.ManageLocationHolder) viewHolder).getDragImage().setImageAlpha(DRAG_ICON_OPACITY_ON_MOVE);
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // first item has a fixed position
        if (viewHolder.getAdapterPosition() == 0) {
            return 0;
        }
        // Only the drag state gets flags, and only for UP and DOWN, so rows move vertically and
        // never take swipe directions.
        return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
    }
}
