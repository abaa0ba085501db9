/*
 * Shows the map's quick picks in live form and hides empty positions. It passes taps and long
 * presses to the listeners that were set. After a tap it repaints that position from the quick
 * pick's selected state.
 */
package com.belronor.android.weather.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.map.quickpicks.QuickPick;
import com.belronor.android.weather.R;

import javax.annotation.Nullable;

/**
 * The quick picks on the map: a tap toggles one, a long press asks for its name. A selected quick
 * pick shows on the selected color.
 */
public class QuickPicksView extends QuickPicksBaseView {
    /** Hears a long press on a quick pick. */
    public interface QuickPickOnLongClickListener {
        void onLongClick(View view, QuickPick quickPick);
    }

    @Nullable
    private QuickPickOnClickListener mClickListener;
    @Nullable
    private QuickPickOnLongClickListener mLongClickListener;

    public QuickPicksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setQuickPicksOnClickListener(QuickPickOnClickListener listener) {
        mClickListener = listener;
    }

    public void setQuickPickOnLongClickListener(QuickPickOnLongClickListener listener) {
        mLongClickListener = listener;
    }

    @Override
    protected TextView createItemView(final int position, final QuickPick quickPick) {
        TextView item = newItemView(quickPick == null ? "" : quickPick.getTitle(getContext()));
        // Empty positions become GONE, so the column closes up around them. They still stay
        // children, which keeps each child index equal to its position, and being gone they take
        // no taps.
        item.setVisibility(quickPick == null ? GONE : VISIBLE);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The background is read from isSelected() after the listener runs, so it shows
                // whatever state the listener left. Nothing changes when no click listener is set.
                if (mClickListener != null) {
                    mClickListener.OnClick(quickPick);
                    updateItemBackground(position, quickPick.isSelected());
                }
            }
        });
        item.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mLongClickListener != null) {
                    mLongClickListener.onLongClick(view, quickPick);
                }
                // The long press is always consumed, even with no listener, so no tap follows it.
                return true;
            }
        });
        return item;
    }

    public void updateItemBackground(int position, boolean selected) {
        // Children are added one per position by addItems, so a position indexes its view. The
        // check skips positions with no view yet, such as before any items were added.
        if (position < getChildCount()) {
            getChildAt(position).setBackgroundResource(selected ? R.color.quick_pick_selected : R.color.quick_pick);
        }
    }
}
