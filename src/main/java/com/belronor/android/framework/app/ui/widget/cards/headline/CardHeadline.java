/*
 * Base for a headline card whose view is built lazily. getView asks the subclass's createView for
 * the view once and keeps it through onViewCreated. setHeadlines copies the given list and hands
 * the copy to onHeadlinesUpdated. The attach, detach, start and stop hooks do nothing here and are
 * there for subclasses to override.
 */
package com.belronor.android.framework.app.ui.widget.cards.headline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.app.headlines.HeadlineItem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * A card of headlines. Its holder makes its view, hands it the headlines and forwards the
 * screen's lifecycle.
 */
public abstract class CardHeadline implements HeadlineItem.HeadlinesContext {
    private final Context mContext;
    @Nullable
    protected View mView;

    public CardHeadline(Context context) {
        mContext = context;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * @return the card's view, made the first time
     */
    public View getView(ViewGroup parent) {
        // mView is set only in onViewCreated, so an override of that method must call super.
        // Otherwise every getView call inflates again and returns null.
        if (mView == null) {
            View view = createView(parent, LayoutInflater.from(parent.getContext()));
            onViewCreated(parent, view);
        }
        return mView;
    }

    protected abstract View createView(ViewGroup parent, LayoutInflater inflater);

    protected void onViewCreated(ViewGroup parent, View view) {
        mView = view;
    }

    public void setHeadlines(List<? extends HeadlineItem> headlines) {
        // The copy gives the subclass its own list typed to the base item type, unaffected by
        // later changes to the caller's list.
        onHeadlinesUpdated(new ArrayList<HeadlineItem>(headlines));
    }

    protected abstract void onHeadlinesUpdated(List<HeadlineItem> update);

    /**
     * True once getView has built and stored the view.
     */
    public boolean isViewable() {
        return mView != null;
    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
