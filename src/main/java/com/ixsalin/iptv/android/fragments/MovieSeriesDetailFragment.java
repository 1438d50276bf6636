package com.ixsalin.iptv.android.fragments;

import androidx.fragment.app.Fragment;

public class MovieSeriesDetailFragment extends Fragment {
    public static String posterUrl;
}
