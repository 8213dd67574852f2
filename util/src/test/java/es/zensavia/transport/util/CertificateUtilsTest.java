/*
 * Checks that CertificateUtils throws IllegalStateException for missing alias arrays and for alias
 * arrays whose length differs from the certificate array, and returns no alias for a null
 * certificate.
 */
package es.zensavia.transport.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

class CertificateUtilsTest {

    /**
     * One null slot: its length matches a single alias, and its entry acts as a missing
     * certificate.
     */
    private static final X509Certificate[] ONE = new X509Certificate[1];

    @Test
    void refusesMissingAliasesAndArraysOfDifferingLength() {
        // The cases are null, empty, and two aliases against one certificate.
        String[][] refused = {null, {}, {"first", "second"}};
        for (String[] aliases : refused) {
            assertThrows(IllegalStateException.class, () -> CertificateUtils.filterAliases(aliases, ONE));
            assertThrows(IllegalStateException.class, () -> CertificateUtils.selectCertificateAlias(aliases, ONE));
        }
    }

    @Test
    void skipsNullCertificates() {
        String[] aliases = {"token"};
        assertArrayEquals(new String[0], CertificateUtils.filterAliases(aliases, ONE));
        assertNull(CertificateUtils.selectCertificateAlias(aliases, ONE));
    }
}
