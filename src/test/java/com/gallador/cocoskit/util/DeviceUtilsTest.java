/*
 * allowSleep toggles FLAG_KEEP_SCREEN_ON on the activity's window through posted UI work, false
 * setting it and true clearing it. getDeviceId joins Build's manufacturer and model with a comma,
 * and getTotalSystemMemory reports ActivityManager's total memory in megabytes.
 */
package com.gallador.cocoskit.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import gametest.GameTest;

import org.junit.Test;

public class DeviceUtilsTest extends GameTest {

	@Test
	public void keepsScreenAwakeAndReportsDevice() {
		launch();
		DeviceUtils.allowSleep(false);
		// The flag changes only after the posted UI work runs, hence idle before reading the
		// window attributes.
		idle();
		int flags = activity.getWindow().getAttributes().flags;
		assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DeviceUtils.allowSleep(true);
		idle();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		assertEquals(Build.MANUFACTURER + "," + Build.MODEL, DeviceUtils.getDeviceId());
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 3 GiB is 3 * 1024 * 1024 * 1024 bytes, reported as 3072 megabytes.
		memory.totalMem = 3L * 1024 * 1024 * 1024;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(3072, DeviceUtils.getTotalSystemMemory());
	}
}
