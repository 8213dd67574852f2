/*
 * Builds a string from a value and an argument by passing them through four lazily created call
 * sites, logging the split pieces and the result at debug level. Each call site is made once by
 * invoking a bootstrap handle looked up on this class, and is stored with any linkage failure in a
 * shared five-slot array, so later calls reuse it or rethrow the same error. Zy has the
 * four-Object bootstrap shape: it decodes a char payload with a key-driven keystream, reads an
 * owner class, a method name and a descriptor from the decoded chars, and returns a constant call
 * site bound to that method.
 */
package es.zensavia.transport.util;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class e {

    public static String a(String value, String argument) {
        // The site in slot 0 returns Object, so the cast to String[] is where any other result
        // type fails; parts must hold at least two entries.
        String[] parts = (String[]) invokeObject(value, h$b.g(""));
        String head = parts[0];
        // parts[1] becomes an int through slot 2, and slot 3 then boxes it for the log arguments.
        int count = invokeInt(parts[1]);
        log.debug(h$b.g(""), new Object[]{head, invokeInteger(count), argument});
        // Slot 4 combines head, count and argument into the returned string; the debug lines
        // around it only log.
        String result = invokeString(head, count, argument);
        log.debug(h$b.g(""), result);
        return result;
    }

    /**
     * The body runs once because started is set at the top: a caught Exception leaves the loop and
     * ends in BootstrapMethodError, while Errors propagate unchanged. lookup must be a
     * MethodHandles.Lookup and type a MethodType; key and payload may each be a char[] or a
     * String.
     */
    private static Object Zy(Object lookup, Object key, Object type, Object payload) {
        boolean started = false;
        while (!started) {
            MethodHandle mh;
            try {
                started = true;
                int k0 = 0, k1 = 0, k2 = 0, k3 = 0;
                int[] k = new int[4];
                // the key arrives either as a char[] or as a String
                char[] keyChars;
                int cont = 0;
                // The char[] cast is tried first; a String makes it throw ClassCastException, and
                // the retry, with cont now set, takes the String branch.
                while (true) {
                    if (cont != 0) {
                        keyChars = ((String) key).toCharArray();
                        break;
                    }
                    try {
                        cont = 2;
                        keyChars = (char[]) key;
                    } catch (Exception exception) {
                        continue;
                    }
                    break;
                }
                // Chars pair into four ints, the odd char in the high half: chars 0x41 and 0x42 at
                // positions 0 and 1 give k[0] = 0x00420041. A key shorter than 8 chars throws here
                // and ends in BootstrapMethodError.
                k[0] = keyChars[1] << 16 | keyChars[0];
                k[1] = keyChars[3] << 16 | keyChars[2];
                k[2] = keyChars[5] << 16 | keyChars[4];
                k[3] = keyChars[7] << 16 | keyChars[6];
                // the payload is decoded in place when it is a char[], otherwise a copy of the String is decoded
                char[] data;
                int cont2 = 0;
                while (true) {
                    if (cont2 != 0) {
                        data = ((String) payload).toCharArray();
                        break;
                    }
                    try {
                        cont2 += 2;
                        // A char[] payload is decoded in the caller's own array.
                        data = (char[]) payload;
                    } catch (Exception exception) {
                        continue;
                    }
                    break;
                }
                int len = data.length;
                // k0 to k3 start at zero and are never reset, so each 8-char block's mixing
                // continues from the previous block's state; the same key and payload always
                // decode to the same chars.
                for (int n = 0; n < len; n++) {
                    // every 8 chars the four keystream words are re-mixed with the key
                    if (n % 8 == 0) {
                        // Each of the 48 rounds mixes k0 with k1 and k2 with k3, adding k[r % 4] +
                        // r; the additions wrap on int overflow.
                        for (int r = 0; r <= 47; r++) {
                            k1 += k0 + (k0 << 6 ^ k0 >> 8) + (k[r % 4] + r);
                            k0 += k1 + (k1 << 6 ^ k1 >> 8) + (k[r % 4] + r);
                            k3 += k2 + (k2 << 6 ^ k2 >> 8) + (k[r % 4] + r);
                            k2 += k3 + (k3 << 6 ^ k3 >> 8) + (k[r % 4] + r);
                        }
                    }
                    switch (n % 8) {
                        // The char cast keeps the low 16 bits, so positions 0 and 2 use bits 16 to
                        // 31 of k0 and k2, positions 1 and 3 use the low bits of k1 and k3, and
                        // positions 4 to 7 reuse those same four values.
                        case 0 -> data[n] = (char) (data[n] ^ k0 >> 16);
                        case 1 -> data[n] = (char) (data[n] ^ k1);
                        case 2 -> data[n] = (char) (data[n] ^ k2 >> 16);
                        case 3 -> data[n] = (char) (data[n] ^ k3);
                        case 4 -> data[n] = (char) (data[n] ^ k0 >> 16);
                        case 5 -> data[n] = (char) (data[n] ^ k1);
                        case 6 -> data[n] = (char) (data[n] ^ k2 >> 16);
                        case 7 -> data[n] = (char) (data[n] ^ k3);
                        default -> {
                        }
                    }
                }

                // layout: [opcode][owner length][owner][?][name length][name][descriptor]
                int ownerLength = data[1];
                // With ownerLength 3 the owner name is data[2..4], the name length is data[5], the
                // name starts at data[6] and the descriptor at 6 + nameLength, which equals
                // descStart.
                int nameLength = data[ownerLength + 2];
                int descStart = ownerLength + nameLength + 3;

                // Class names in the descriptor are resolved with this class's loader.
                final Class caller = e.class;

                final Class owner = Class.forName(new String(data, 2, ownerLength));
                // 184 selects findStatic; any other first char resolves a virtual method, whose
                // handle takes the receiver as an extra leading parameter.
                switch (data[0]) {
                    case 184: {
                        mh = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(data, ownerLength + 3, nameLength),
                                MethodType.fromMethodDescriptorString(new String(data, descStart, data.length - descStart), caller.getClassLoader()));
                        break;
                    }
                    default: {
                        mh = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(data, ownerLength + 3, nameLength),
                                MethodType.fromMethodDescriptorString(new String(data, descStart, data.length - descStart), caller.getClassLoader()));
                    }
                }

                // The target must match the requested call-site type exactly; asType throws
                // WrongMethodTypeException on a mismatch, which is caught like any other failure.
                mh = mh.asType((MethodType) type);
            } catch (Exception ignored) {
                continue;
            }
            // A ConstantCallSite keeps this target for the life of the site.
            return new ConstantCallSite(mh);
        }
        throw new BootstrapMethodError();
    }

    /**
     * On first use the site is built and stored in slot 0; a LinkageError is stored instead, so
     * every later call rethrows it without retrying. The return cast and the argument types fix
     * invokeExact's type, which must equal objectPairType.
     */
    private static Object invokeObject(Object first, Object second) {
        Linkage l = Linkage.cells.get(0);
        if (l == null) {
            try {
                // The bootstrap receives these four arguments in order; the third, the MethodType,
                // is also what makeSite compares the returned target's type against.
                l = Linkage.keep(0, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", objectPairType(), ""), null);
            } catch (LinkageError error) {
                l = Linkage.keep(0, null, error);
            }
        }
        try {
            return (Object) ((CallSite) l.get()).getTarget().invokeExact(first, second);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * Slot 1 caches the bootstrap handle itself; a ReflectiveOperationException is converted to
     * the matching LinkageError before caching.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage link = Linkage.cells.get(1);
        if (link == null) {
            try {
                link = Linkage.keep(1, MethodHandles.lookup().findStatic(e.class, "", bootstrapMethodType()), null);
            } catch (ReflectiveOperationException error) {
                link = Linkage.keep(1, null, Linkage.toLinkageError(error));
            } catch (LinkageError error) {
                link = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) link.get();
    }

    private static MethodType bootstrapMethodType() {
        final MethodType mt12 = MethodType.methodType(Object.class, new Class[]{Object.class, Object.class, Object.class, Object.class});
        return mt12;
    }

    private static MethodType objectPairType() {
        final MethodType mt7 = MethodType.methodType(Object.class, new Class[]{Object.class, Object.class});
        return mt7;
    }

    /**
     * The (int) cast makes invokeExact expect a primitive int return, matching intType.
     */
    private static int invokeInt(Object value) {
        Linkage l = Linkage.cells.get(2);
        if (l == null) {
            try {
                l = Linkage.keep(2, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", intType(), ""), null);
            } catch (LinkageError error) {
                l = Linkage.keep(2, null, error);
            }
        }
        try {
            return (int) ((CallSite) l.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType intType() {
        final MethodType mt2 = MethodType.methodType(Integer.TYPE, new Class[]{Object.class});
        return mt2;
    }

    /**
     * Slot 3 takes a primitive int and returns an Integer, matching integerType exactly.
     */
    private static Integer invokeInteger(int value) {
        Linkage l = Linkage.cells.get(3);
        if (l == null) {
            try {
                l = Linkage.keep(3, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", integerType(), ""), null);
            } catch (LinkageError error) {
                l = Linkage.keep(3, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) l.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    private static MethodType integerType() {
        final MethodType mt3 = MethodType.methodType(Integer.class, new Class[]{Integer.TYPE});
        return mt3;
    }

    /**
     * Slot 4 is invoked with (Object, int, Object) returning String; a site of any other type
     * fails the check in makeSite.
     */
    private static String invokeString(Object first, int second, Object third) {
        Linkage l = Linkage.cells.get(4);
        if (l == null) {
            try {
                l = Linkage.keep(4, Linkage.makeSite(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
            } catch (LinkageError error) {
                l = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) l.get()).getTarget().invokeExact(first, second, third);
        } catch (Throwable t) {
            throw Linkage.rethrow(t);
        }
    }

    /**
     * @sign (Ljava/lang/Object;ILjava/lang/Object;)Ljava/lang/String;
     */
    private static MethodType stringType() {
        final MethodType mt0 = MethodType.methodType(String.class, new Class[]{Object.class, Integer.TYPE, Object.class});
        return mt0;
    }

    /**
     * Holds either a linked value or the error that linking raised; cells has one slot per cached
     * item, indexes 0 to 4.
     */
    private final static class Linkage {
        private final Object value;
        private final LinkageError error;
        final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(5);

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only succeeds on an empty slot, so when threads race the first stored
         * Linkage wins and every caller gets that one back.
         */
        static Linkage keep(int ndx, Object value, LinkageError error) {
            cells.compareAndSet(ndx, (null), new Linkage(value, error));
            return cells.get(ndx);
        }

        /**
         * A cached failure is rethrown on every call.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Errors from the bootstrap pass through; any other Throwable, or a result that is not a
         * CallSite or whose target type differs from args[2], ends in an Error.
         */
        static Object makeSite(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) value).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return value;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires at least two bootstrap parameters with a Lookup first, then converts the
         * bootstrap result to the class in args[2] through an identity handle.
         */
        static Object makeConstant(MethodHandle bootstrap, Object... args) {
            try {
                //check first param is type of Lookup
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // cast result of bootstrap method to type
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is; otherwise the exception maps
         * to the matching error, defaulting to IncompatibleClassChangeError.
         */
        static LinkageError toLinkageError(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError err = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) err = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) err = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) err = new NoSuchFieldError(e.getMessage());
            err.initCause(e.getCause() == null ? e : e.getCause());
            return err;
        }

        /**
         * The cast to T is erased, so any Throwable, checked or not, is thrown without being
         * declared; the return type only lets callers write throw, and the method never returns.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T) t;
        }
    }

}
