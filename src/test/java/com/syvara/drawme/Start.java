/*
 * Launches MainActivity under Robolectric with Play's billing intent bound to a local service. It
 * then prints the title, the sizes of the GL surface and the banner, the art class, the
 * interstitial unit id and the billing state. registerBilling is shared with MainActivityTest,
 * which calls it before each launch.
 */
package com.syvara.drawme;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;
import com.syvara.gu.GUSurfaceView;
import com.syvara.gu.InAppBilling;
import com.syvara.gu.MainGUActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here (`mvn -q test -Dtest=Start`), and prints the
 * launched screen. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    // Registers the billing stand-in from stubs/ as Play's billing service.
    static void registerBilling() {
        // Must match the action and package that InAppBilling binds with, or the bind finds no
        // service.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), new BillingServiceStandIn());
    }

    @Test
    public void start() {
        registerBilling();
        // visible() comes after resume, so the views are attached and laid out before their sizes
        // are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        System.out.println("title: " + activity.getTitle());
        System.out.println("screen: GL surface " + activity.guSurfaceView.getWidth() + "x" + activity.guSurfaceView.getHeight()
                + " over the banner " + activity.adView.getWidth() + "x" + activity.adView.getHeight());
        System.out.println("art: " + GUSurfaceView.resourcesClass.getName() + ", interstitial: " + MainGUActivity.INTERSTITIAL_AD_UNIT_ID);
        // The service prints as null if the connection callback has not run yet.
        System.out.println("billing: " + InAppBilling.productSKUs + " through " + activity.iab.service);
    }
}
