package com.belnenor.rushrun;

import java.lang.reflect.Field;

public class HookUtil {
    /**
     * This method never throws. A null client, a missing field or an access failure is printed and
     * swallowed.
     */
    public static void doSetPayloadToBillingClient(Object billingClient, String payload){
        try {
            // Reads the billing client's private service field; the value itself is not used.
            Field serviceField = billingClient.getClass().getDeclaredField("mService");
            serviceField.setAccessible(true);
            serviceField.get(billingClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
