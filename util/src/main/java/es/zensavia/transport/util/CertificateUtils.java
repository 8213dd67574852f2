/*
 * Picks aliases out of parallel arrays of aliases and X509 certificates. One routine returns the
 * alias of the currently valid certificate with the earliest start date, and the other returns
 * every alias whose subject contains a fixed text, ignoring case. Dates and subjects are read, and
 * dates compared, through small private helpers that each lazily link a call site: the bootstrap
 * method turns an encoded char sequence into a class, method name and descriptor, then looks that
 * method up. Each helper caches its call site, or its linkage error, in its own slot of the shared
 * Linkage.cells array.
 */
package es.zensavia.transport.util;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Clase con utilidades para trabajar con certificados digitales
 *
 */
public class CertificateUtils {

    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(CertificateUtils.class);

    /**
     * Devuelve el alias correspondiente al certificado de mayor antiguedad, con
     * fechas de inicio y fin de caducidad en un periodo válido
     */
    public static String selectCertificateAlias(String[] aliases, X509Certificate[] certificate) {
        // today is taken once, so every certificate in the loop is checked against the same
        // instant.
        String bestAlias = null;
        Date mostOlderStartDate = null;
        Date today = new Date();

        // A null certificate array with a non-empty alias array passes this check and then fails
        // at the length comparison with a NullPointerException.
        if (aliases == null || aliases.length == 0) {
            throw new IllegalStateException(e$a.q(""));
        }

        // The arrays are parallel: index i of each describes the same entry.
        if (aliases.length != certificate.length) {
            throw new IllegalStateException(e$a.q(""));
        }

        for (int i = 0; i < aliases.length; i++) {
            String currentAlias = aliases[i];
            X509Certificate current = certificate[i];

            // A null certificate is skipped after a warning, with the alias passed as the log
            // argument.
            if (current == null) {
                logger.warn(e$a.q(""), currentAlias);
                continue;
            }

            // Both dates come through linked call sites kept in cells slots 0 and 2.
            Date notBefore = getNotBefore(current);
            Date notAfter = getNotAfter(current);

            // Si el certificado ha caducado o todavia no está vigente no se evalua
            if (isBefore(today, notBefore) || isAfter(today, notAfter)) {
                continue;
            }

            // Si la fecha de inicio es anterior a la mas antigua registrada es el mejor candidato
            if (mostOlderStartDate == null || isLater(mostOlderStartDate, notBefore)) {
                // For example, if two valid certificates start in March and January, the January
                // one replaces the March one, whatever their order in the arrays.
                mostOlderStartDate = notBefore;
                bestAlias = currentAlias;
            }
        }
        // Null when every certificate is null, expired or not yet valid.
        return bestAlias;
    }

    /**
     * Devuelve la lista de alias correspondientes a certificados cuyo sujeto
     * contiene el valor buscado
     *
     * Precondiciones:
     *
     * - El array de alias no puede ser nulo ni vacío. En caso contrario se
     * produce una excepcion.
     *
     * - Ambos arrays deben tener la misma longitud. En caso contrario se
     * produce una excepcion.
     */
    public static String[] filterAliases(String[] aliases, X509Certificate[] certificate) {
        if (aliases == null || aliases.length == 0) {
            throw new IllegalStateException(h$b.g(""));
        }

        if (aliases.length != certificate.length) {
            throw new IllegalStateException(h$b.g(""));
        }

        List<String> result = new ArrayList<>();
        for (int i = 0; i < aliases.length; i++) {
            // Null certificates are skipped without a log entry, unlike in selectCertificateAlias.
            if (certificate[i] == null) {
                continue;
            }
            // The subject comes through the call site kept in cells slot 6.
            String subject = getSubject(certificate[i]);
            // StringUtils.containsIgnoreCase returns false when either argument is null, so a null
            // subject never matches.
            if (StringUtils.containsIgnoreCase(subject, h$b.g(""))) {
                result.add(aliases[i]);
            }
        }

        // No match is only logged; the caller still gets an empty array, never null.
        if (result.isEmpty()) {
            logger.warn(h$b.g(""));
        }

        // Matching aliases keep their original relative order.
        return result.toArray(new String[result.size()]);
    }

    /**
     * Resuelve el metodo destino de una llamada dinamica descifrando su clase,
     * nombre y descriptor con la clave recibida
     */
    private static Object bootstrap(Object caller, Object key, Object type, Object data) {
        // The parameters match bootstrapType. caller must be a MethodHandles.Lookup, key and data
        // may each be a char[] or a String, and type is the MethodType the call site must have.
        try {
            char[] keyChars;
            try {
                // When key is not a char[], the failed cast lands in the catch, which reads it as
                // a String instead.
                keyChars = (char[]) key;
            } catch (Exception e) {
                keyChars = ((String) key).toCharArray();
            }
            // The first eight key chars are packed in pairs, with the odd-index char in the high
            // 16 bits. For example, 'A' (0x41) then 'B' (0x42) gives 0x00420041. A key shorter
            // than eight chars throws here, and that ends as a BootstrapMethodError.
            int[] keyWords = new int[4];
            keyWords[0] = (keyChars[1] << 16) | keyChars[0];
            keyWords[1] = (keyChars[3] << 16) | keyChars[2];
            keyWords[2] = (keyChars[5] << 16) | keyChars[4];
            keyWords[3] = (keyChars[7] << 16) | keyChars[6];

            // When data is a char[], that same array is overwritten in place by the loop below.
            char[] in;
            try {
                in = (char[]) data;
            } catch (Exception e) {
                in = ((String) data).toCharArray();
            }

            // The four states start at zero on every call. Before each block of eight chars, 48
            // rounds mix them with keyWords[j % 4] + j, using int arithmetic that wraps on
            // overflow. The pair state0/state1 and the pair state2/state3 never feed into each
            // other.
            int state0 = 0, state1 = 0, state2 = 0, state3 = 0;
            for (int i = 0; i < in.length; i++) {
                if (i % 8 == 0) {
                    for (int j = 0; j <= 47; j++) {
                        state1 += (state0 + ((state0 << 6) ^ (state0 >> 8)) + (keyWords[j % 4] + j));
                        state0 += (state1 + ((state1 << 6) ^ (state1 >> 8)) + (keyWords[j % 4] + j));
                        state3 += (state2 + ((state2 << 6) ^ (state2 >> 8)) + (keyWords[j % 4] + j));
                        state2 += (state3 + ((state3 << 6) ^ (state3 >> 8)) + (keyWords[j % 4] + j));
                    }
                }
                // Positions 0 and 4 of a block use the same mask, the high half of state0, and
                // positions 2 and 6 the high half of state2. Odd positions use state1 or state3,
                // of which the cast to char keeps only the low 16 bits.
                switch (i % 8) {
                    case 0:
                        in[i] = (char) (in[i] ^ (state0 >> 16));
                        break;
                    case 1:
                        in[i] = (char) (in[i] ^ state1);
                        break;
                    case 2:
                        in[i] = (char) (in[i] ^ (state2 >> 16));
                        break;
                    case 3:
                        in[i] = (char) (in[i] ^ state3);
                        break;
                    case 4:
                        in[i] = (char) (in[i] ^ (state0 >> 16));
                        break;
                    case 5:
                        in[i] = (char) (in[i] ^ state1);
                        break;
                    case 6:
                        in[i] = (char) (in[i] ^ (state2 >> 16));
                        break;
                    case 7:
                        in[i] = (char) (in[i] ^ state3);
                        break;
                }
            }
            // The result is laid out as follows: in[0] is a kind flag and in[1] the class-name
            // length n, with the name at 2..n+1. Then in[n+2] is the method-name length m, with
            // the name from n+3, and the descriptor runs from n+3+m to the end. With n=5 and m=3,
            // the class is at 2–6, the name length at 7, the name at 8–10 and the descriptor from
            // 11.
            final String className = new String(in, 2, in[1]);
            // Class.forName resolves with CertificateUtils' own class loader, the same loader
            // passed to fromMethodDescriptorString below.
            Class<?> c = Class.forName(className);
            MethodHandle mh;
            // El primer caracter indica si el destino es un metodo estatico
            switch (in[0]) {
                case '\u00b8':
                    mh = ((MethodHandles.Lookup) caller).findStatic(
                            c,
                            new String(in, in[1] + 3, in[in[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(in, (in[1] + in[in[1] + 2]) + 3, in.length - ((in[1] + in[in[1] + 2]) + 3)), CertificateUtils.class.getClassLoader())
                    );
                    break;
                default:
                    // A virtual handle takes the receiver as its first argument, so a one-argument
                    // site type can bind to an instance method with no parameters.
                    mh = ((MethodHandles.Lookup) caller).findVirtual(
                            c,
                            new String(in, in[1] + 3, in[in[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(in, (in[1] + in[in[1] + 2]) + 3, in.length - ((in[1] + in[in[1] + 2]) + 3)), CertificateUtils.class.getClassLoader())
                    );
                    break;
            }
            // asType adapts parameter and return types to the requested site type. When they
            // cannot be converted it throws WrongMethodTypeException, which the catch below turns
            // into a BootstrapMethodError.
            mh = mh.asType((MethodType) type);
            // A ConstantCallSite's target never changes, so caching the site once is enough.
            return new ConstantCallSite(mh);
        } catch (Exception e) {
            // Any Exception, such as a bad key, an unknown class or a failed lookup, becomes a
            // BootstrapMethodError with no cause. Errors are not caught and propagate as they are.
            throw new BootstrapMethodError();
        }
    }

    private static Date getNotBefore(Object x509Certificate) {
        // Slot 0 is empty until the first call. If two threads link at once, keep stores only one
        // result and both use it.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                        0,
                        Linkage.site(
                                CertificateUtils.bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                CertificateUtils.dateGetterType(),
                                ""
                        ),
                        null
                );
            } catch (LinkageError error) {
                // The linkage error is stored, so later calls rethrow this same error instead of
                // trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types to equal the site type exactly: (Object)
            // in and Date out, via the cast. Changing the argument type or the cast fails with
            // WrongMethodTypeException.
            return (Date) ((CallSite) linked.get()).getTarget().invokeExact(x509Certificate);
        } catch (Throwable error) {
            // pass rethrows the throwable unchanged and unwrapped. The throw keyword only
            // satisfies the compiler.
            throw Linkage.pass(error);
        }

    }

    /**
     * Slot 1 holds the handle to the static bootstrap method, which every other slot uses to build
     * its site.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                        1,
                        MethodHandles.lookup().findStatic(
                                CertificateUtils.class,
                                "",
                                CertificateUtils.bootstrapType()
                        ),
                        null
                );
            } catch (ReflectiveOperationException err) {
                // Reflective lookup failures are turned into a LinkageError, so they can be cached
                // and rethrown like the others.
                linked = Linkage.keep(1, null, Linkage.failure(err));
            } catch (LinkageError err) {
                linked = Linkage.keep(1, null, err);
            }
        }
        // get rethrows the cached error on every call when linking failed.
        return (MethodHandle) linked.get();

    }

    private static MethodType bootstrapType() {
        // Four Object parameters returning Object, matching the signature of bootstrap.
        return ((MethodType) (MethodType.methodType(
                (Object.class),
                new Class<?>[]{(Object.class), (Object.class), (Object.class), (Object.class)}
        )));
    }

    private static MethodType dateGetterType() {
        // The type shared by the two date getters in slots 0 and 2.
        return ((MethodType) (MethodType.methodType(
                (Date.class),
                new Class<?>[]{(Object.class)}
        )));
    }

    private static Date getNotAfter(Object x509Certificate) {
        // Same pattern as getNotBefore, but slot 2 holds its own call site and target.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                        2,
                        Linkage.site(
                                CertificateUtils.bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                CertificateUtils.dateGetterType(),
                                ""
                        ),
                        null
                );
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Date) ((CallSite) linked.get()).getTarget().invokeExact(x509Certificate);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }

    }

    private static boolean isBefore(Object today, Object notBefore) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                        3,
                        Linkage.site(
                                CertificateUtils.bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                CertificateUtils.booleanTestType(),
                                ""
                        ),
                        null
                );
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // The cast to primitive boolean makes the invocation's return type boolean, as
            // booleanTestType requires.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(today, notBefore);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }

    }

    private static MethodType booleanTestType() {
        // Shared by the three comparisons in slots 3, 4 and 5.
        return ((MethodType) (MethodType.methodType(
                (boolean.class),
                new Class<?>[]{(Object.class), (Object.class)}
        )));
    }

    private static boolean isAfter(Object today, Object notAfter) {
        // Slot 4 holds the site used for the expiry check.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                        4,
                        Linkage.site(
                                CertificateUtils.bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                CertificateUtils.booleanTestType(),
                                ""
                        ),
                        null
                );
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(today, notAfter);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }

    }

    private static boolean isLater(Object mostOlderStartDate, Object notBefore) {
        // Slot 5 holds the site used to rank start dates.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                        5,
                        Linkage.site(
                                CertificateUtils.bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                CertificateUtils.booleanTestType(),
                                ""
                        ),
                        null
                );
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(mostOlderStartDate, notBefore);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }

    }

    private static String getSubject(Object x509Certificate) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(
                        6,
                        Linkage.site(
                                CertificateUtils.bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                CertificateUtils.stringGetterType(),
                                ""
                        ),
                        null
                );
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            // The cast to String makes the invocation type (Object)String, matching
            // stringGetterType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(x509Certificate);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }

    }

    private static MethodType stringGetterType() {
        return ((MethodType) (MethodType.methodType(
                (String.class),
                new Class<?>[]{(Object.class)}
        )));
    }

    /**
     * Cache de los call sites y handles enlazados de forma perezosa, junto con
     * el error de enlace si lo hubo
     */
    private final static class Linkage {

        /**
         * Slots 0–6, one per helper above. An index outside that range throws
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(7);
        final Object value;
        final LinkageError error;

        /**
         * Either value holds a linked object, or error holds the failure that get rethrows.
         */
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Stores only into an empty slot. The re-read then returns whichever entry won, so the
            // first success or failure stays for good.
            cells.compareAndSet(
                    cell,
                    null,
                    new Linkage(value, error)
            );
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args are the lookup, the name, the expected type and the data, in that order. That is
         * why args[2] is compared against the target's type.
         */
        static Object site(MethodHandle boot, Object... args) {
            try {
                final Object result = boot.invokeWithArguments(args);
                if (!CallSite.class.isInstance(result)) {
                    // A result that is not a CallSite raises ClassCastException, which the catch
                    // below wraps in a BootstrapMethodError.
                    throw new ClassCastException();
                }
                if (!(CallSite.class.cast(result).getTarget().type().equals(args[2]))) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error err) {
                throw err;
            } catch (Throwable err) {
                throw new BootstrapMethodError(err);
            }

        }

        static Object constant(MethodHandle boot, Object... args) {
            try {
                // The bootstrap must take at least two parameters, the first of them a Lookup.
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passing the result through an identity handle of type args[2] checks and casts
                // it to that class.
                return MethodHandles.identity((Class<?>) args[2]).invoke(
                        (boot.invokeWithArguments(args))
                );
            } catch (Error err) {
                throw err;
            } catch (Throwable err) {
                throw new BootstrapMethodError(err);
            }

        }

        static LinkageError failure(ReflectiveOperationException error) {
            // A LinkageError that is already the cause is returned as it is.
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            // IllegalAccess, NoSuchMethod and NoSuchField exceptions map to their matching errors,
            // and anything else becomes IncompatibleClassChangeError. For example, a
            // NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
            // exception.
            LinkageError rv = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                rv = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                rv = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                rv = new NoSuchFieldError(error.getMessage());
            }
            rv.initCause(error.getCause() != null ? error.getCause() : error);
            return rv;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // T is erased, so the cast checks nothing and t is thrown as it is, even when it is a
            // checked exception. The return type lets callers write throw pass(e).
            throw (T) t;
        }
    }
}
