/*
 * Stand-in for the Fiksu tracking SDK, a tracking service that can't be had here. It keeps what it
 * is sent, in order, as "registration EVENTn" and "purchase EVENTn price currency" lines.
 */
package com.fiksu.asotracking;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FiksuTrackingManager {
	public enum RegistrationEvent { EVENT1, EVENT2, EVENT3 }

	public enum PurchaseEvent { EVENT1, EVENT2, EVENT3, EVENT4, EVENT5 }

	public static final List<String> sent = new ArrayList<String>();
	static Application application;

	public static void initialize(Application app) {
		application = app;
	}

	public static void uploadRegistration(Context context, RegistrationEvent event) {
		send(context, "registration " + event);
	}

	public static void uploadPurchase(Context context, PurchaseEvent event, double price, String currency) {
		send(context, "purchase " + event + " " + price + " " + currency);
	}

	private static void send(Context context, String line) {
		if (application == null || context == null) {
			throw new IllegalStateException("FiksuTrackingManager is not initialized");
		}
		sent.add(line);
	}
}
