package com.weather.pangea.dal;

/**
 * Receives the result of an asynchronous fetch, or the error that ended it.
 */
public interface FetchCallback<ResultT, UserDataT> {
    void onCompletion(ResultT result, UserDataT userData);

    void onError(Throwable error, UserDataT userData);
}
