/*
 * Checks a single start: a line of the order file written beforehand reaches the activity's
 * orderList (read through reflection) unchanged, the catalog price for 1000001 is known, start_up
 * is the latest analytics event, and with no account a start logs that the Google user is not
 * signed in.
 */
package com.belnenor.rushrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startReachesBillingSetupQueriesTheCatalogAndReadsTheOrderFile() throws Exception {
        Game.writeOrders("{\"orderType\":\"1\",\"order\":\"start-1\",\"SKU\":\"com.puzzzle.jpsi_en_1\"}");

        MainActivity activity = Game.start();

        Field orderList = MainActivity.class.getDeclaredField("orderList");
        orderList.setAccessible(true);
        assertEquals("{\"orderType\":\"1\",\"order\":\"start-1\",\"SKU\":\"com.puzzzle.jpsi_en_1\"}",
                ((List<?>) orderList.get(activity)).get(0));
        assertEquals("$0.99", activity.GetProductPrice(1000001));
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events;
        assertEquals("start_up", events.get(events.size() - 1).name);
        assertTrue(Game.logs().contains("开始游戏检查到谷歌用户未登录"));
    }
}
