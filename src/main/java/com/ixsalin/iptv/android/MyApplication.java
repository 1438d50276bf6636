package com.ixsalin.iptv.android;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.ixsalin.iptv.android.models.RemoteConfigModel;
import com.ixsalin.iptv.android.utils.PrefManager;

/**
 * Static handles set in onCreate; they are null until the application has been created.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private static Context context;
    private PrefManager prefManager;
    /** A hand-over slot between screens. */
    private Object dataobject;

    @Override
    public void onCreate() {
        // Set first: CustomDialogs reads getContext() in its static initialiser.
        instance = this;
        // The application context, not an activity's, so this static field keeps no screen alive.
        context = getApplicationContext();
        super.onCreate();
        prefManager = new PrefManager(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public PrefManager getPrefManager() {
        return prefManager;
    }

    /** The saved remote config, or one with defaults (flags off, URLs empty) when none was saved. */
    public static RemoteConfigModel getRemoteConfig() {
        // Reads through instance, so it can be called only after onCreate has run.
        String json = instance.getPrefManager().getRemoteConfigJson();
        RemoteConfigModel model = json == null ? null : new Gson().fromJson(json, RemoteConfigModel.class);
        // Gson can return null as well; in every case callers get a model, never null.
        return model != null ? model : new RemoteConfigModel();
    }

    public Object getDataobject() {
        return dataobject;
    }

    public void setDataobject(Object dataobject) {
        this.dataobject = dataobject;
    }
}
