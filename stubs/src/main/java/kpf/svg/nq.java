// Stand-in for the code's hidden-resource stream: it passes the wrapped stream through unchanged.
package kpf.svg;

import java.io.FilterInputStream;
import java.io.InputStream;

public class nq extends FilterInputStream {

    public nq(InputStream in) {
        super(in);
    }
}
