package com.gallador.cocoskit.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.ThreadHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceUtils {
	
    /**
     * Enable or disable whether the device is allowed to sleep while the app is running,
     * by clearing or setting the keep-screen-on flag of the current Activity's window.
     */
	public static void allowSleep(final boolean canSleep) {
		// Window flags may only be changed on the UI thread, so the change is posted there and
		// takes effect after this method has returned.
		ThreadHelper.callOnUIThread(new Runnable() {
			@Override
			public void run() {
				Activity activity = ActivityLocator.getActivity();
				Window window = activity.getWindow();
				if (canSleep) {
					window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}
	
	/**
	 * Return an ID identifying the device model, in the form "MANUFACTURER,MODEL".
	 */
	public static String getDeviceId() {
		String id = "";
		id += android.os.Build.MANUFACTURER;
		id += ",";
		id += android.os.Build.MODEL;
		return id;
	}
    
	/**
	 * Get total system memory in MB, or -1 if it cannot be read.
	 */
	@SuppressLint("NewApi")
	public static int getTotalSystemMemory(){
		// Stays -1 only when reading /proc/meminfo throws an IOException.
		int tot = -1;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ){
		    Activity activity = ActivityLocator.getActivity();
		    ActivityManager ac = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		    ac.getMemoryInfo(mi);
		    // totalMem is in bytes; dividing by 1048576 (2^20) gives MB, e.g. 2147483648 bytes
		    // gives 2048.
		    tot = (int)(mi.totalMem / 1048576L);
		}
		else {
		    try {
		        BufferedReader reader = new BufferedReader( new FileReader("/proc/meminfo"), 8192 );
		        // The first line is read as "MemTotal: <n> kB" and its second whitespace-separated
		        // token is taken as <n>, e.g. "MemTotal: 2048000 kB" gives 2048000 * 1024 bytes,
		        // which is 2000 MB.
		        String line = reader.readLine();
		        // MemTotal is reported in kB
		        long bytes = Integer.valueOf( line.split("\\s+")[1] ).intValue() * 1024L;
		        reader.close();
		        tot = (int)(bytes / 1048576L);
		    } catch( IOException e ){
		    }
		}
		return tot;
	}

}
