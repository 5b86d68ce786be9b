/*
 * Launches MainActivity under Robolectric with Play's billing intent bound to a local service. It
 * checks the title, the surface and banner, the billing connection and unbinding on destroy. It
 * also checks product details through getIAPData and how purchase results with request code 1001
 * are recorded. launch clears the static purchasedSKUs first, because static state outlives each
 * test.
 */
package com.syvara.drawme;

import android.app.AlertDialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;

import com.syvara.gu.GUSurfaceView;
import com.syvara.gu.InAppBilling;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The only SKU that productSKUs is expected to hold after initIAB.
     */
    static final String SKU = "com.syvara.drawme.oneyearpremium";

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void launch() {
        // Cleared so that a purchase recorded in one test is not seen by the next.
        InAppBilling.purchasedSKUs.clear();
        // Registered before setup, so the bind made during launch finds a service.
        Start.registerBilling();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void launchShowsTheSurfaceAndAdAndSetsUpBilling() {
        assertEquals("Draw Me", activity.getTitle());
        assertSame(R.raw.class, GUSurfaceView.resourcesClass);
        assertTrue(activity.guSurfaceView.isShown() && activity.adView.isShown());
        // Non-null shows that the connection callback already ran during setup.
        assertNotNull(activity.iab.service);
        // A second call must still leave exactly one entry, not the SKU twice.
        activity.initIAB();
        assertEquals(List.of(SKU), InAppBilling.productSKUs);
    }

    @Test
    public void lifecycleRunsAndDestroyUnbindsBilling() {
        InAppBilling iab = activity.iab;
        controller.pause().stop().restart().start().resume().pause().stop().destroy();
        // Destroy must unbind this same InAppBilling instance.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(iab));
    }

    @Test
    public void productDataComesThroughTheBillingService() throws InterruptedException {
        activity.getIAPData();
        // Polls up to 100 times at 50 ms, about 5 seconds, in case getIAPData returns before
        // products is filled.
        for (int i = 0; i < 100 && activity.iab.products.isEmpty(); i++)
            Thread.sleep(50);
        assertEquals(Set.of(SKU), activity.iab.products.keySet());
    }

    @Test
    public void purchaseIsRecordedOnlyWhenPlayAndTheResultSayOk() {
        activity.onActivityResult(1001, RESULT_OK, null);
        // A null result intent must show an alert with this exact message.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Error: Empty response from Play Store.", shadowOf(alert).getMessage().toString());
        activity.onActivityResult(1001, RESULT_CANCELED, purchase(0));
        activity.onActivityResult(1001, RESULT_OK, purchase(7));
        // A cancelled result and a response code of 7 must both leave nothing bought.
        assertTrue(InAppBilling.purchasedSKUs.isEmpty());
        // Rendering stays on demand until a purchase is recorded, then becomes continuous.
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, activity.guSurfaceView.getRenderMode());

        activity.onActivityResult(1001, RESULT_OK, purchase(0));
        assertEquals(Set.of(SKU), InAppBilling.purchasedSKUs);
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, activity.guSurfaceView.getRenderMode());
    }

    private static Intent purchase(int responseCode) {
        return new Intent().putExtra("RESPONSE_CODE", responseCode)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + SKU + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "signature");
    }
}
