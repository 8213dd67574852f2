package es.zensavia.transport.a;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import kpf.svg.Handler;

/**
 * Hands out the hidden-resource {@link Handler} for the protocol its package names,
 * and null for every other protocol, so that the JDK's own handlers stay.
 */
public class f implements URLStreamHandlerFactory {

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        String name = Handler.class.getPackageName();
        return name.substring(name.lastIndexOf('.') + 1).equals(protocol) ? new Handler() : null;
    }
}
