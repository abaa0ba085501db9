package com.belronor.android.framework.app.analytics;

/**
 * Something the user does or opens that analytics counts.
 */
public interface IApplicationEvent {
    String getEventName();
}
