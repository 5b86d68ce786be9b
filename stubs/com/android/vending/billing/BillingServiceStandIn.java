// Stand-in for Google Play's billing service, which can't be had here: it answers the details of
// the SKUs it is asked for, and owns nothing. The start registers it as Play's service.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
            details.add(new JSONObject(Map.of("productId", sku, "type", type)).toString());
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }
}
