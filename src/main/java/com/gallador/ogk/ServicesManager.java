/*
 * Keeps one eagerly created singleton list of Service objects and passes each Activity lifecycle
 * callback to them in the order they were registered. addService runs a service's init before
 * storing it, and getService returns the first registered service of a given type.
 */
package com.gallador.ogk;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class ServicesManager {

	private static ServicesManager instance = new ServicesManager();
	
	/**
	 * Registration order is kept and duplicates are not filtered, so a service added twice
	 * receives every lifecycle call twice.
	 */
	private ArrayList <Service> services;
	
	public static ServicesManager getInstance() {
		return instance;
	}
	
	private ServicesManager() {
		services = new ArrayList <Service> ();
	}
	
	public void addService(Service service) {
		// init runs before the add, so a service whose init throws is never stored.
		service.init();
		services.add(service);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Service> T getService(Class<T> c) {
		// isInstance also matches subclasses, so when several services fit, the one registered
		// earliest wins; with no match the result is null.
		for (final Service service : services)
            if(c.isInstance(service))
                return (T)service;

        return null;
	}
	
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		for (Service service : services) { 
			service.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	public void onCreate(final Bundle savedInstanceState) {
		for (Service service : services) { 
			service.onCreate(savedInstanceState);
		}
	}

	public void onDestroy() {
		for (Service service : services) { 
			service.onDestroy();
		}
	}
	
	public void onPause() {
		for (Service service : services) { 
			service.onPause();
		}
	}

	public void onResume() {
		for (Service service : services) { 
			service.onResume();
		}
	}

	public void onSaveInstanceState(final Bundle outState) {
		for (Service service : services) { 
			service.onSaveInstanceState(outState);
		}
	}

	public void onStart() {
		for (Service service : services) { 
			service.onStart();
		}
	}

	public void onStop() { 
		for (Service service : services) { 
			service.onStop();
		}
	}
}
