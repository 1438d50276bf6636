package com.ixsalin.iptv.android.fragments.cat247;

import androidx.fragment.app.Fragment;

public class LiveFullScreenFragment247 extends Fragment {
}
