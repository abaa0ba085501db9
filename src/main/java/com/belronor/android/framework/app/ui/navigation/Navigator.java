package com.belronor.android.framework.app.ui.navigation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.log.ALog;
import com.belronor.android.framework.utils.DestinationEndPoint;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

/**
 * Takes the app from screen to screen: each destination's screen is shown in the root view's
 * content holder for it, the way back is kept on a stack, and the dialogs each screen registers
 * are shown by their ids. A destination without a screen is still gone to, with nothing shown.
 */
public class Navigator {
    private static final String DIALOG_TAG = "dialog-";

    private final FragmentActivity mActivity;
    private final ContentHolders mHolders;
    private final Map<DestinationEndPoint, Class<? extends Fragment>> mScreens;
    private final Deque<Entry> mBackStack = new ArrayDeque<>();
    private final Map<Integer, DialogFragmentBuilder> mDialogs = new HashMap<>();
    private final List<OnNavigationListener> mListeners = new CopyOnWriteArrayList<>();
    private DestinationEndPoint mCurrent = DestinationEndPoint.INVALID;
    private Bundle mCurrentArguments = new Bundle();

    /** How the user got to a destination, for analytics. */
    public enum NavigationAction {
        CLICK_VIA_MENU,
        CLICK_VIA_MAP,
        OPEN_VIA_PAGE,
        PANEL_VIEW,
        INLINE_HOME_HEADLINE_WITHOUT_ACKNOWLEDGE
    }

    /** Told of each destination gone to. */
    public interface OnNavigationListener {
        void onNavigation(DestinationEndPoint destination);
    }

    /** Where the root view shows each destination's screen. */
    public interface ContentHolders {
        int getViewForExternalScreen(DestinationEndPoint destination);
    }

    private static final class Entry {
        final DestinationEndPoint mDestination;
        final Bundle mArguments;

        Entry(DestinationEndPoint destination, Bundle arguments) {
            mDestination = destination;
            mArguments = arguments;
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mShowing;

    public Navigator(FragmentActivity activity, ContentHolders holders,
                     Map<DestinationEndPoint, Class<? extends Fragment>> screens) {
        mActivity = activity;
        mHolders = holders;
        mScreens = new EnumMap<>(screens);
    }

    @Nullable
    private Fragment shownScreen() {
        return mActivity.getSupportFragmentManager().findFragmentByTag(DestinationEndPoint.class.getSimpleName());
    }

    /**
     * A screen that leaves while it is being shown, such as one that lacks what it needs, is
     * replaced once its own showing is done.
     */
    private void show(final DestinationEndPoint destination, @Nullable Bundle given) {
        // the screen and its entry share one Bundle, so a result put in it reaches the screen
        final Bundle arguments = given != null ? given : new Bundle();
        mCurrent = destination;
        mCurrentArguments = arguments;
        if (mShowing) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(destination, arguments);
                }
            });
            return;
        }
        mShowing = true;
        try {
            replaceScreen(destination, arguments);
        } finally {
            mShowing = false;
        }
        for (OnNavigationListener listener : mListeners) {
            listener.onNavigation(destination);
        }
    }

    private void replaceScreen(DestinationEndPoint destination, Bundle arguments) {
        FragmentManager manager = mActivity.getSupportFragmentManager();
        Fragment shown = shownScreen();
        Class<? extends Fragment> screen = mScreens.get(destination);
        if (shown != null) {
            manager.beginTransaction().remove(shown).commitNow();
        }
        if (screen != null) {
            Fragment fragment = Fragment.instantiate(mActivity, screen.getName(), arguments);
            FragmentTransaction transaction = manager.beginTransaction();
            if (fragment instanceof WSIAppFragment) {
                WSIAppFragment appScreen = (WSIAppFragment) fragment;
                transaction.setCustomAnimations(appScreen.getEnterAnimation(), appScreen.getExitAnimation());
            }
            transaction.add(mHolders.getViewForExternalScreen(destination), fragment, DestinationEndPoint.class.getSimpleName())
                    .commitNow();
        } else {
            ALog.d.tagMsg(this, "no screen for ", destination);
        }
    }

    public void navigateTo(DestinationEndPoint destination, @Nullable Bundle arguments, NavigationAction action) {
        if (mCurrent != DestinationEndPoint.INVALID) {
            mBackStack.push(new Entry(mCurrent, mCurrentArguments));
        }
        WSIApp.from(mActivity).getAnalyticsProvider().onPageOpen(destination, action);
        show(destination, arguments);
    }

    /**
     * @return whether there was a screen to go back to
     */
    public boolean popBackStack() {
        return popBackStack(null);
    }

    /**
     * Goes back. A screen with a back stack of its own goes back within itself first, and may add
     * its result to what the screen gone back to is given: the result, or else what it was given
     * before.
     */
    public boolean popBackStack(@Nullable Bundle result) {
        if (mBackStack.isEmpty()) {
            return false;
        }
        Bundle arguments = result != null ? result : mBackStack.peek().mArguments;
        Fragment shown = shownScreen();
        if (shown instanceof WSIAppFragment && ((WSIAppFragment) shown).hasInternalBackStack()
                && ((WSIAppFragment) shown).popInternalBackStack(arguments)) {
            return true;
        }
        show(mBackStack.pop().mDestination, arguments);
        return true;
    }

    public DestinationEndPoint getCurrentDestination() {
        return mCurrent;
    }

    public void registerNavigationListener(OnNavigationListener listener) {
        mListeners.add(listener);
    }

    public void unregisterNavigationListener(OnNavigationListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Registers a screen's dialog under its id.
     */
    public void addDialogBuilder(DialogFragmentBuilder builder, int id, DestinationEndPoint screen) {
        mDialogs.put(id, builder);
    }

    public void showDialog(int id) {
        DialogFragmentBuilder builder = mDialogs.get(id);
        if (builder == null) {
            ALog.e.tagMsg(this, "no dialog ", id);
            return;
        }
        builder.build().show(mActivity.getSupportFragmentManager(), DIALOG_TAG + id);
        mActivity.getSupportFragmentManager().executePendingTransactions();
    }

    public void dismissDialog(int id) {
        Fragment dialog = mActivity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG + id);
        if (dialog instanceof DialogFragment) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }
}
