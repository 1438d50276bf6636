package com.ixsalin.iptv.android.fragments;

import androidx.fragment.app.Fragment;

/** The EPG grid; only its end-time helper is used. */
public class LiveEPGFragment extends Fragment {

    /** A recording end time rounded down to the minute, plus one minute so the programme's end is not cut off. */
    public static long adjustEndTime(long endMs) {
        // Example: 90500 ms becomes 120000, and an exact minute of 60000 also becomes 120000.
        return (endMs / 60000 + 1) * 60000;
    }
}
