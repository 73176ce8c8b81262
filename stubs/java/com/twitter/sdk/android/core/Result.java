/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core), which no registry serves: only the
 * members the app calls. A sign-in completes at once with a local session.
 */
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
