package com.weather.pangea.layer.internal;

import android.os.Handler;
import android.support.annotation.RestrictTo;

import com.weather.pangea.dal.FetchCallback;
import com.weather.pangea.model.feature.Feature;

import java.util.Map;

/** Simple {@link FetchCallback} implementation for applying details data to a {@link Feature}. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FeatureDetailsCallback<UserDataT> implements FetchCallback<Map<String, Object>, UserDataT>{
    private final Feature feature;
    private final Handler handler;

    private final FetchCallback<Map<String, Object>, ? super UserDataT> callback;

    /**
     * Constructs this callback
     * @param handler The handler to post callbacks to.
     * @param callback The callback to use with the details result.
     * @param feature The feature to apply the properties to.
     */
    public FeatureDetailsCallback(Handler handler, FetchCallback<Map<String, Object>, ? super UserDataT> callback, Feature feature) {
        this.handler = handler;
        this.callback = callback;
        this.feature = feature;
    }

    @Override
    public void onCompletion(final Map<String, Object> result, final UserDataT userData) {
        // Both outcomes are posted to the handler, so the wrapped callback always runs on the
        // handler's thread and never on the thread that did the fetch.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The properties are applied before the wrapped callback runs, so the callback
                // already sees the feature updated.
                feature.addProperties(result);
                callback.onCompletion(result, userData);
            }
        });
    }

    @Override
    public void onError(final Throwable throwable, final UserDataT userData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(throwable, userData);
            }
        });
    }
}
