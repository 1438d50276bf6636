package com.ixsalin.iptv.android.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.ixsalin.iptv.android.models.BaseModel;
import com.ixsalin.iptv.android.models.ConnectionInfoModel;

import java.util.List;

public class MovieSeriesListFragment extends Fragment {
    public static int SPAN_COUNT = 5;

    public void openSeriesList(Context ctx, ConnectionInfoModel c, List<BaseModel> items, int position, String playerPackage) {
    }
}
