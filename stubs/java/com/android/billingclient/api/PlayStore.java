/*
 * Stand-in for the Google Play store behind the billing library (stubs/): a catalog read from
 * catalog.properties beside it, the purchases this device owns, and consumption. It answers a
 * purchase flow unpaid; only a test's own call to payNextFlow makes the next flow pay. It has no
 * Google key: it signs purchases with a key of its own, which the app's check does not accept.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public final class PlayStore {
    private static final Properties catalog = new Properties();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean payNextFlow;
    private static KeyPair storeKey;

    static {
        try (InputStream in = PlayStore.class.getResourceAsStream("catalog.properties")) {
            catalog.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("The store's catalog cannot be read", e);
        }
    }

    private PlayStore() {
    }

    /** A test's own call: the next purchase flow is paid. */
    public static synchronized void payNextFlow() {
        payNextFlow = true;
    }

    static boolean sells(String productId) {
        return productId != null && catalog.containsKey(productId);
    }

    static List<ProductDetails> productDetails(List<QueryProductDetailsParams.Product> products) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : products) {
            if (sells(product.productId)) {
                details.add(new ProductDetails(product.productId, catalog.getProperty(product.productId)));
            }
        }
        return details;
    }

    static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned.values());
    }

    /** The purchase that a flow for the product ends in, owned from now on; null when unpaid. */
    static synchronized Purchase finishFlow(String packageName, String productId) {
        if (!payNextFlow) {
            return null;
        }
        payNextFlow = false;
        try {
            String token = UUID.randomUUID().toString();
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + token.substring(0, 18))
                    .put("packageName", packageName)
                    .put("productIds", new JSONArray().put(productId))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", token)
                    .put("quantity", 1);
            Purchase purchase = new Purchase(json.toString(), sign(json.toString()));
            owned.put(token, purchase);
            return purchase;
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized boolean consume(String purchaseToken) {
        return owned.remove(purchaseToken) != null;
    }

    private static String sign(String data) throws GeneralSecurityException {
        if (storeKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            storeKey = generator.generateKeyPair();
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(storeKey.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }
}
