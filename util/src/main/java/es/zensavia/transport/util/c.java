package es.zensavia.transport.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files whose name starts with the given name; directories only where asked.
 */
class c implements FileFilter {

    private final String prefix;
    private final boolean directories;

    c(DailyRollingFileAppender appender, String prefix, boolean directories) {
        this.prefix = prefix;
        this.directories = directories;
    }

    @Override
    public boolean accept(File file) {
        return (directories || !file.isDirectory()) && file.getName().startsWith(prefix);
    }
}
