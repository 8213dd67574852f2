// Stand-in for the code's hidden-resource URL handler: it opens the URL that its own URL wraps, unchanged.
package kpf.svg;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return new URL(url.getFile()).openConnection();
    }
}
