package com.belnenor.rushrun;

import java.lang.reflect.Field;

public class HookUtil {
    /**
     * This method never throws. A null client, a missing field or an access failure is printed and
     * swallowed.
     */
    public static void doSetPayloadToBillingClient(Object clientBilling, String payload){
        try {
            // Reads the billing client's private service field; the value itself is not used.
            Field f0 = clientBilling.getClass().getDeclaredField("mService");
            f0.setAccessible(true);
            f0.get(clientBilling);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
