/*
 * Application subclass that, at process start, reads the Adjust app token and environment from the
 * manifest meta-data and registers an AdjustTrackingService built from them with the services
 * manager.
 */
package com.gallador.netgameskit.external.adjust;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.gallador.ogk.ServicesManager;

public class AdjustApplication extends Application {
    static AdjustApplication instance;

    /**
     * Returns null when the key is absent, when the package has no meta-data bundle, or when the
     * lookup throws, because every exception is swallowed.
     */
    public String getMetadata(final String key) {
        String value = null;
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            value = bundle.getString(key);
        } catch (Exception e) {
        }
        return value;

    }

    @Override
    public void onCreate(){
        instance = this;

        String token = getMetadata("AdjustAppToken");
        String environment = getMetadata("AdjustEnvironment");

        ServicesManager.getInstance().addService(new AdjustTrackingService(this, token, environment));
    }
    
}
