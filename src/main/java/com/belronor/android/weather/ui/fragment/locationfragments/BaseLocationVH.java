/*
 * Base view holder for location rows: subclasses implement bindData, which the adapter calls with
 * the position and its location, and use the row's context and resources.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belronor.android.framework.app.settings.location.WSILocation;

public abstract class BaseLocationVH extends RecyclerView.ViewHolder {

    BaseLocationVH(final View itemView) {
        super(itemView);
    }

    public abstract void bindData(int position, final WSILocation location);

    Context getContext() {
        return itemView.getContext();
    }

    public Resources getResources() {
        return itemView.getResources();
    }
}
