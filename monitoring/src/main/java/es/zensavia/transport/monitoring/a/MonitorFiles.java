/*
 * Offers two helpers that read a value out of a line through f.a: isNumericAt checks whether a
 * filtered form of that value is numeric, and locate walks upward from a path built from it and
 * records the end point in found when it is a directory. The five step methods, filter,
 * resolvePath, parentOrNull, parentOf and isDirectory, each link a call site lazily through
 * bootstrap and cache the outcome in their own slot of Linkage.cells. That outcome is either the
 * call site or the LinkageError raised while linking, and every thread shares it. A failed link is
 * never retried, so its error is rethrown on every later call.
 */
package es.zensavia.transport.monitoring.a;

import es.zensavia.transport.util.f;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitorFiles {
    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorFiles.class);

    /**
     * Written only by locate, and only when the walk ends on a directory. It stays null until that
     * happens, and a blank or non-directory result keeps the previous value. It is not
     * synchronized.
     */
    public static File found;

    public static boolean isNumericAt(String line, int index) {
        try {
            // An IOException from f.a is logged and turns into false, so callers cannot tell a
            // read failure from a non-numeric value.
            String filename = f.a(line, index, a$b.G(""));
            if (StringUtils.isNotBlank(filename)) {
                // Only a non-blank value reaches filter. A blank or null value skips the check and
                // falls through to false.
                return StringUtils.isNumeric(filter(filename));
            }
        } catch (IOException e) {
            LOGGER.error(a$b.G(""), e);
        }

        return false;
    }

    /**
     * Unlike isNumericAt, an IOException from f.a propagates to the caller here.
     */
    public static void locate(String line, int argIndex, String defaultDir) throws IOException {
        String fileString = f.a(line, argIndex, defaultDir);

        // A blank value returns early and leaves found untouched.
        if (StringUtils.isBlank(fileString)) {
            return;
        }

        File next = new File(resolvePath(fileString));
        // Steps through parentOf for as long as parentOrNull returns non-null. The loop ends only
        // when parentOrNull returns null, so next ends up as the last value for which that test
        // fails.
        while (parentOrNull(next) != null) {
            next = parentOf(next);
        }

        // If this test is false, found keeps whatever it held before.
        if (isDirectory(next)) {
            found = next;
        }
    }

    // Decodes the owner class, method name and descriptor from the call-site info and links the target
    private static Object bootstrap(Object lookup, Object name, Object type, Object info) {
        try {
            // Builds a four-int key by packing pairs of name chars, high char shifted up 16 bits.
            // The name therefore needs at least eight chars, and a shorter one throws an index
            // error that becomes a BootstrapMethodError below.
            final int[] keyParts = new int[4];
            final char[] keyChars = name instanceof char[] ? (char[])name : ((String)name).toCharArray();
            keyParts[0] = keyChars[1] << 16 | keyChars[0];
            keyParts[1] = keyChars[3] << 16 | keyChars[2];
            keyParts[2] = keyChars[5] << 16 | keyChars[4];
            keyParts[3] = keyChars[7] << 16 | keyChars[6];
            // The info chars are XORed in place with a keystream derived from the key. A String is
            // copied by toCharArray, but a passed char[] is overwritten.
            final char[] data = info instanceof char[] ? (char[])info : ((String)info).toCharArray();
            int state0 = 0, state1 = 0, state2 = 0, state3 = 0;
            for (int i = 0, length = data.length; i < length; i++) {
                // The four state words are stirred for 48 rounds (k runs 0 to 0x2f) before each
                // block of eight chars. The state carries over between blocks, so every block
                // depends on all earlier ones.
                if (i % 8 == 0) {
                    for (int k = 0; k <= 0x2f; k++) {
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (keyParts[k%4] + k);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (keyParts[k%4] + k);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (keyParts[k%4] + k);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (keyParts[k%4] + k);
                    }
                }
                // Positions 0 and 4 use the high half of state0, 2 and 6 the high half of state2,
                // and the odd positions use the low 16 bits of state1 and state3 through the char
                // cast.
                switch (i % 8) {
                    case 0:
                        data[i] = (char)(data[i] ^ state0 >> 16);
                        break;
                    case 1:
                        data[i] = (char)(data[i] ^ state1);
                        break;
                    case 2:
                        data[i] = (char)(data[i] ^ state2 >> 16);
                        break;
                    case 3:
                        data[i] = (char)(data[i] ^ state3);
                        break;
                    case 4:
                        data[i] = (char)(data[i] ^ state0 >> 16);
                        break;
                    case 5:
                        data[i] = (char)(data[i] ^ state1);
                        break;
                    case 6:
                        data[i] = (char)(data[i] ^ state2 >> 16);
                        break;
                    case 7:
                        data[i] = (char)(data[i] ^ state3);
                        break;
                }
            }
            // Layout of the decoded data: data[1] holds the owner class name length, and the name
            // starts at index 2. The method-name length follows the class name, then the name,
            // then the descriptor filling the rest. For example, with data[1]=5 the class name is
            // chars 2–6, the method-name length sits at index 7, and if that is 3 the name is
            // chars 8–10 and the descriptor starts at 11.
            final Class<?> c = Class.forName(new String(data, 2, data[1]));
            final MethodHandle mh;
            // data[0] equal to 0xb8 selects a static lookup. Every other value looks up a virtual
            // method, whose receiver becomes the first handle parameter.
            switch (data[0]) {
                case 0xb8:
                    mh = ((MethodHandles.Lookup)lookup).findStatic(c, new String(data, data[1]+3, data[data[1]+2]), MethodType.fromMethodDescriptorString(new String(data, data[1]+data[data[1]+2]+3, data.length-(data[1]+data[data[1]+2]+3)), MonitorFiles.class.getClassLoader()));
                    break;
                default:
                    mh = ((MethodHandles.Lookup)lookup).findVirtual(c, new String(data, data[1]+3, data[data[1]+2]), MethodType.fromMethodDescriptorString(new String(data, data[1]+data[data[1]+2]+3, data.length-(data[1]+data[data[1]+2]+3)), MonitorFiles.class.getClassLoader()));
                    break;
            }
            // asType adapts the handle to the call-site type, here Object arguments, so the
            // caller's invokeExact matches. Any failure in decoding or lookup is replaced by a
            // BootstrapMethodError with no cause.
            return new ConstantCallSite(mh.asType((MethodType)type));
        } catch (Exception e) {
            throw new BootstrapMethodError();
        }
    }private static String filter(Object arg1) {
        // Slot 0 belongs to filter. A null slot means nothing has been linked yet, and the first
        // keep wins even if several threads race.
        final Linkage linkage = Linkage.cells.get(0);
        Linkage linkage2;
        if (linkage != null) {
            linkage2 = linkage;
        } else {
            try {
                linkage2 = Linkage.keep(0, Linkage.site(MonitorFiles.bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linkage2 = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (Object)String type. Both the String cast and the Object
            // parameter are part of that match.
            return (String)((CallSite)linkage2.get()).getTarget().invokeExact(arg1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle to bootstrap itself, so every step method reuses a single
        // lookup of it.
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(MonitorFiles.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are converted to a LinkageError so they can be cached
                // and rethrown like linkage errors.
                linkage = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error2) {
                linkage = Linkage.keep(1, null, error2);
            }
        }
        return (MethodHandle)linkage.get();
    }private static MethodType bootstrapType() {
        // The four Object parameters and the Object result must match bootstrap's signature
        // exactly, or findStatic fails.
        final Class<?>[] parameterTypes = { Object.class, Object.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, parameterTypes);
    }private static MethodType stringType() {
        final Class<?>[] parameterTypes = { Object.class };
        return MethodType.methodType(String.class, parameterTypes);
    }private static String resolvePath(Object arg1) {
        // Slot 2 belongs to resolvePath. It follows the same link-once pattern as filter but uses
        // its own slot, so each step method has its own call site.
        final Linkage linkage = Linkage.cells.get(2);
        Linkage linkage2;
        if (linkage != null) {
            linkage2 = linkage;
        } else {
            try {
                linkage2 = Linkage.keep(2, Linkage.site(MonitorFiles.bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                linkage2 = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String)((CallSite)linkage2.get()).getTarget().invokeExact(arg1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }private static File parentOrNull(Object arg1) {
        // Slot 3 belongs to parentOrNull. It links through fileType, so the target must return
        // File.
        final Linkage linkage = Linkage.cells.get(3);
        Linkage linkage2;
        if (linkage != null) {
            linkage2 = linkage;
        } else {
            try {
                linkage2 = Linkage.keep(3, Linkage.site(MonitorFiles.bootstrapHandle(), MethodHandles.lookup(), "", fileType(), ""), null);
            } catch (LinkageError error) {
                linkage2 = Linkage.keep(3, null, error);
            }
        }
        try {
            return (File)((CallSite)linkage2.get()).getTarget().invokeExact(arg1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }private static MethodType fileType() {
        final Class<?>[] parameterTypes = { Object.class };
        return MethodType.methodType(File.class, parameterTypes);
    }private static File parentOf(Object arg1) {
        // Slot 4 belongs to parentOf. It shares fileType with parentOrNull but keeps a separate
        // call site.
        final Linkage linkage = Linkage.cells.get(4);
        Linkage linkage2;
        if (linkage != null) {
            linkage2 = linkage;
        } else {
            try {
                linkage2 = Linkage.keep(4, Linkage.site(MonitorFiles.bootstrapHandle(), MethodHandles.lookup(), "", fileType(), ""), null);
            } catch (LinkageError error) {
                linkage2 = Linkage.keep(4, null, error);
            }
        }
        try {
            return (File)((CallSite)linkage2.get()).getTarget().invokeExact(arg1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }private static boolean isDirectory(Object arg1) {
        // Slot 5 belongs to isDirectory. booleanType makes the return a primitive boolean, which
        // invokeExact needs for the unboxed cast.
        final Linkage linkage = Linkage.cells.get(5);
        Linkage linkage2;
        if (linkage != null) {
            linkage2 = linkage;
        } else {
            try {
                linkage2 = Linkage.keep(5, Linkage.site(MonitorFiles.bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
            } catch (LinkageError error) {
                linkage2 = Linkage.keep(5, null, error);
            }
        }
        try {
            return (boolean)((CallSite)linkage2.get()).getTarget().invokeExact(arg1);
        } catch (Throwable error) {
            throw Linkage.pass(error);
        }
    }private static MethodType booleanType() {
        final Class<?>[] parameterTypes = { Object.class };
        return MethodType.methodType(Boolean.TYPE, parameterTypes);
    }private static final class Linkage
    {
        /**
         * Six slots, indices 0–5, one per cached linkage. Once set, a slot is never cleared.
         */
        static final AtomicReferenceArray<Linkage> cells;
        final Object value;
        final LinkageError error;
        
        static {
            cells = new AtomicReferenceArray<Linkage>(6);
        }
        
        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }
        
        static Linkage keep(final int index, final Object value, final LinkageError thrown) {
            // compareAndSet stores only into an empty slot. Reading the slot back makes every
            // racing caller use the first stored result rather than its own.
            Linkage.cells.compareAndSet(index, null, new Linkage(value, thrown));
            return Linkage.cells.get(index);
        }
        
        Object get() {
            if (this.error != null) {
                // A cached error is rethrown on every call, so a link that failed once keeps
                // failing the same way.
                throw this.error;
            }
            return this.value;
        }
        
        static Object site(final MethodHandle handle, final Object... args) {
            try {
                // Arguments are passed to the bootstrap as lookup, name, type and info. args[2] is
                // therefore the requested MethodType, checked below against the returned target.
                final Object value = handle.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            }
            catch (Error error) {
                // Errors such as BootstrapMethodError pass through unchanged. Any other throwable
                // is wrapped so callers only see Errors.
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static Object constant(final MethodHandle handle, final Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(handle.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }
        
        static LinkageError failure(final ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as it is. Otherwise the checks below run in order,
            // the last matching type wins, and unmatched exceptions become
            // IncompatibleClassChangeError.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            }
            IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the exception's own cause when there is one, else the exception itself.
            error.initCause((thrown.getCause() == null) ? thrown : thrown.getCause());
            return error;
        }
        
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            // The unchecked generic cast lets any Throwable leave without a throws clause. The
            // RuntimeException return type only lets callers write throw pass(e), because the
            // method never returns normally.
            throw (T)t;
        }
    }
}
