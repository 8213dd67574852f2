package es.zensavia.transport.util;

import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The rolling calendar of {@link DailyRollingFileAppender}; {@code type} is its check period.
 */
class d extends GregorianCalendar {

    int type = DailyRollingFileAppender.TOP_OF_TROUBLE;

    d() {
    }

    d(TimeZone zone, Locale locale) {
        super(zone, locale);
    }
}
