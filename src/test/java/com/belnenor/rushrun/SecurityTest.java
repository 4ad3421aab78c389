/*
 * Checks Security.verifyPurchase with a fresh 2048-bit RSA pair: a true SHA1withRSA signature over
 * the data passes, while changed data, an empty signature, an empty key or a key that cannot be
 * parsed all return false.
 */
package com.belnenor.rushrun;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnenor.rushrun.iabutil.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    @Test
    public void onlyAValidSignatureUnderTheKeyPasses() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        String data = "{\"orderId\":\"GPA.1\",\"purchaseToken\":\"t\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());
        // getEncoded on an RSA public key gives the X.509 form that verifyPurchase loads, and the
        // standard Base64 text without line breaks decodes with android.util.Base64.DEFAULT.
        String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

        assertTrue(Security.verifyPurchase(key, data, signature));
        // Changing one character of the signed data must make the same signature fail.
        assertFalse(Security.verifyPurchase(key, data.replace("GPA.1", "GPA.2"), signature));
        assertFalse(Security.verifyPurchase(key, data, ""));
        assertFalse(Security.verifyPurchase("", data, signature));
        // A Base64 string that does not parse as a key must give false through the catch, rather
        // than throw.
        assertFalse(Security.verifyPurchase("bm90IGEga2V5", data, signature));
    }
}
