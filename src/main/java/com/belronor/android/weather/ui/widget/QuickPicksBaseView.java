package com.belronor.android.weather.ui.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belronor.android.framework.map.quickpicks.QuickPick;
import com.belronor.android.weather.R;

/**
 * A column of the map's quick picks by position, each shown by its title.
 */
public abstract class QuickPicksBaseView extends LinearLayout {
    /** Hears a tap on a quick pick. */
    public interface QuickPickOnClickListener {
        void OnClick(QuickPick quickPick);
    }

    /** Hears a quick pick moved to an empty position, or one taken back in at a position. */
    public interface QuickPickOnDragListener {
        void OnDrag(int oldPosition, int newPosition);

        void OnDrag(QuickPick removedItem, int position);
    }

    /** Hears a quick pick taken out of its position. */
    public interface QuickPickOnClearListener {
        void OnClear(int position);
    }

    /** The positions the column has room for. */
    static final int POSITIONS = 5;

    protected SparseArray<QuickPick> mItems = new SparseArray<>();

    public QuickPicksBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Shows the quick picks, a copy of those given.
     */
    public void addItems(SparseArray<QuickPick> quickPicks) {
        mItems = quickPicks.clone();
        removeAllViews();
        for (int position = 0; position < POSITIONS; position++) {
            addView(createItemView(position, mItems.get(position)));
        }
    }

    protected abstract TextView createItemView(int position, QuickPick quickPick);

    protected TextView newItemView(String text) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        item.setBackgroundResource(R.color.quick_pick);
        LayoutParams params = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.quick_pick_width),
                getResources().getDimensionPixelSize(R.dimen.quick_pick_height));
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.quick_pick_margin);
        item.setLayoutParams(params);
        return item;
    }
}
