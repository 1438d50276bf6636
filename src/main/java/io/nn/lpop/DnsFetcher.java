package io.nn.lpop;

import android.content.Context;

/** GETs the main config URL; the callback's buildRequest() returns null, so CloudSyncTask sends a GET. */
public class DnsFetcher {
    public void fetch(Context context, String url, ApiCallback callback, Object extra) {
        // requestCode 0 and extra are ignored by CloudSyncTask.
        new CloudSyncTask(context, 0, url, extra, callback).execute();
    }
}
