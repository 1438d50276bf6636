package com.ixsalin.iptv.android.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import io.nn.lpop.CustomDialogs;

/**
 * USB (OTG) drives for recordings: on attach it asks the system for access to the drive, using the
 * USB fields CustomDialogs declares; the answer comes back as CustomDialogs.USB_PERMISSION_ACTION.
 * A granted drive then shows up under /storage in the folder picker.
 */
public class OTGReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // The manager is kept in the static field on CustomDialogs, which the permission
            // request below also uses.
            CustomDialogs.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            // Asks only when the drive is not yet granted and no request is pending, so repeated
            // attach broadcasts bring up one system dialog. device is null when the extra is
            // missing.
            if (device != null && !CustomDialogs.usbManager.hasPermission(device) && !CustomDialogs.dialogShowing) {
                // Mutable and explicit: the system adds the device and the answer to this intent.
                Intent answer = new Intent(CustomDialogs.USB_PERMISSION_ACTION).setPackage(context.getPackageName());
                // From Android 12 (S) a PendingIntent must state its mutability; before that it is
                // mutable by default.
                int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
                CustomDialogs.pendingIntent = PendingIntent.getBroadcast(context, 0, answer, flags);
                CustomDialogs.dialogShowing = true;
                CustomDialogs.usbManager.requestPermission(device, CustomDialogs.pendingIntent);
            }
        } else if (CustomDialogs.USB_PERMISSION_ACTION.equals(intent.getAction())) {
            // Any answer, granted or refused, clears the flag so the next attach can ask again.
            CustomDialogs.dialogShowing = false;
        }
    }
}
