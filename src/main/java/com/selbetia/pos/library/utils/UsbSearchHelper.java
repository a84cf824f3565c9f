/*
 * Lists the USB devices attached to the device. The constructor gets UsbManager. startScan runs an
 * AsyncTask that reads the device list in the background and passes UsbSearchDevice entries to
 * Callbacks on completion. Each entry pairs the device name with a description: manufacturer and
 * product on API 21 and above, otherwise the device name again.
 */
package com.selbetia.pos.library.utils;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Build;

import com.selbetia.pos.library.domainobjects.UsbSearchDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists attached USB devices on a background thread and reports through Callbacks.
 */
public class UsbSearchHelper
{
    private static final String TAG = UsbSearchHelper.class.getName();

    private UsbManager usbManager;
    private Callbacks callbacks;

    /**
     * Both arguments are required; null for either throws IllegalArgumentException.
     */
    public UsbSearchHelper(Context context, Callbacks callbacks)
    {
        if((context != null) && (callbacks != null))
        {
            this.callbacks = callbacks;
            // If the service lookup returns null, each startScan reports an error instead of
            // scanning.
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        }
        else
        {
            throw new IllegalArgumentException("Context/UsbSearchHelperCallbacks required");
        }
    }

    /**
     * onScanError is called synchronously on the caller's thread. onScanStarted and onScanComplete
     * arrive on the main thread through AsyncTask.
     */
    public void startScan()
    {
        if(usbManager != null)
        {
            // Each call starts a new task, and these tasks may run alongside other AsyncTasks.
            new UsbScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            callbacks.onScanError("Unable to attach to USB Manager");
        }
    }

    public interface Callbacks
    {
        void onScanStarted();

        void onScanError(String errorMessage);

        void onScanComplete(List<UsbSearchDevice> scanResults);
    }


    private class UsbScanTask extends AsyncTask<Void, Void, List<UsbSearchDevice>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            callbacks.onScanStarted();
        }

        @Override
        protected List<UsbSearchDevice> doInBackground(Void... params)
        {
            return runScan(params);
        }

        @Override
        protected void onPostExecute(List<UsbSearchDevice> scanResults)
        {
            super.onPostExecute(scanResults);

            callbacks.onScanComplete(scanResults);
        }

        protected List<UsbSearchDevice> runScan(Void... params)
        {
            return collectDevices();
        }

        /**
         * Returns an empty list when no device is attached.
         */
        private List<UsbSearchDevice> collectDevices()
        {
            List<UsbSearchDevice> devices;

            // The map is keyed by device name; HashMap iteration order is not defined, so result
            // order is not fixed.
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

            devices = new ArrayList<>();
            for(UsbDevice usbDevice : deviceList.values())
            {
                // Manufacturer and product names are read only on API 21 and above; the two names
                // are joined with one space.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    // Get info from actual device
                    devices.add(new UsbSearchDevice(usbDevice.getDeviceName(),
                            usbDevice.getManufacturerName() + " " + usbDevice.getProductName()));
                }
                else
                {
                    devices.add(new UsbSearchDevice(usbDevice.getDeviceName(), usbDevice.getDeviceName()));
                }
            }

            return devices;
        }
    }
}
