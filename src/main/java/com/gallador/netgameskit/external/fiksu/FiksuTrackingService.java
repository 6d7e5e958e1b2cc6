/*
 * Forwards numbered game events to the Fiksu tracking library. init captures the Application from
 * the current activity and initializes the library; the static tracking methods all pass that
 * stored Application, so they depend on init having run. Registration events accept indexes 2 and
 * 3 and purchase events 2 to 5, and any other index falls back to EVENT1.
 */
package com.gallador.netgameskit.external.fiksu;

import android.app.Application;

import com.fiksu.asotracking.FiksuTrackingManager;
import com.gallador.ogk.ActivityLocator;
import com.gallador.ogk.Service;

/**
 * Implementation of the Fiksu Tracking Platform
 */
public class FiksuTrackingService extends Service {

    /**
     * Set by init and null before it.
     */
    static Application app;

    public static void trackOneOffEvent(int index) {
        FiksuTrackingManager.RegistrationEvent event;
        // For example index 3 gives EVENT3, while 0, 1 or 7 all give EVENT1.
        switch (index){
            case 2:
                event = FiksuTrackingManager.RegistrationEvent.EVENT2;
                break;
            case 3:
                event = FiksuTrackingManager.RegistrationEvent.EVENT3;
                break;
            default:
                event = FiksuTrackingManager.RegistrationEvent.EVENT1;
                break;
        }
        FiksuTrackingManager.uploadRegistration(app, event);
    }

    public static void trackRecurringEvent(int index) {
        // Recurring events are sent as purchases with zero price in USD, so they share the
        // purchase index mapping where 1 to 5 pick their own event.
        trackRevenueEvent(index, 0.0, "USD");
    }

    public static void trackRevenueEvent(int index, double price, String currency) {
        FiksuTrackingManager.PurchaseEvent event;
        switch (index){
            case 2:
                event = FiksuTrackingManager.PurchaseEvent.EVENT2;
                break;
            case 3:
                event = FiksuTrackingManager.PurchaseEvent.EVENT3;
                break;
            case 4:
                event = FiksuTrackingManager.PurchaseEvent.EVENT4;
                break;
            case 5:
                event = FiksuTrackingManager.PurchaseEvent.EVENT5;
                break;
            default:
                event = FiksuTrackingManager.PurchaseEvent.EVENT1;
                break;
        }
        FiksuTrackingManager.uploadPurchase(app, event, price, currency);
    }

    @Override
    public void init() {
        super.init();
        app = ActivityLocator.getActivity().getApplication();
        FiksuTrackingManager.initialize(app);
    }

}
