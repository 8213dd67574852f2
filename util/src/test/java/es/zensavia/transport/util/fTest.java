/*
 * Checks that f.a returns the indexed white-space separated argument, or the default.
 */
package es.zensavia.transport.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class fTest {

    /**
     * A double space and a tab split like single spaces, giving four arguments, so index 2 is
     * transport.jar.
     */
    private static final String LINE = "java  -jar\ttransport.jar 8443";

    @Test
    void picksTheArgumentAtTheIndex() throws Exception {
        assertEquals("java", f.a(LINE, 0, "none"));
        assertEquals("transport.jar", f.a(LINE, 2, "none"));
    }

    @Test
    void fallsBackToTheDefault() throws Exception {
        // Index 4 is one past the last argument, and a null line has no arguments.
        assertEquals("none", f.a(LINE, 4, "none"));
        assertEquals("none", f.a(null, 0, "none"));
    }
}
