/*
 * Checks two NBUtils helpers under Robolectric.
 */
package com.belsano.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's digests and signature: full-length MD5, and RSASign's failure and default charset. */
@RunWith(RobolectricTestRunner.class)
public class NBUtilsTest {

    @Test
    public void md5KeepsLeadingZeros() {
        // The expected digest begins with 00, so a result that drops leading zeros would be 30
        // characters long and fail.
        assertEquals("006f52e9102a8d3be2fe5614f42ba989", NBUtils.MD5("168"));
    }

    @Test
    public void rsaSignFailsWithNullAndTakesAnEmptyCharsetAsUtf8() throws Exception {
        // A key string that cannot be used must give null instead of throwing.
        assertNull(NBUtils.RSASign("data", "bm90IGEga2V5", "UTF-8"));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // A fresh 1024-bit key is made on each run, so the test compares two signatures rather
        // than a fixed value. Base64.DEFAULT inserts line breaks, which RSASign has to accept.
        String key = Base64.encodeToString(generator.generateKeyPair().getPrivate().getEncoded(), Base64.DEFAULT);
        // new String("") is a separate object from the literal, so the signatures match only if
        // RSASign checks the charset's content rather than its identity.
        assertEquals(NBUtils.RSASign("订单", key, "UTF-8"), NBUtils.RSASign("订单", key, new String("")));
    }
}
