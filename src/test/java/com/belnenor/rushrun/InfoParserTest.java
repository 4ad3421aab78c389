/*
 * Checks InfoParser.jsonToInfo: absent keys give "", 0 and false, price is read in hundredths,
 * extra data is taken from the "extraDate" key, bracket colour tags are stripped from goodName,
 * and JSON that is not an object throws JSONException.
 */
package com.belnenor.rushrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoParserTest {
    @Test
    public void missingKeysGiveEmptyValues() throws Exception {
        Info info = InfoParser.jsonToInfo("{}");

        assertEquals("", info.getOrderId());
        assertEquals("", info.getRoleName());
        assertEquals("", info.getGoodName());
        assertEquals(0.0, info.getPrice(), 0);
        assertFalse(info.isFirstPay());
    }

    @Test
    public void priceIsInHundredthsAndExtraDataIsReadFromExtraDate() throws Exception {
        // Both keys are present so the test shows which one is used: "extraDate" gives "x1" and
        // "extraData" is ignored, while 499 becomes 4.99.
        Info info = InfoParser.jsonToInfo("{\"price\":499,\"extraDate\":\"x1\",\"extraData\":\"x2\",\"isFirstPay\":true}");

        assertEquals(4.99, info.getPrice(), 1e-9);
        assertEquals("x1", info.getExtraData());
        assertTrue(info.isFirstPay());
    }

    @Test
    public void goodNameLosesItsColourMarkup() throws Exception {
        // Tags such as "[ffea35]" and "[-]" are removed and the text between them is kept
        // unchanged.
        assertEquals("Gems x100", InfoParser.jsonToInfo("{\"goodName\":\"[ffea35]Gems[-] x100\"}").getGoodName());
    }

    @Test(expected = JSONException.class)
    public void textThatIsNotAnObjectThrows() throws Exception {
        InfoParser.jsonToInfo("[1]");
    }
}
