package es.zensavia.transport.util;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

/**
 * Reads the arguments of a white-space separated line.
 */
public final class f {

    private f() {
    }

    /**
     * Returns the argument at position {@code index} (from 0) of {@code line}, or
     * {@code defaultValue} where the line has none there.
     */
    public static String a(String line, int index, String defaultValue) throws IOException {
        String[] arguments = StringUtils.split(line);
        if (arguments == null || index < 0 || index >= arguments.length) {
            return defaultValue;
        }
        return arguments[index];
    }
}
