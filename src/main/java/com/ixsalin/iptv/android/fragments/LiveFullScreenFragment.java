package com.ixsalin.iptv.android.fragments;

import androidx.fragment.app.Fragment;

public class LiveFullScreenFragment extends Fragment {
}
