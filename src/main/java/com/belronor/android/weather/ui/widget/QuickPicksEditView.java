/*
 * Keeps the quick picks in editable form, shows them in a column and shows the cleared ones in a
 * separate drop area. Rearranging takes two steps. A long press records what is picked up, either
 * a filled position or a cleared quick pick. A later tap on an empty position or on the drop area
 * then changes mItems and mCleared, tells the matching listener, and redraws both the column and
 * the drop area.
 */
package com.belronor.android.weather.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belronor.android.framework.map.quickpicks.QuickPick;
import com.belronor.android.weather.R;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * The quick picks while the map settings are open, to rearrange: a long press picks one up, a
 * tap on an empty position puts it down there, and a tap on the drop area clears it. What was
 * cleared waits in the drop area, whence a long press picks it up again.
 */
public class QuickPicksEditView extends QuickPicksBaseView {
    /**
     * Holds the quick picks taken out of the column, in the order they were cleared. Each shows as
     * a row of the drop area until it is put back at a position.
     */
    private final List<QuickPick> mCleared = new ArrayList<>();
    @Nullable
    private LinearLayout mDropArea;
    @Nullable
    private QuickPickOnDragListener mDragListener;
    @Nullable
    private QuickPickOnClearListener mClearListener;
    /**
     * The filled position that was picked up, or -1 when none was. Each long press sets this field
     * or mPickedCleared and resets the other, so at most one of them is set at a time.
     */
    private int mPickedPosition = -1;
    @Nullable
    private QuickPick mPickedCleared;

    public QuickPicksEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropAreaContainer(LinearLayout dropArea) {
        mDropArea = dropArea;
        // A tap clears a quick pick only when one at a position is picked up and a clear listener
        // is set; otherwise the tap does nothing. The quick pick goes into mCleared before its
        // position is removed, and the position is saved locally because mPickedPosition is reset
        // before the listener is told.
        mDropArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPickedPosition >= 0 && mClearListener != null) {
                    mCleared.add(mItems.get(mPickedPosition));
                    int cleared = mPickedPosition;
                    mItems.remove(cleared);
                    mPickedPosition = -1;
                    mClearListener.OnClear(cleared);
                    refresh();
                }
            }
        });
    }

    public void setQuickPickDragListener(QuickPickOnDragListener listener) {
        mDragListener = listener;
    }

    public void setQuickPickClearListener(QuickPickOnClearListener listener) {
        mClearListener = listener;
    }

    private void refresh() {
        // addItems rebuilds every position view and replaces mItems with its copy. This also drops
        // the selected background from a picked-up view, since new views start with the plain
        // color.
        addItems(mItems);
        if (mDropArea == null) {
            return;
        }
        mDropArea.removeAllViews();
        // Each cleared quick pick gets a fresh row with its title, and a long press on that row
        // picks it up to be put back.
        for (final QuickPick cleared : mCleared) {
            TextView item = newItemView(cleared.getTitle(getContext()));
            item.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mPickedCleared = cleared;
                    mPickedPosition = -1;
                    return true;
                }
            });
            mDropArea.addView(item);
        }
    }

    @Override
    protected TextView createItemView(final int position, final QuickPick quickPick) {
        // An empty position shows the quick_pick_empty string, so it can still be seen and tapped
        // as a place to drop.
        TextView item = newItemView(quickPick == null ? getContext().getString(R.string.quick_pick_empty)
                : quickPick.getTitle(getContext()));
        item.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press on an empty position is consumed but picks up nothing. On a filled
                // one it highlights only the pressed view.
                if (quickPick != null) {
                    mPickedPosition = position;
                    mPickedCleared = null;
                    view.setBackgroundResource(R.color.quick_pick_selected);
                }
                return true;
            }
        });
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a tap on an empty position acts, and only when a drag listener is set.
                if (quickPick != null || mDragListener == null) {
                    return;
                }
                if (mPickedPosition >= 0) {
                    // Example: the quick pick at 1 is picked up and empty position 3 is tapped, so
                    // it is put at 3, removed from 1, and the listener hears OnDrag(1, 3). Because
                    // the tapped position is empty it never equals from, so the remove cannot undo
                    // the put.
                    int from = mPickedPosition;
                    mItems.put(position, mItems.get(from));
                    mItems.remove(from);
                    mPickedPosition = -1;
                    mDragListener.OnDrag(from, position);
                } else if (mPickedCleared != null) {
                    mItems.put(position, mPickedCleared);
                    mCleared.remove(mPickedCleared);
                    QuickPick back = mPickedCleared;
                    mPickedCleared = null;
                    mDragListener.OnDrag(back, position);
                }
                // The column is redrawn even when nothing was picked up.
                refresh();
            }
        });
        return item;
    }
}
