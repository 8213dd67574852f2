/*
 * Checks that the factory returns a Handler for "svg", the last segment of Handler's package name,
 * and returns null for the https protocol.
 */
package es.zensavia.transport.a;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import kpf.svg.Handler;

import org.junit.jupiter.api.Test;

class fTest {

    @Test
    void handsTheHiddenResourceHandlerOnlyForItsOwnProtocol() {
        f factory = new f();
        assertInstanceOf(Handler.class, factory.createURLStreamHandler("svg"));
        assertNull(factory.createURLStreamHandler("https"));
    }
}
