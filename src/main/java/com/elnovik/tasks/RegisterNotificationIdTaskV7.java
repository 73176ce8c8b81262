package com.elnovik.tasks;

import static com.elnovik.utilities.LogUtils.LOGE;
import static com.elnovik.utilities.LogUtils.LOGI;

import android.content.Context;
import android.os.AsyncTask;

import com.elnovik.connection.HTTPSConnection;
import com.elnovik.utilities.SharedPreference;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.UUID;

/**
 * Registers this device's notification id with the service. The id is made once and kept in the
 * SharedPreference "notification_id".
 */
public class RegisterNotificationIdTaskV7 extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "RegisterNotificationId";

    private final HTTPSConnection mConnection;

    public RegisterNotificationIdTaskV7(Context context) {
        mConnection = new HTTPSConnection(context);
    }

    @Override
    protected Void doInBackground(Void... params) {
        String id = SharedPreference.readString("notification_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            SharedPreference.writeString("notification_id", id);
        }
        JsonObject registration = new JsonObject();
        registration.addProperty("id", id);
        try {
            mConnection.postData("notifications/register", registration.toString());
            LOGI(TAG, "Registered " + id);
        } catch (IOException e) {
            LOGE(TAG, "Registration failed: " + e);
        }
        return null;
    }
}
