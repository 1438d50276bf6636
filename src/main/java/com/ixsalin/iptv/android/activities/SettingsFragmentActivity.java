/*
 * Shows one plugin's name and whether its package is installed, checked once when the page is
 * created.
 */
package com.ixsalin.iptv.android.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.skull.island.player.R;

import io.nn.lpop.CastManager;
import io.nn.lpop.RecordingHelper;

/** The plugin page (req_tag 12): the plugin named by "reqfor" and whether it is installed. */
public class SettingsFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_plugin);
        String plugin = getIntent().getStringExtra("reqfor");
        // Only the exact name "Recording Plugin" selects PLUGIN_PACKAGE; any other value, null
        // included, checks PLUGIN_PACKAGE_ALT.
        String pkg = "Recording Plugin".equals(plugin) ? CastManager.PLUGIN_PACKAGE : CastManager.PLUGIN_PACKAGE_ALT;
        ((TextView) findViewById(R.id.txt_plugin_name)).setText(plugin);
        ((TextView) findViewById(R.id.txt_plugin_status)).setText(RecordingHelper.isPackageInstalled(this, pkg) ? R.string.str_plugin_installed : R.string.str_plugin_not_installed);
    }
}
