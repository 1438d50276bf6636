package io.nn.lpop;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ChannelModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.RemoteConfigModel;

/** Helpers for live and 24/7 channels. */
public class RecordingHelper {

    /**
     * Only NameNotFoundException counts as "not installed"; any other failure from the package
     * manager propagates to the caller.
     */
    public static boolean isPackageInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Xtream stream URL; live and 24/7 ("247") share the /live/ path. A stream id that is already a URL is used as is. */
    public static String buildStreamUrl(Context context, ConnectionInfoModel conn, String kind, String streamId, String ext, String linkTS, String linkM3u8) {
        // Also matches "https". A null streamId throws NullPointerException here.
        if (streamId.startsWith("http")) {
            return streamId;
        }
        return conn.getDomain_url() + "/live/" + conn.getUsername() + "/" + conn.getPassword() + "/" + streamId + "." + ext;
    }

    /** Loads a live or 24/7 channel into the connected cast device. */
    public static void castChannel(Context context, ConnectionInfoModel conn, BaseModel channel) {
        // The cast runs before the session check, so a channel that is not a ChannelModel throws
        // ClassCastException even when nothing is casting.
        ChannelModel model = (ChannelModel) channel;
        // With no cast session, nothing happens and no error is reported.
        if (CastManager.castSession != null) {
            CastManager.castSession.load(buildStreamUrl(context, conn, "live", model.getStream_id(), "m3u8", null, null), model.getName());
        }
    }

    /** Multi-profile mode: user info is stored under the parent profile id. */
    public static boolean usesParentProfile(RemoteConfigModel config) {
        // A null config or a null flag gives false. Case is ignored, so "TRUE" also enables it.
        return config != null && "true".equalsIgnoreCase(config.getMulti_profile_auto_login());
    }

    /**
     * If no activity of pkg handles the intent, startActivity throws ActivityNotFoundException.
     */
    public static void openInExternalPlayer(Context context, String pkg, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Data and type are set together because setType alone would clear the data Uri.
        intent.setDataAndType(Uri.parse(url), "video/*");
        intent.setPackage(pkg);
        context.startActivity(intent);
    }
}
