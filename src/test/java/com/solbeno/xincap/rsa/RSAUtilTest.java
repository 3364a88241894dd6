package com.solbeno.xincap.rsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class RSAUtilTest {

    @Test
    public void encryptsWithThePublicKeyAndDecryptsWithThePrivateOne() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String privateKey = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
        String sealed = RSAUtil.encryptData("12", publicKey);
        assertNotEquals("0", sealed);
        assertEquals("12", RSAUtil.decryptData(sealed, privateKey));
        assertNotEquals("0", RSAUtil.encryptData("12", RsaKey.PUBLIC_KEY));
    }

    @Test
    public void aBadKeyOrTextGivesZero() {
        assertEquals("0", RSAUtil.encryptData("12", "not a key"));
        assertEquals("0", RSAUtil.decryptData("abc", "not a key"));
    }
}
