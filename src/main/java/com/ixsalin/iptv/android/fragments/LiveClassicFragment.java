package com.ixsalin.iptv.android.fragments;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** The classic live screen; only its URL helper is used. */
public class LiveClassicFragment extends Fragment {

    /** Follows HTTP redirects by hand (also across http/https) and returns the final URL. Network: call off the main thread. */
    public static URL resolveUrl(URL url) throws IOException {
        // At most 10 requests. After that the last Location target is returned without being
        // fetched.
        for (int hops = 0; hops < 10; hops++) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Redirects are followed manually because HttpURLConnection does not follow them
            // across http and https.
            connection.setInstanceFollowRedirects(false);
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            // Any non-3xx code, or a 3xx without Location, ends the chain at the current URL.
            if (code < 300 || code >= 400 || location == null) {
                return url;
            }
            // A relative Location is resolved against the current URL.
            url = new URL(url, location);
        }
        return url;
    }
}
