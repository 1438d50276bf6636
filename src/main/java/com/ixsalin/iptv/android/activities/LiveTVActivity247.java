package com.ixsalin.iptv.android.activities;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;
import com.ixsalin.iptv.android.models.LiveChannel247WithEpgModel;

public class LiveTVActivity247 extends AppCompatActivity {
    public static boolean catchupRequested;
    public ConnectionInfoModel connectionInfo;
    public Fragment currentFragment;

    public static boolean isEpgModel(BaseModel m) {
        return m instanceof LiveChannel247WithEpgModel;
    }

    public void showTab(int index) {
    }
}
