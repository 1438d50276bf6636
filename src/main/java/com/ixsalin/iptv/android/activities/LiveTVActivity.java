package com.ixsalin.iptv.android.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannelWithEpgModel;

public class LiveTVActivity extends AppCompatActivity {
    public static boolean catchupRequested;
    public ConnectionInfoModel connectionInfo;
    public Fragment currentFragment;

    public static boolean isLiveTVModel(BaseModel m) {
        return m instanceof LiveChannelWithEpgModel;
    }

    public void openCatchupMode(int tab) {
    }

    public boolean isFullScreenVisible() {
        return false;
    }

    public void exitFullScreen() {
    }
}
