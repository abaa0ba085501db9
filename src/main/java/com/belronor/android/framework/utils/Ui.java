package com.belronor.android.framework.utils;

import android.view.View;

import javax.annotation.Nullable;

public final class Ui {
    private Ui() {
    }

    /**
     * @return the view with the id, of the type the caller expects, or null
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T viewById(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    /**
     * Shows the view, or takes it out of the layout.
     */
    public static void setVisiblityIf(@Nullable View view, boolean visible) {
        setVisiblityIf(view, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the visibility of a view that may be missing from the layout.
     */
    public static void setVisiblityIf(@Nullable View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
