package com.elnovik.tasks;

/**
 * Result callback of the background tasks: onSuccess with the result, or onError.
 */
public interface TaskListener<T> {

    void onSuccess(T result);

    void onError();
}
