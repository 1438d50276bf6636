/*
 * Hosts RemindersFragment in the view-binding container, adding it only on first creation because
 * after recreation the fragment manager restores it.
 */
package com.ixsalin.iptv.android.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsalin.iptv.android.fragments.RemindersFragment;

import io.nn.lpop.ActivityRecordingBinding;

/** The recordings host: the reminders of the "connectionInfoModel" connection. */
public class RecordingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRecordingBinding binding = ActivityRecordingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Without this check a second fragment would be added over the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(binding.fragmentContainer.getId(), new RemindersFragment()).commit();
        }
    }
}
