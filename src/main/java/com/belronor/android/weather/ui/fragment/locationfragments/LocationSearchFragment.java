/*
 * Lets the user find a location by text, showing either stored recent locations or results from
 * the app's location search provider in one RecyclerView list. Typing, the Enter key or the search
 * button post a message to the UI-thread handler, and handleMessage passes the text to
 * searchLocation, which runs a LocationSearchTask in the background; its results replace the
 * adapter data. currentMode, set by switchToRecentMode and switchToSearchMode, decides in onClick
 * whether a tapped item becomes the current location and pops this screen, or opens the nickname
 * screen. The typed text is kept across onStop and onStart, and the navigation listener is
 * registered only between those two calls.
 */
package com.belronor.android.weather.ui.fragment.locationfragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.WSIAppConsoleSettings;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.ProgressDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.LocationSearchEditText;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.adapter.locationsearch.LocationItemDecoration;
import com.belronor.android.weather.ui.adapter.locationsearch.LocationSearchAdapter;
import com.belronor.android.weather.ui.adapter.locationsearch.OnItemClickListener;
import com.belronor.wxlib.exception.ConnectionException;
import com.belronor.wxlib.exception.XmlParseException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Location Search screen consist of:
 * <ol>
 * <li>Header - close button and screen title</li>
 * <li>Text input box: user can write search string into this field; a clear button empties it</li>
 * <li>Search button: user clicks it (or "Enter" on the keyboard) and sees search results if any</li>
 * <li>List showing either recent locations or search results:
 * <ul>
 * <li>selecting a recent location makes it the current location and closes the screen</li>
 * <li>selecting a search result opens the location nickname screen</li>
 * </ul>
 * </li>
 * </ol>
 */
public class LocationSearchFragment extends WSIAppFragment implements Navigator.OnNavigationListener,
        OnItemClickListener<WSILocation> {

    /**
     * The what-code of handler messages that carry search text; handleMessage reacts only to this
     * code and logs any other.
     */
    private static final int MSG_LOCATION_SEARCH = 1001;
    /**
     * Text that begins with this prefix never starts a network search; searchLocation treats it as
     * a command instead.
     */
    private static final String SECRET_LOCATION = "wsi.";
    /**
     * Only this exact text enables the console settings; any other text with the prefix is
     * silently ignored.
     */
    private static final String SECRET_CONSOLE_LOCATION = SECRET_LOCATION + "console";

    private static final int SEARCH_MODE = 1024;
    private static final int RECENT_MODE = 1025;

    /**
     * Source-only IntDef that limits annotated ints to the two list modes above.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SEARCH_MODE, RECENT_MODE})
    private @interface ListMode {
    }

    private LocationSearchEditText mSearchBox;

    private InputMethodManager mInputManager;

    /**
     * Tracked by hand rather than queried: it is set true by showVirtualKeyboard or a tap on the
     * search box, set false by hideVirtualKeyboard, and the close button and list touch only hide
     * the keyboard while it is true.
     */
    private boolean mVirtualKeyboardOn;

    /**
     * Search text saved in onStop and put back in onStart, so the box keeps its contents when the
     * screen returns.
     */
    private String mInputFieldValue;

    private ImageView mSearchButton;

    private ImageView mClearTextButton;

    private LocationSearchTask mLocationSearchTask;

    /**
     * Read from the arguments; when false the recent list is never shown, because
     * switchToRecentMode falls through to search mode.
     */
    private boolean mAddRecentLocations = false;
    private boolean isNickNameEditorVisible = true;

    private LocationSearchAdapter adapter;
    private WSIAppLocationsSettings locationsSettings;
    private List<WSILocation> recentLocations;
    private ViewGroup recentContainer;

    /**
     * Chooses the onClick branch: RECENT_MODE applies the tapped item at once, SEARCH_MODE opens
     * the nickname screen.
     */
    private int currentMode = RECENT_MODE;

    public LocationSearchFragment() {
    }

    private void cancelLocationSearchTaskIfRunning() {
        // Only a task that has not reached onPostExecute is cancelled; isFinished is never set on
        // any other path.
        if ((mLocationSearchTask != null) && (!mLocationSearchTask.isFinished())) {
            mLocationSearchTask.cancel(true);
        }
    }

    private DialogFragmentBuilder createProgressIndicatorDialogBuilder() {
        // 10006 is the dialog id that initDialogBuilders registers, showProgressIndicatorDialog
        // shows and hideProgressIndicator dismisses, so all three must keep the same value.
        ProgressDialogFragmentBuilder progressDialogBuilder = DialogBuildersFactory.createProgressDialogFragmentBuilder(
                getActivity(),
                mComponentsProvider.getNavigator(),
                10006
        );
        progressDialogBuilder.setMessage(R.string.location_search_progress_mes);
        // Cancelable, so the user can dismiss the progress dialog while a search is still running.
        progressDialogBuilder.setCancelable(true);
        return progressDialogBuilder;
    }

    private LocationItemDecoration getSearchItemDecoration() {
        Drawable listDivider = ContextCompat.getDrawable(getContext(), R.drawable.search_item_decoration);
        return new LocationItemDecoration(listDivider,
                getResources().getDimensionPixelSize(R.dimen.location_search_item_padding));
    }

    @Override
    protected int getLayout() {
        return R.layout.location_search_view;
    }

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.LOCATION_SEARCH;
    }

    private int getSearchResultListViewItemLayout() {
        return R.layout.location_search_item;
    }

    private void hideProgressIndicator() {
        // Shares the fragment lock with showProgressIndicatorDialog and searchLocations; the null
        // check covers a call after the fragment's components are gone.
        synchronized (this) {
            if ( mComponentsProvider != null ) {
                mComponentsProvider.getNavigator().dismissDialog(10006);
            }
        }
    }

    private void hideRecentContainer() {
        if (recentContainer != null && recentContainer.getVisibility() == View.VISIBLE) {
            recentContainer.setVisibility(View.GONE);
        }
    }

    private void hideVirtualKeyboard() {
        if ((mSearchBox != null) && (mInputManager != null)) {
            mInputManager.hideSoftInputFromWindow(mSearchBox.getWindowToken(), 0);
            mVirtualKeyboardOn = false;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean msgHandled = false;
        switch (msg.what) {
            case MSG_LOCATION_SEARCH:
                // The search runs on a later turn of the UI thread, after searchLocations has
                // returned and the progress dialog has been requested.
                searchLocation((String) msg.obj);
                msgHandled = true;
                break;

            default:
                ALog.d.tagMsg(this, "handleMessage :: unknown message [", msg.what, "]");
                break;
        }
        return msgHandled;
    }

    @Override
    protected void initDialogBuilders() {
        mComponentsProvider.getNavigator().addDialogBuilder(createProgressIndicatorDialogBuilder(),
                10006, getScreenId());
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View rootView) {
        super.initializeContent(inflater, rootView);

        locationsSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);

        // Keys typed while no view has focus start a local search in the activity.
        getActivity().setDefaultKeyMode(AppCompatActivity.DEFAULT_KEYS_SEARCH_LOCAL);
        mInputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View headerCloseButton = Ui.viewById(rootView, R.id.configuration_screen_header_close_button);
        if (headerCloseButton != null) {
            headerCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close button listener
                    if (mVirtualKeyboardOn) {
                        hideVirtualKeyboard();
                    }
                    mComponentsProvider.getNavigator().popBackStack();
                }
            });
        }
        TextView headerTitle = Ui.viewById(rootView, R.id.configuration_screen_header_title);
        headerTitle.setText(getResources().getString(R.string.location_search_title));

        mSearchButton = Ui.viewById(rootView, R.id.location_search_button);
        if (mSearchButton != null) {
            mSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    searchLocations();
                }
            });
        }

        RecyclerView list = Ui.viewById(rootView, R.id.new_location_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(getSearchItemDecoration());

        adapter = new LocationSearchAdapter(this, getSearchResultListViewItemLayout());

        list.setAdapter(adapter);
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the first touch of a gesture hides the keyboard; returning false leaves
                // scrolling and item clicks to the list.
                if (mVirtualKeyboardOn && motionEvent.getAction() == MotionEvent.ACTION_DOWN) { // when user touch the list, hide keyboard
                    hideVirtualKeyboard();
                }
                return false;
            }
        });

        mClearTextButton = Ui.viewById(rootView, R.id.location_item_edit_field_clear_btn);
        if (mClearTextButton != null) {
            mClearTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchBox.setText("");
                    // Returns the list to recent locations, or to an empty search list when recent
                    // locations are not added.
                    switchToRecentMode();
                }
            });
        }
        // The recent list is read once here; later changes to stored recents are not picked up
        // until the view is built again.
        if (locationsSettings != null) {
            recentLocations = locationsSettings.getRecentLocations();
            adapter.updateAdapter(recentLocations);
        }

        // In landscape the separate label is hidden and its text becomes the box's hint.
        boolean isKeyboadOpen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        setSearchBox(rootView, isKeyboadOpen);
        // Clearing the text fires the text watcher, so the mode can be switched here before the
        // arguments are read.
        mSearchBox.setText("");
        isNickNameEditorVisible = getArguments().getBoolean(AbstractLocationPinpointFragment.PARAM_SHOW_NICKNAME_EDITOR, true);
        mAddRecentLocations = getArguments().getBoolean(AbstractLocationPinpointFragment.PARAM_ADD_RECENT_LOCATIONS, false);

        recentContainer = Ui.viewById(rootView, R.id.recent_container);
        // Runs after the arguments and recentContainer are set, so the first mode shown follows
        // PARAM_ADD_RECENT_LOCATIONS.
        switchToRecentMode();
    }

    @Override
    public void onClick(WSILocation item) {
        Bundle arguments = getArguments();
        // A recent location is added, made current and the stored list cleaned, then this screen's
        // own arguments carry an OK result with the location back through popBackStack.
        if (currentMode == RECENT_MODE) {
            if (item != null && arguments != null) {
                locationsSettings.addStationaryLocation(item);
                locationsSettings.setStationaryLocationAsCurrent(item);
                locationsSettings.cleanStationaryLocations();
                arguments.putInt(AbstractLocationPinpointFragment.ACTIVITY_RESULT_KEY, AbstractLocationPinpointFragment.ACTIVITY_RESULT_OK);
                arguments.putBoolean(AbstractLocationPinpointFragment.LOCATION_SET_AS_HOME_ARG, false);
                arguments.putBoolean(AbstractLocationPinpointFragment.LOCATION_SET_AS_CURRENT_ARG, true);
                arguments.putParcelable(AbstractLocationPinpointFragment.LOCATION_KEY, item);
                arguments.putBoolean(AbstractLocationPinpointFragment.ACTION_DONE, true);

                mWsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.RECENT_LOCATION_SELECTED, new String[]{"Recent"});

            }
            // Pops even when the item or the arguments are null, then without writing a result.
            mComponentsProvider.getNavigator().popBackStack(arguments);
        } else {
            hideVirtualKeyboard();
            onSearchResultItemClick(item);
        }
    }

    @Override
    public void onDestroyView() {
        // A newly built view starts with an empty box instead of restoring the old text.
        mInputFieldValue = "";
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Stops a search that is still running so its results are not delivered to a detached
        // fragment.
        cancelLocationSearchTaskIfRunning();

        super.onDetach();
    }

    @Override
    public void onNavigation(DestinationEndPoint screenId) {
        if (getScreenId() == screenId) {
            // When this screen becomes active again with an OK result in its arguments, the chosen
            // location is applied and this screen is popped too, passing the same arguments on.
            if (getArguments() != null && getArguments().getInt(AbstractLocationPinpointFragment.ACTIVITY_RESULT_KEY) == AbstractLocationPinpointFragment.ACTIVITY_RESULT_OK) {
                // With an OK result but no set-as-current flag, the screen is still popped without
                // changing the current location.
                if (getArguments().getBoolean(AbstractLocationPinpointFragment.LOCATION_SET_AS_CURRENT_ARG, false)) {
                    WSILocation addedItem = getArguments().getParcelable(AbstractLocationPinpointFragment.LOCATION_KEY);
                    if (addedItem != null) {
                        locationsSettings.setStationaryLocationAsCurrent(addedItem);
                        locationsSettings.cleanStationaryLocations();
                    }
                }
                mComponentsProvider.getNavigator().popBackStack(getArguments());
            }
        }
    }

    private void onSearchResultItemClick(WSILocation item) {
        startEditNicknameLocationScreen(item, true, isNickNameEditorVisible);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Setting the text fires the text watcher and so starts a new search; the comparison
        // avoids that when the text has not changed.
        if (!mSearchBox.getText().toString().equals(mInputFieldValue)) {
            mSearchBox.setText(mInputFieldValue);
        }

        // Paired with the unregister call in onStop, so onNavigation only reacts while the screen
        // is started.
        mComponentsProvider.getNavigator().registerNavigationListener(this);
    }

    @Override
    public void onStop() {
        mInputFieldValue = mSearchBox.getText().toString();
        mComponentsProvider.getNavigator().unregisterNavigationListener(this);

        super.onStop();
    }

    private void searchLocation(String text) {
        cancelLocationSearchTaskIfRunning();

        // For example "wsi.console" enables the console settings and "wsi.test" does nothing;
        // neither text reaches the search provider.
        if (text.startsWith(SECRET_LOCATION)) {
            if (text.equals(SECRET_CONSOLE_LOCATION)) {
                WSIAppConsoleSettings consoleSettings = mWsiApp.getSettingsManager().getSettings
                        (WSIAppConsoleSettings.class);
                if (consoleSettings != null) {
                    consoleSettings.setEnabled(true);
                }
            }
            if (mLocationSearchTask != null) {
                mLocationSearchTask.cancel(true);
            }
        } else {
            // A new task is made for every search, since an AsyncTask instance can only be
            // executed once.
            mLocationSearchTask = new LocationSearchTask();
            mLocationSearchTask.execute(text);
        }
    }

    private void searchLocations() {
        synchronized (this) {
            String text = null;
            if (mSearchBox != null) {
                text = mSearchBox.getText().toString();
            }

            // Empty text opens the keyboard instead of searching, so the progress dialog never
            // shows for nothing.
            if ((text == null) || ("".equals(text))) {
                showVirtualKeyboard();
            } else {
                hideVirtualKeyboard();

                // Cancelled before the dialog and message, so a slower earlier search cannot fill
                // the list after the new one starts.
                cancelLocationSearchTaskIfRunning();

                showProgressIndicatorDialog();

                sendSearchLocationMessage(text);
            }
        }
    }

    private void sendSearchLocationMessage(String text) {
        // A search message that has not been handled yet is dropped, so when text changes quickly
        // only the newest text is searched.
        mUiThreadHandler.removeMessages(MSG_LOCATION_SEARCH);
        mUiThreadHandler.sendMessage(mUiThreadHandler.obtainMessage(MSG_LOCATION_SEARCH, text));
    }

    /**
     * showHint is true in landscape; the text, hint and listeners are set up once for the view
     * built in initializeContent.
     */
    private void setSearchBox(View root, boolean showHint) {
        mSearchBox = Ui.viewById(root, R.id.location_search_box);
        mSearchBox.setText("");
        // Matching empty saved text keeps the first onStart from setting the text again.
        mInputFieldValue = "";

        if (mSearchBox != null) {
            if (showHint) {
                TextView searchLabel = Ui.viewById(root, R.id.location_search_hint);
                if (searchLabel != null) {
                    searchLabel.setVisibility(View.GONE);
                }

                mSearchBox.setHint(R.string.location_search_label);
            }

            mSearchBox.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acts on key release only, so one press of Enter starts one search;
                    // performClick goes through the search button's own listener.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP) && (mSearchButton != null)) {
                        /** when user touch "Enter" on Keyboard - initiate search */
                        mSearchButton.performClick();

                        return true;
                    }

                    return false;
                }
            });

            mSearchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Losing focus to any other view hides the keyboard and clears the keyboard
                    // flag.
                    if (!hasFocus) {
                        hideVirtualKeyboard();
                    }
                }
            });

            mSearchBox.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                    // The clear button is shown only while the box has text.
                    mClearTextButton.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
                    if (editable.length() > 0) {
                        switchToSearchMode();
                        // Every edit queues a search of the new text, so results update while
                        // typing, without pressing the search button. Empty text searches nothing.
                        sendSearchLocationMessage(editable.toString());
                    } else {
                        switchToRecentMode();
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            mSearchBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the box is taken to open the keyboard, so the close button and list
                    // touches will hide it later.
                    mVirtualKeyboardOn = true;
                }
            });
        }
    }

    private void showProgressIndicatorDialog() {
        synchronized (this) {
            mComponentsProvider.getNavigator().showDialog(10006);
        }
    }

    private void showRecentContainer() {
        if (recentContainer != null && recentContainer.getVisibility() == View.GONE) {
            recentContainer.setVisibility(View.VISIBLE);
        }
    }

    private void showVirtualKeyboard() {
        if (mSearchBox != null && mInputManager != null) {
            mSearchBox.requestFocus();
            mInputManager.showSoftInput(mSearchBox, 0);
            mVirtualKeyboardOn = true;
        }
    }

    /**
     * Runs one provider search on a background thread; results arrive on the UI thread in
     * onPostExecute.
     */
    private class LocationSearchTask extends AsyncTask<String, Void, List<WSILocation>> {
        private boolean isFinished;

        private boolean isDismissed() {
            // The interrupt check lets a cancel(true) that interrupts the worker thread stop a
            // search that has not begun yet.
            return isCancelled() || Thread.currentThread().isInterrupted();
        }

        private boolean isFinished() {
            return isFinished;
        }

        @Override
        protected List<WSILocation> doInBackground(String... params) {
            List<WSILocation> locations = null;
            if (!isDismissed()) {
                try {
                    // The provider is given the app instance as well as the text; params holds
                    // exactly the one string passed to execute.
                    locations = mWsiApp.getLocationSearchProvider().searchLocation(params[0], mWsiApp);
                } catch (ConnectionException e) {
                    // Connection and XML parse failures are logged and leave the result null,
                    // which onPostExecute treats the same as no matches.
                    ALog.e.tagMsg(this, e);
                } catch (XmlParseException e) {
                    ALog.e.tagMsg(this, e);
                }
            }
            return locations;
        }

        @Override
        protected void onPostExecute(List<WSILocation> locations) {
            if (!isDismissed()) {
                // An empty or null result keeps the current list and reopens the keyboard so the
                // user can edit the text.
                if (locations != null && !locations.isEmpty()) {
                    updateData(locations);
                } else {
                    showVirtualKeyboard();
                }
            }

            // Dismissed even when the task was dismissed, so the dialog shown by searchLocations
            // does not stay on screen.
            hideProgressIndicator();

            // Marks the task so cancelLocationSearchTaskIfRunning leaves it alone from now on.
            isFinished = true;
        }
    }

    private void updateData(List<WSILocation> locations) {
        adapter.updateAdapter(locations);
    }

    private void startEditNicknameLocationScreen(WSILocation location, boolean setAsCurrent,
            boolean showNicknameEditor) {

        // A null location opens nothing.
        if (location != null) {
            // When recent locations are added, the location is marked recent before it is passed
            // on, so the nickname screen stores it as a recent one.
            if (mAddRecentLocations) {
                location.setRecentLocation(true);
                location.setRecentLocationState(WSILocation.RECENT);
            }
            Bundle arguments = new Bundle();
            arguments.putParcelable(AbstractLocationPinpointFragment.LOCATION_KEY, location);
            arguments.putBoolean(AbstractLocationPinpointFragment.LOCATION_SET_AS_CURRENT_ARG, setAsCurrent);
            // The flags passed here, including PARAM_ADD_RECENT_LOCATIONS, let the nickname screen
            // follow the same settings as this screen.
            arguments.putBoolean(AbstractLocationPinpointFragment.NEW_LOCATION_ARG, true);
            arguments.putBoolean(AbstractLocationPinpointFragment.PARAM_SHOW_NICKNAME_EDITOR, showNicknameEditor);
            arguments.putBoolean(AbstractLocationPinpointFragment.PARAM_ADD_RECENT_LOCATIONS, mAddRecentLocations);

            mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.LOCATION_NICKNAME,
                    arguments, Navigator.NavigationAction.OPEN_VIA_PAGE);
        }
    }

    private void switchToRecentMode() {
        // For example, with PARAM_ADD_RECENT_LOCATIONS false, clearing the text sets SEARCH_MODE
        // and empties the list instead of showing recents.
        if (!mAddRecentLocations) {
            switchToSearchMode();
            return;
        }
        this.currentMode = RECENT_MODE;
        // With no recent locations the mode is still RECENT_MODE, but the container and list keep
        // their current state.
        if (recentLocations != null && !recentLocations.isEmpty()) {
            showRecentContainer();
            updateData(recentLocations);
        }
    }

    private void switchToSearchMode() {
        this.currentMode = SEARCH_MODE;
        hideRecentContainer();
        // Empties the list so old results or recents are not shown while a new search runs.
        updateData(null);
    }
}
