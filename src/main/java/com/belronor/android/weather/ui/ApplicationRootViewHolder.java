package com.belronor.android.weather.ui;

import com.belronor.android.framework.app.ui.PhoneApplicationRootView;

/**
 * The activity the screens are shown in, which holds the root view.
 */
public interface ApplicationRootViewHolder {
    PhoneApplicationRootView getRootView();
}
