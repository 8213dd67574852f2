package es.zensavia.transport.util;

import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The rolling calendar of {@link DailyRollingFileAppender}; {@code a_3} is its check period.
 */
class d extends GregorianCalendar {

    int a_3 = DailyRollingFileAppender.TOP_OF_TROUBLE;

    d() {
    }

    d(TimeZone zone, Locale locale) {
        super(zone, locale);
    }
}
