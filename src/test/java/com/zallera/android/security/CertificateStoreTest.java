/*
 * Checks that LocalCertificateKeyStoreProvider is registered with the java.security provider list
 * and that the KeyStore type it serves holds certificate entries but refuses key entries. Both
 * tests load the store empty with load(null, null) before touching entries, as KeyStore requires.
 */
package com.zallera.android.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertificateStoreTest {

    @Test
    public void theRegisteredStoreKeepsCaCertificates() throws Exception {
        // getInstance below can only find the store type once this provider is registered.
        assertNotNull(Security.getProvider(LocalCertificateKeyStoreProvider.NAME));
        Certificate cert;
        try (FileInputStream in = new FileInputStream("src/test/resources/test-ca.pem")) {
            cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        KeyStore store = KeyStore.getInstance(LocalCertificateKeyStoreProvider.KEYSTORE_TYPE);
        // KeyStore throws on entry operations until it has been loaded; null stream and password
        // give an empty store.
        store.load(null, null);

        store.setCertificateEntry("local:test", cert);
        // Exactly one alias after one insert.
        assertEquals(Collections.singletonList("local:test"), Collections.list(store.aliases()));
        assertEquals(cert, store.getCertificate("local:test"));
        assertEquals("local:test", store.getCertificateAlias(cert));
        assertTrue(store.isCertificateEntry("local:test"));
        assertFalse(store.isKeyEntry("local:test"));

        // After delete the store is empty and lookups return null rather than throwing.
        store.deleteEntry("local:test");
        assertEquals(0, store.size());
        assertNull(store.getCertificate("local:test"));
    }

    @Test
    public void itHoldsNoKeys() throws Exception {
        KeyStore store = KeyStore.getInstance(LocalCertificateKeyStoreProvider.KEYSTORE_TYPE);
        store.load(null, null);
        try {
            // A 16-byte key with no chain must be refused with KeyStoreException, and size 0 shows
            // nothing was stored.
            store.setKeyEntry("key", new byte[16], null);
            fail();
        } catch (KeyStoreException expected) {
            assertEquals(0, store.size());
        }
    }
}
