package com.belronor.android.framework.app.ui.widget.cards;

/**
 * When a card's videos play by themselves: never, once each, or each time they show.
 */
public enum AutoplayState {
    NEVER,
    ONCE,
    FOREVER
}
