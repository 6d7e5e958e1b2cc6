package gametest;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.gallador.netgameskit.external.adjust.AdjustApplication;

/**
 * The app as a device runs it once installed: the permissions that the manifest asks for are
 * granted before the app's own onCreate, as the installer grants them on a device of SDK 22.
 */
public class InstalledApplication extends AdjustApplication {
	@Override
	public void onCreate() {
		try {
			shadowOf(this).grantPermissions(getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
