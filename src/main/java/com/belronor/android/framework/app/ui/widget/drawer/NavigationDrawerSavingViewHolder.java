/*
 * Adds an optional save-location button to the standard drawer row. A click on the button sends
 * the row's adapter position to the item action helper's onSaveLocationClicked. enableSavingMode
 * hides the button only when the item can neither be saved nor is already saved. The saved state
 * shows the saved label with no background and translucent white text; otherwise the button shows
 * the save label on the selector background with white text. Layouts without the button skip all
 * of this.
 */
package com.belronor.android.framework.app.ui.widget.drawer;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.belronor.android.framework.app.settings.skin.SkinNavMenu;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

class NavigationDrawerSavingViewHolder extends NavigationDrawerStandartViewHolder {

    Button mSaveButton;


    NavigationDrawerSavingViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(int itemPosition,
                         final SkinNavMenu colors,
                         final NavigationDrawerItem item,
                         boolean isLocationServicesEnabled){
        super.bindData(itemPosition, colors, item, isLocationServicesEnabled);


    }

    @Override
    protected void initViews(final View view) {
        super.initViews(view);
        mSaveButton = Ui.viewById(view, R.id.drawer_save_location_btn);
        // The button is optional, so holders whose layout lacks it get no listener, and
        // enableSavingMode does nothing for them.
        if(mSaveButton!=null) {
            mSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemActionHelper.onSaveLocationClicked(getAdapterPosition());
                }
            });
        }
    }

     @Override
     public void enableSavingMode(final boolean enableAction, final boolean isSaved) {
         if(mSaveButton != null) {

             // For example, enableAction false and isSaved true still shows the button, with the
             // saved label.
             mSaveButton.setVisibility(!enableAction && !isSaved ? View.GONE : View.VISIBLE);
             mSaveButton.setText(isSaved ? R.string.locations_list_saved_location : R.string.locations_list_save_location);

             // Both branches set background and text color so a recycled button never keeps the
             // other state's styling.
             if( isSaved ) {
                 mSaveButton.setBackground(null);
                 mSaveButton.setTextColor(ContextCompat.getColor(mSaveButton.getContext(), R.color.whiteA99));
             } else {
                 mSaveButton.setBackground(ContextCompat.getDrawable(mSaveButton.getContext(),
                         R.drawable.save_location_btn_selector));
                 mSaveButton.setTextColor(ContextCompat.getColor(mSaveButton.getContext(), R.color.white));

             }
         }
     }
}
