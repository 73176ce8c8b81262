package com.elnovik.tasks;

/**
 * Result callback of a task that hands back nothing: onSuccess, or onError.
 */
public interface EmptyTaskListener {

    void onSuccess();

    void onError();
}
