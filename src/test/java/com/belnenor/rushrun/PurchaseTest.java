/*
 * Robolectric tests of the purchase path: AsyncRecharge launching the billing flow, the pending
 * orders kept in missOrderRecord.txt, the order logs and credit posts sent to GameServer, and
 * GetProductPrice. The first test shows that without PlayStore.payNextFlow the store answers a
 * flow as unpaid. Orders are written with Game.writeOrders before start, or before
 * queryOrderLists, and the next AsyncRecharge is what makes the activity work through them,
 * consuming, posting, stamping or dropping each entry and rewriting the file.
 */
package com.belnenor.rushrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.unity3d.player.UnityLauncher;

import example.gameserver.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Price 99 is in hundredths, as InfoParserTest shows, and goodId 1000001 is logged as the
     * product com.puzzzle.jpsi_en_1, which GetProductPrice prices at $0.99.
     */
    private static String recharge(String orderId) {
        return "{\"goodId\":\"1000001\",\"orderId\":\"" + orderId + "\",\"roleId\":\"r1\",\"serverId\":\"s1\",\"roleName\":\"n\",\"price\":99}";
    }

    /**
     * Builds one order-file line in the shape the tests feed the activity: type, time in epoch
     * seconds, account, role and server, game order and the store's order id, token and purchase
     * text. In these tests type "1" entries are consumed and then posted, while type "2" entries
     * are posted.
     */
    private static String entry(String orderType, long orderTime, String order, Purchase purchase) throws Exception {
        return new JSONObject().put("orderType", orderType).put("orderTime", orderTime).put("accountName", "n")
                .put("roleId", "r1").put("serverId", "s1").put("goodId", "1000001").put("SKU", purchase.getSkus().get(0))
                .put("order", order).put("googleOrder", purchase.getOrderId()).put("purchase", purchase.toString())
                .put("purchaseToken", purchase.getPurchaseToken()).toString();
    }

    /** A purchase that the store owns, paid through the app; its signature fails the app's check. */
    private static Purchase ownedPurchase(MainActivity activity, String orderId) throws Exception {
        PlayStore.payNextFlow();
        activity.AsyncRecharge(recharge(orderId));
        UnityLauncher.settle();
        List<Purchase> owned = new ArrayList<>();
        // A separate client lists what the store owns after the paid flow has settled, and the
        // last purchase in that list is taken as the one just bought.
        BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> owned.addAll(purchases));
        UnityLauncher.settle();
        return owned.get(owned.size() - 1);
    }

    @Test
    public void rechargeLaunchesTheFlowForTheMappedProductAndTheStoreAnswersUnpaid() throws Exception {
        MainActivity activity = Game.start();
        // The log is reset after start so the checks below see only the lines caused by the
        // recharge.
        ShadowLog.reset();

        activity.AsyncRecharge(recharge("launch-1"));
        UnityLauncher.settle();

        // The mapped SKU is logged, the launch returns OK ("Billing ok"), and because payNextFlow
        // was not called the store's unpaid answer arrives as a cancel.
        assertTrue(Game.logs().contains("AsyncRecharge支付传入商品id goodids：com.puzzzle.jpsi_en_1"));
        assertTrue(Game.logs().contains("支付操作成功：Billing ok"));
        assertTrue(Game.logs().contains("user cancelled the purchase flow"));
    }

    @Test
    public void rechargeWithoutGoodIdStartsNoPurchase() throws Exception {
        MainActivity activity = Game.start();
        ShadowLog.reset();

        activity.AsyncRecharge("{\"orderId\":\"o-2\"}");
        UnityLauncher.settle();

        // Without a goodId, the log line that marks starting an order purchase never appears.
        assertFalse(Game.logs().contains("发起订单购买"));
    }

    @Test
    public void paidPurchaseFailsTheSignatureCheckYetItsOrderLogReachesTheServer() throws Exception {
        MainActivity activity = Game.start();

        Purchase purchase = ownedPurchase(activity, "paid-1");

        assertTrue(Game.logs().contains("signature is bad"));
        // The failed signature check leaves no pending entry in the file, yet the server has still
        // received an order log with the store's order id, the game order and the SKU under
        // "SKU_GAS".
        assertEquals("", Game.readOrders());
        Map<String, String> log = GameServer.orderLogs().get(GameServer.orderLogs().size() - 1);
        assertEquals(purchase.getOrderId(), log.get("googleOrder"));
        assertEquals("paid-1", log.get("order"));
        assertEquals("com.puzzzle.jpsi_en_1", log.get("SKU_GAS"));
    }

    @Test
    public void unconsumedOrderIsConsumedMarkedPostedAndDeleted() throws Exception {
        MainActivity activity = Game.start();
        Purchase purchase = ownedPurchase(activity, "consume-1");
        // The entry is written after start, so queryOrderLists reloads the file; the recharge
        // below has no goodId, so it starts no purchase and only works through the pending entry.
        Game.writeOrders(entry("1", System.currentTimeMillis() / 1000, "consume-1", purchase));
        activity.queryOrderLists();
        ShadowLog.reset();

        activity.AsyncRecharge("{\"orderId\":\"next\"}");
        UnityLauncher.settle();

        assertTrue(Game.logs().contains("Consumption successful"));
        // The server answers code "1" for the consumed order, and the entry is then removed from
        // the file.
        assertTrue(Game.logs().contains("支付服务端返回：{\"code\":\"1\",\"order\":\"consume-1\"}"));
        assertEquals("", Game.readOrders());
    }

    @Test
    public void consumedOrderIsPostedAndDeletedOnceCredited() throws Exception {
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.c\",\"productIds\":[\"com.puzzzle.jpsi_en_1\"],\"purchaseToken\":\"t-c\"}", "");
        // Written before start so the launch reads it; this purchase was never paid in the store
        // and carries an empty signature, yet the type "2" entry is still posted and deleted.
        Game.writeOrders(entry("2", System.currentTimeMillis() / 1000, "credited-1", purchase));
        MainActivity activity = Game.start();

        activity.AsyncRecharge(recharge("credited-next"));
        UnityLauncher.settle();

        assertTrue(Game.logs().contains("支付服务端返回：{\"code\":\"1\",\"order\":\"credited-1\"}"));
        assertEquals("", Game.readOrders());
    }

    @Test
    public void orderOlderThanSevenDaysIsDroppedWithoutConsume() throws Exception {
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.old\",\"productIds\":[\"com.puzzzle.jpsi_en_1\"],\"purchaseToken\":\"t-old\"}", "");
        // orderTime is 8 days back (8 × 86400 = 691200 s), and such an entry must be removed from
        // the file without the consume thread's log line ever appearing.
        Game.writeOrders(entry("1", System.currentTimeMillis() / 1000 - 8 * 86400, "old-1", purchase));
        MainActivity activity = Game.start();

        activity.AsyncRecharge(recharge("old-next"));
        UnityLauncher.settle();

        assertEquals("", Game.readOrders());
        assertFalse(Game.logs().contains("BillingManager文件创建线程去消耗商品"));
    }

    @Test
    public void oldEntryWithoutOrderTypeIsStampedAndTheConsumedOneAfterItIsStillPosted() throws Exception {
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.lc\",\"productIds\":[\"com.puzzzle.jpsi_en_1\"],\"purchaseToken\":\"t-lc\"}", "");
        // The first line has neither orderType nor orderTime; the activity keeps it and stamps it
        // with type "1" and the current time, while the type "2" line after it is posted and
        // removed, so only the stamped line is left.
        Game.writeOrders("{\"order\":\"legacy-1\",\"SKU\":\"com.puzzzle.jpsi_en_1\"}",
                entry("2", System.currentTimeMillis() / 1000, "legacy-credited", purchase));
        MainActivity activity = Game.start();

        activity.AsyncRecharge(recharge("legacy-next"));
        UnityLauncher.settle();

        assertTrue(Game.logs().contains("支付服务端返回：{\"code\":\"1\",\"order\":\"legacy-credited\"}"));
        JSONObject stamped = new JSONObject(Game.readOrders().trim());
        assertEquals("1", stamped.getString("orderType"));
        // Being within 60 s of now proves the stamp is the current time in epoch seconds, not in
        // milliseconds.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - stamped.getLong("orderTime")) < 60);
    }

    @Test
    public void priceComesFromTheCatalogElseTheFallbackElseEmpty() throws Exception {
        MainActivity activity = Game.start();

        assertEquals("$0.99", activity.GetProductPrice(1000001));
        assertEquals("$4.99", activity.GetProductPrice(10654596));
        // An id with no price anywhere gives an empty string, not null.
        assertEquals("", activity.GetProductPrice(5));
    }

    @Test
    public void libraryCallsOfTheBillingManager() throws Exception {
        MainActivity activity = Game.start();
        BillingManager manager = new BillingManager(activity, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
            }

            @Override
            public void onConsumeFinished(BillingResult result, String token, Purchase purchase) {
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
            }
        });
        UnityLauncher.settle();
        ShadowLog.reset();

        // False because the billing client answers every feature query with FEATURE_NOT_SUPPORTED.
        assertFalse(manager.areSubscriptionsSupported());
        // The hook is only required not to throw; its effect is not checked.
        HookUtil.doSetPayloadToBillingClient(manager, "payload");
        // Hand-made SkuDetails send the flow straight to jpsi_en_2; since payNextFlow was not
        // called, the store answers unpaid and this is logged as a cancel.
        manager.initiatePurchaseFlow(new SkuDetails("{\"productId\":\"com.puzzzle.jpsi_en_2\"}"), recharge("sku-1"), 1);
        UnityLauncher.settle();

        assertTrue(Game.logs().contains("支付操作成功：Billing ok"));
        assertTrue(Game.logs().contains("user cancelled the purchase flow"));
    }
}
