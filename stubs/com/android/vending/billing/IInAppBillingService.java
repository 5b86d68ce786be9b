// Stand-in for Google Play's in-app billing (v3) interface: the members that the app calls, for a
// service in the same process.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IInAppBillingService extends IInterface {
    // Answers RESPONSE_CODE and, when it is 0, DETAILS_LIST: a JSON string for each SKU in
    // skusBundle's ITEM_ID_LIST.
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle);

    abstract class Stub extends Binder implements IInAppBillingService {
        public Stub() {
            attachInterface(this, Stub.class.getName());
        }

        // The service behind binder, or null when there is none in this process.
        public static IInAppBillingService asInterface(IBinder binder) {
            return binder == null ? null : (IInAppBillingService) binder.queryLocalInterface(Stub.class.getName());
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
