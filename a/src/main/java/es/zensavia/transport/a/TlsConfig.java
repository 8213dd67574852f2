/*
 * Builds a TLS context whose trust anchors come from a key store read from a class resource, then
 * installs it as the JVM-wide default for SSLContext and HttpsURLConnection, and registers a URL
 * stream handler factory when the enabled switch is set. Resource streams pass through a wrapping
 * input stream before use. A nested helper class and a private bootstrap method support
 * method-handle linking: the bootstrap turns a character payload into a class, member name and
 * descriptor, looks the member up and returns a constant call site. Checked failures in initialize
 * surface as IllegalStateException, and failures in bootstrap as BootstrapMethodError.
 */
package es.zensavia.transport.a;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import kpf.svg.nq;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TlsConfig {
    private static final Logger LOG = LoggerFactory.getLogger(TlsConfig.class);

    /**
     * Read when initialize runs; URL accepts a stream handler factory only once per JVM, so a
     * second initialize with this still true throws an Error that the catch clause below does not
     * handle.
     */
    public static boolean enabled = true;
    private static boolean flag = false;
    public static boolean disabled = false;

    /**
     * Assigned only after load succeeds, so a failed load leaves any earlier store in place.
     */
    private static KeyStore keyStore;


    /**
     * The key managers are passed straight to SSLContext.init, so null lets the context pick its
     * own default key material.
     */
    public static void initialize(KeyManager[] keyManagers) {
        try {
            LOG.debug(c$c.Z(""));
            SSLContext sslContext = SSLContext.getInstance(c$c.Z(""));
            LOG.debug(c$c.Z(""));
            LOG.debug(c$c.Z(""));
            // The store uses the platform default type, and both the resource name and the
            // password come from constant strings.
            KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
            store.load(getResourceAsStream(TlsConfig.class, c$c.Z("")), c$c.Z("").toCharArray());
            keyStore = store;
            LOG.debug(c$c.Z(""));
            final String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(defaultAlgorithm);
            // Initialising with a non-null store makes the trust managers check peers against this
            // store's entries instead of the JVM's default trust store.
            trustManagerFactory.init(keyStore);
            // A null SecureRandom lets the context use its default source of randomness.
            sslContext.init(keyManagers, trustManagerFactory.getTrustManagers(), null);

            LOG.debug(c$c.Z(""));

            SSLSocketFactory newSocketFactory = sslContext.getSocketFactory();
            // Both defaults are set only after init, so no consumer receives an uninitialised
            // context.
            HttpsURLConnection.setDefaultSSLSocketFactory(newSocketFactory);
            if (enabled)
                URL.setURLStreamHandlerFactory(new f());
            // Only code that asks for SSLContext.getDefault after this point sees the new context.
            SSLContext.setDefault(sslContext);

            LOG.debug(c$c.Z(""));

        } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException | CertificateException |
                 IOException ex) {
            // Checked failures are logged and wrapped, so callers deal with a single unchecked
            // type.
            LOG.debug(c$c.Z(""));
            throw new IllegalStateException(ex);
        }
    }

    static Logger getLogger() {
        return LOG;
    }

    /**
     * A name with a leading slash is absolute; otherwise it resolves against the given class's
     * package, and the raw stream is handed to nq.
     */
    static InputStream getResourceAsStream(Class type, String name) throws IOException {
        return new nq(type.getResourceAsStream(name));
    }

    /**
     * Holds one linking outcome, either a value or the LinkageError that replaces it.
     */
    private static final class Linkage {
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Rethrows the stored error on every call, so a failed link fails the same way each time.
         */
        Object get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Sixteen slots; any index outside 0 to 15 makes the array throw
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(16);

        /**
         * First writer wins: compareAndSet fills only an empty slot, and the re-read returns
         * whatever is stored, so racing callers all get the same Linkage.
         */
        static Linkage keep(final int index, final Object value, final LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * rest follows the lookup, name, type order, so rest[2] is the expected MethodType and the
         * call site's target must match it exactly; Errors pass through, and other throwables are
         * wrapped.
         */
        static Object link(final MethodHandle bootstrap, final Object... rest) {
            try {
                final Object call = bootstrap.invokeWithArguments(rest);
                if (!(call instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) call).getTarget().type().equals(rest[2]))
                    throw new WrongMethodTypeException();
                return call;
            } catch (final Error exception) {
                throw exception;
            } catch (final Throwable exception) {
                throw new BootstrapMethodError(exception);
            }
        }

        /**
         * The bootstrap must take at least two parameters with Lookup first; its result is then
         * converted to class rest[2] by an identity handle, casting a reference or unboxing a
         * primitive.
         */
        static Object constant(final MethodHandle bootstrap, final Object... rest) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class) rest[2]).invoke(bootstrap.invokeWithArguments(rest));
            } catch (final Error exception) {
                throw exception;
            } catch (final Throwable exception) {
                throw new BootstrapMethodError(exception);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError, with later checks overriding the
         * default: NoSuchMethodException("x") becomes NoSuchMethodError("x") with that exception
         * as cause, and a cause that is already a LinkageError is returned as it is.
         */
        static LinkageError failure(final ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError)
                return (LinkageError) exception.getCause();
            var error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException) error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException) error = new NoSuchFieldError(exception.getMessage());
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * The cast to T is erased, so any throwable, checked or not, is thrown unwrapped; the
         * return type lets callers write throw pass(e).
         */
        static <T extends Throwable> RuntimeException pass(final Throwable exception) throws T {
            throw (T) exception;
        }
    }

    // Decodes the encrypted member descriptor in place and binds it to a constant call site.
    private static Object bootstrap(final Object lookup, final Object name, final Object type, final Object data) {
        // finished is set to true on entry, so the body runs once; any Exception falls to the
        // catch and then to the BootstrapMethodError below.
        for (boolean finished = false; !finished; ) try {
            finished = true;
            var s1 = 0;
            var t1 = 0;
            var s2 = 0;
            var t2 = 0;
            var k = new int[4];
            char[] keyChars;
            // A failed cast selects the String path; when a char[] is given, the caller's array is
            // used directly.
            try {
                keyChars = (char[]) name;
            } catch (Exception ex) {
                keyChars = ((String) name).toCharArray();
            }
            // Needs at least eight characters; each pair packs into one int with the even-index
            // char in the low 16 bits, so chars 0x0001 and 0x0002 give 0x00020001.
            k[0] = keyChars[1] << 16 | keyChars[0];
            k[1] = keyChars[3] << 16 | keyChars[2];
            k[2] = keyChars[5] << 16 | keyChars[4];
            k[3] = keyChars[7] << 16 | keyChars[6];
            char[] characters;
            try {
                characters = (char[]) data;
            } catch (Exception ex) {
                characters = ((String) data).toCharArray();
            }
            var length = characters.length;
            for (var position = 0; position < length; position += 1) {
                // At each block of eight the four state words advance 48 rounds, cycling through
                // k[0] to k[3] plus the round number; state carries over between blocks, so each
                // mask depends on all earlier blocks.
                if (position % 8 == 0) for (var round = 0; round <= 47; round += 1) {
                    t1 += s1 + ((s1 << 6) ^ (s1 >> 8)) + (k[round % 4] + round);
                    s1 += t1 + ((t1 << 6) ^ (t1 >> 8)) + (k[round % 4] + round);
                    t2 += s2 + ((s2 << 6) ^ (s2 >> 8)) + (k[round % 4] + round);
                    s2 += t2 + ((t2 << 6) ^ (t2 >> 8)) + (k[round % 4] + round);
                }
                // The state changes only at block starts, so positions 0 and 4, 1 and 5, and so on
                // are XORed with the same 16-bit mask.
                switch (position % 8) {
                    case 0:
                        characters[position] ^= (char) (s1 >> 16);
                        break;
                    case 1:
                        characters[position] ^= (char) (t1);
                        break;
                    case 2:
                        characters[position] ^= (char) (s2 >> 16);
                        break;
                    case 3:
                        characters[position] ^= (char) (t2);
                        break;
                    case 4:
                        characters[position] ^= (char) (s1 >> 16);
                        break;
                    case 5:
                        characters[position] ^= (char) (t1);
                        break;
                    case 6:
                        characters[position] ^= (char) (s2 >> 16);
                        break;
                    case 7:
                        characters[position] ^= (char) (t2);
                        break;
                }
            }
            // Payload layout: char 1 is the class name length n, the class name is at 2 to n+1,
            // char n+2 is the member name length m, then the name, then the descriptor; with n=3
            // and m=2 the name is at 6 to 7 and the descriptor starts at 8.
            var symbol = Class.forName(new String(characters, 2, characters[1]));
            final MethodHandle handle;
            // 0xb8 selects a static lookup, and any other value a virtual lookup.
            switch (characters[0]) {
                case 0xb8:
                    handle = ((MethodHandles.Lookup) lookup).findStatic(symbol,
                            new String(characters, characters[1] + 3, characters[characters[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(characters,
                                    characters[1] + characters[characters[1] + 2] + 3, characters.length - (characters[1] + characters[characters[1] + 2] + 3)), TlsConfig.class.getClassLoader()));
                    break;
                default:
                    handle = ((MethodHandles.Lookup) lookup).findVirtual(symbol,
                            new String(characters, characters[1] + 3, characters[characters[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(characters,
                                    characters[1] + characters[characters[1] + 2] + 3, characters.length - (characters[1] + characters[characters[1] + 2] + 3)), TlsConfig.class.getClassLoader()));
                    break;
            }
            // asType adapts the handle to the requested call type, and the constant site fixes
            // that target for good.
            return new ConstantCallSite(handle.asType((MethodType) type));
        } catch (Exception ex) {
        }
        // Reached only when a step above threw an Exception.
        throw new BootstrapMethodError();
    }
}
