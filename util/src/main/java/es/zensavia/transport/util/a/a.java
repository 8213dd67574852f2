/*
 * A Properties subclass whose keys, and the values given to setProperty, are stored after going
 * through a cipher in ENCRYPT_MODE and then a Base64 encoder. Stored strings are read back through
 * a Base64 decoder and a cipher in DECRYPT_MODE. The constructor builds one DES SecretKey from the
 * given bytes and initialises both ciphers with it. The overridden methods all convert through
 * encodeKey or decodeValue, which are synchronized on the instance. Library calls go through
 * static helpers that link a call site once via the bootstrap Wl and cache it in a slot of
 * Linkage.cells.
 */
package es.zensavia.transport.util.a;

import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class a extends Properties {

    /**
     * Created during class initialisation, so a failure to link it stops the class from
     * initialising.
     */
    private static Base64.Encoder encoder = encoder();

    /**
     * Shared by all instances. Only decodeValue uses it.
     */
    private static Base64.Decoder decoder = decoder();

    /**
     * Initialised in ENCRYPT_MODE by the constructor. encodeKey uses it for keys and, through
     * setProperty, for values as well.
     */
    private Cipher encryptor;
    /**
     * Initialised in DECRYPT_MODE by the constructor. decodeValue uses it.
     */
    private Cipher decryptor;

    /**
     * DESKeySpec uses the first eight bytes of key and throws InvalidKeyException when fewer are
     * given. That exception, like the other declared checked exceptions, reaches the caller
     * unwrapped.
     */
    public a(final byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        final SecretKeyFactory factory = keyFactory(ph.h(""));
        final DESKeySpec keySpec = new DESKeySpec(key);
        final SecretKey secretKey = secretKey(factory, keySpec);
        encryptor = createEncryptCipher(ph.h(""));
        decryptor = createDecryptCipher(ph.h(""));
        // A failure in either init call leaves the constructor by exception, so no instance is
        // returned with an uninitialised cipher.
        initEncryptCipher(encryptor, Cipher.ENCRYPT_MODE, secretKey);
        initDecryptCipher(decryptor, Cipher.DECRYPT_MODE, secretKey);
    }

    /**
     * Looks up the converted form of key, since stored keys are in that form. A missing entry
     * gives null, and a present one is converted back by decodeValue. The inherited defaults
     * lookup of super.getProperty applies to the converted key.
     */
    public final String getProperty(final String key) {
        try {
            final String encodedKey = encodeKey(key);
            final String encodedValue = super.getProperty(encodedKey);
            if (encodedValue == null) {
                return null;
            } else {
                return decodeValue(encodedValue);
            }
        } catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
            // Conversion failures surface as IllegalStateException, with the original exception
            // kept as the cause.
            throw new IllegalStateException(o.i(""), e);
        }
    }

    /**
     * Works like getProperty(String), except that defaultValue is returned unconverted when
     * nothing is stored under the converted key.
     */
    public final String getProperty(final String key, final String defaultValue) {
        try {
            final String encodedKey = encodeKey(key);
            final String encodedValue = super.getProperty(encodedKey);
            if (encodedValue == null) {
                return defaultValue;
            } else {
                return decodeValue(encodedValue);
            }
        } catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
            throw new IllegalStateException(ph.h(""), e);
        }
    }

    /**
     * The previous value returned is the stored, encoded string, not converted back to plain text.
     */
    public final synchronized Object setProperty(final String key, final String value) {
        try {
            final String encodedKey = encodeKey(key);
            final String encodedValue = encodeKey(value);
            return super.setProperty(encodedKey, encodedValue);
        } catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
            throw new IllegalStateException(o.i(""), e);
        }
    }

    /**
     * Each stored key goes through decodeValue into a new HashSet. A single key that fails
     * conversion aborts the whole call with IllegalStateException.
     */
    public final Set stringPropertyNames() {
        final Set encodedKeys = super.stringPropertyNames();
        final Set keys = new HashSet();
        for (Object encodedKey : encodedKeys) {
            try {
                final String key = decodeValue((String) encodedKey);
                keys.add(key);
            } catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
                throw new IllegalStateException(o.i(""), e);
            }
        }
        return keys;
    }

    /**
     * The cast to String throws ClassCastException for any other key type, and nothing here
     * catches it.
     */
    public final synchronized boolean containsKey(final Object key) {
        try {
            final String stringKey = (String) key;
            final String encodedKey = encodeKey(stringKey);
            return super.containsKey(encodedKey);
        } catch (UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException e) {
            throw new IllegalStateException(ph.h(""), e);
        }
    }

    /**
     * Removes by the converted key and returns the stored value still encoded, or null if nothing
     * was stored.
     */
    public final synchronized Object remove(final Object key) {
        try {
            final String stringKey = (String) key;
            final String encodedKey = encodeKey(stringKey);
            return super.remove(encodedKey);
        } catch (UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException e) {
            throw new IllegalStateException(o.i(""), e);
        }
    }

    /**
     * The stored string goes through decodeBase64 with the shared decoder, then decryptBytes with
     * decryptor. new String with a charset name throws UnsupportedEncodingException for an unknown
     * name, which is why that exception is declared.
     */
    private synchronized String decodeValue(final String valueToDecrypt)
            throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        final byte[] bytes = (byte[]) decodeBase64(decoder, valueToDecrypt);
        final byte[] decryptedValue = (byte[]) decryptBytes(decryptor, bytes);
        return new String(decryptedValue, o.i(""));
    }

    /**
     * The reverse path of decodeValue: string to bytes, bytes through encryptor, and the result to
     * Base64 text. Despite the name, setProperty also uses it for values.
     */
    private synchronized String encodeKey(final String keyToEncrypt)
            throws IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        final byte[] bytes = (byte[]) getBytes(keyToEncrypt, o.i(""));
        final byte[] encodedKey = (byte[]) encryptBytes(encryptor, bytes);
        return encodeToString(encoder, encodedKey);
    }

    private static Object Wl(Object lookup, Object seedSource, Object type, Object encoded) {
        MethodHandle handle;
        try {
            // Four mixing words that start at zero. Together with seed they fully determine the
            // values XORed over encoded.
            int state0 = 0;
            int state1 = 0;
            int state2 = 0;
            int state3 = 0;
            int[] seed = new int[4];

            // The char[] cast is tried first, and a ClassCastException means a String, which is
            // converted instead.
            char[] seedChars;
            try {
                seedChars = (char[]) seedSource;
            } catch (ClassCastException ex) {
                seedChars = ((String) seedSource).toCharArray();
            }

            // Chars 0 to 7 are packed into four ints, two chars each, with the odd-indexed char in
            // the upper 16 bits. A seedSource shorter than eight chars throws an index exception,
            // which becomes a BootstrapMethodError.
            seed[0] = (int)seedChars[1] << 16 | (int)seedChars[0];
            seed[1] = (int)seedChars[3] << 16 | (int)seedChars[2];
            seed[2] = (int)seedChars[5] << 16 | (int)seedChars[4];
            seed[3] = (int)seedChars[7] << 16 | (int)seedChars[6];

            char[] chars;
            try {
                // A char[] argument is rewritten in place, so the caller's array changes. A String
                // is copied first.
                chars = (char[]) encoded;
            } catch (ClassCastException ex) {
                chars = ((String) encoded).toCharArray();
            }

            int length = chars.length;

            // Descrambles the call-site data: kind, owner class, method name and descriptor
            for(int index = 0; index < length; ++index) {
                // The four words advance through 48 rounds before chars 0, 8, 16 and so on, and
                // chars within a group of eight reuse those values.
                if(index % 8 == 0) {
                    for(int round = 0; round <= 47; ++round) {
                        // Each step adds the partner word, a shift-and-xor of it, and seed[round %
                        // 4] + round. Int overflow wraps, as Java int arithmetic does.
                        state1 += state0 + (state0 << 6 ^ state0 >> 8) + (seed[round % 4] + round);
                        state0 += state1 + (state1 << 6 ^ state1 >> 8) + (seed[round % 4] + round);
                        state3 += state2 + (state2 << 6 ^ state2 >> 8) + (seed[round % 4] + round);
                        state2 += state3 + (state3 << 6 ^ state3 >> 8) + (seed[round % 4] + round);
                    }
                }

                // The shift binds tighter than ^, so slots 0, 2, 4 and 6 XOR with the upper 16
                // bits of state0 or state2. Slots 1, 3, 5 and 7 use the low 16 bits of state1 or
                // state3 left after the char cast.
                switch(index % 8) {
                    case 0:
                        chars[index] = (char)(chars[index] ^ state0 >> 16);
                        break;
                    case 1:
                        chars[index] = (char)(chars[index] ^ state1);
                        break;
                    case 2:
                        chars[index] = (char)(chars[index] ^ state2 >> 16);
                        break;
                    case 3:
                        chars[index] = (char)(chars[index] ^ state3);
                        break;
                    case 4:
                        chars[index] = (char)(chars[index] ^ state0 >> 16);
                        break;
                    case 5:
                        chars[index] = (char)(chars[index] ^ state1);
                        break;
                    case 6:
                        chars[index] = (char)(chars[index] ^ state2 >> 16);
                        break;
                    case 7:
                        chars[index] = (char)(chars[index] ^ state3);
                }
            }

            // Both lengths are stored as chars. Example: classLength 10 and methodLength 4 put the
            // member name at 13..16 and the descriptor from 17 on.
            int classLength = chars[1];
            int methodLength = chars[classLength + 2];

            // Class.forName loads with this class's loader and initialises the owner class.
            Class owner = Class.forName(new String(chars, 2, classLength));

            MethodHandle found;
            // The value 184 selects a static lookup, and any other value selects a virtual one
            // that takes the receiver first.
            switch(chars[0]) {
                case 184:
                    // The descriptor is parsed with this class's loader, so every type it names
                    // must be visible to that loader.
                    found = ((MethodHandles.Lookup)lookup).findStatic(owner, new String(chars, classLength + 3, methodLength), MethodType.fromMethodDescriptorString(new String(chars, classLength + methodLength + 3, chars.length - (classLength + methodLength + 3)), a.class.getClassLoader()));
                    break;
                default:
                    found = ((MethodHandles.Lookup)lookup).findVirtual(owner, new String(chars, classLength + 3, methodLength), MethodType.fromMethodDescriptorString(new String(chars, classLength + methodLength + 3, chars.length - (classLength + methodLength + 3)), a.class.getClassLoader()));
            }

            // asType fits the handle to the expected site type. A failure here or above becomes a
            // BootstrapMethodError with no cause, so the detail is lost.
            handle = found.asType((MethodType)type);
        } catch (Exception ex) {
            throw new BootstrapMethodError();
        }

        // A constant site: its target never changes after this first link.
        return new ConstantCallSite(handle);
    }

    /**
     * Cell 0. It links on first use, caches the call site or the LinkageError, and calls the
     * ()Base64.Encoder target. The static field initialiser calls it before any instance exists.
     */
    private static Base64.Encoder encoder() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(0)) == null) {
            try {
                linkage = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", encoderType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(0, (Object)null, error);
            }
        }

        try {
            return (Base64.Encoder)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches a handle to a static method of this class with Wl's (Object, Object, Object,
     * Object)Object shape. Every other cell links through it, so a failure here is cached and
     * rethrown for all of them.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(1)) == null) {
            try {
                linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(a.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Linkage.failure turns reflective exceptions into LinkageErrors, so they can be
                // cached and rethrown as Errors.
                linkage = Linkage.keep(1, (Object)null, Linkage.failure(error));
            } catch (LinkageError error) {
                linkage = Linkage.keep(1, (Object)null, error);
            }
        }

        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapType() {
        MethodType type = MethodType.methodType(Object.class, new Class[]{Object.class, Object.class, Object.class, Object.class});
        return type;
    }

    private static MethodType encoderType() {
        MethodType type = MethodType.methodType(Base64.Encoder.class, new Class[0]);
        return type;
    }

    /**
     * Cell 2, with a ()Base64.Decoder type. It also runs from the static initialiser, after
     * encoder(), in field order.
     */
    private static Base64.Decoder decoder() {
        Linkage linkage;
        if((linkage = Linkage.cells.get(2)) == null) {
            try {
                linkage = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", decoderType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(2, (Object)null, error);
            }
        }

        try {
            return (Base64.Decoder)((CallSite)linkage.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType decoderType() {
        MethodType type = MethodType.methodType(Base64.Decoder.class, new Class[0]);
        return type;
    }

    /**
     * Cell 3. The constructor passes the factory first and the DESKeySpec second.
     */
    private static SecretKey secretKey(Object p0, Object p1) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(3)) == null) {
            try {
                linkage = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", secretKeyType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(3, (Object)null, error);
            }
        }

        try {
            return (SecretKey)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType secretKeyType() {
        MethodType type = MethodType.methodType(SecretKey.class, new Class[]{Object.class, Object.class});
        return type;
    }

    /**
     * Cell 4. Its result is the factory that the constructor passes to secretKey.
     */
    private static SecretKeyFactory keyFactory(Object p0) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(4)) == null) {
            try {
                linkage = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", keyFactoryType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(4, (Object)null, error);
            }
        }

        try {
            return (SecretKeyFactory)((CallSite)linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType keyFactoryType() {
        MethodType type = MethodType.methodType(SecretKeyFactory.class, new Class[]{Object.class});
        return type;
    }

    /**
     * Cells 5 and 6 share cipherType but link separately, one per cipher.
     */
    private static Cipher createEncryptCipher(Object p0) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(5)) == null) {
            try {
                linkage = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", cipherType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(5, (Object)null, error);
            }
        }

        try {
            return (Cipher)((CallSite)linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType cipherType() {
        MethodType type = MethodType.methodType(Cipher.class, new Class[]{Object.class});
        return type;
    }

    /**
     * Cell 6, which supplies the decrypting cipher.
     */
    private static Cipher createDecryptCipher(Object p0) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(6)) == null) {
            try {
                linkage = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", cipherType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(6, (Object)null, error);
            }
        }

        try {
            return (Cipher)((CallSite)linkage.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7. initType keeps the mode parameter as a primitive int, so invokeExact passes
     * Cipher.ENCRYPT_MODE without boxing.
     */
    private static void initEncryptCipher(Object p0, int p1, Object p2) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(7)) == null) {
            try {
                linkage = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", initType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(7, (Object)null, error);
            }
        }

        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType initType() {
        MethodType type = MethodType.methodType(Void.TYPE, new Class[]{Object.class, Integer.TYPE, Object.class});
        return type;
    }

    /**
     * Cell 8 has the same type as cell 7 and is called with Cipher.DECRYPT_MODE.
     */
    private static void initDecryptCipher(Object p0, int p1, Object p2) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(8)) == null) {
            try {
                linkage = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", initType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(8, (Object)null, error);
            }
        }

        try {
            ((CallSite)linkage.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9. decodeValue passes the shared decoder and the stored string, then casts the Object
     * result to byte[].
     */
    private static Object decodeBase64(Object p0, Object p1) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(9)) == null) {
            try {
                linkage = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectsType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(9, (Object)null, error);
            }
        }

        try {
            return (Object)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectsType() {
        MethodType type = MethodType.methodType(Object.class, new Class[]{Object.class, Object.class});
        return type;
    }

    /**
     * Cell 10 declares byte[] as its second parameter, so invokeExact passes the array typed as
     * byte[], not as Object.
     */
    private static Object decryptBytes(Object p0, byte[] p1) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(10)) == null) {
            try {
                linkage = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectBytesType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(10, (Object)null, error);
            }
        }

        try {
            return (Object)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectBytesType() {
        MethodType type = MethodType.methodType(Object.class, new Class[]{Object.class, byte[].class});
        return type;
    }

    /**
     * Cell 11 shares objectsType with cell 9. encodeKey passes the plain string and a charset
     * name.
     */
    private static Object getBytes(Object p0, Object p1) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(11)) == null) {
            try {
                linkage = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectsType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(11, (Object)null, error);
            }
        }

        try {
            return (Object)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12. encodeKey passes encryptor and the bytes from cell 11.
     */
    private static Object encryptBytes(Object p0, byte[] p1) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(12)) == null) {
            try {
                linkage = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", objectBytesType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(12, (Object)null, error);
            }
        }

        try {
            return (Object)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13, the last of the fourteen slots. Its String result is what gets stored as a key or
     * value.
     */
    private static String encodeToString(Object p0, byte[] p1) {
        Linkage linkage;
        if((linkage = Linkage.cells.get(13)) == null) {
            try {
                linkage = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", bytesToStringType(), ""), null);
            } catch (LinkageError error) {
                linkage = Linkage.keep(13, (Object)null, error);
            }
        }

        try {
            return (String)((CallSite)linkage.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType bytesToStringType() {
        MethodType type = MethodType.methodType(String.class, new Class[]{Object.class, byte[].class});
        return type;
    }

    private static final class Linkage {
        /**
         * Fourteen slots, one for each cell index from 0 to 13. Each slot is filled at most once.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(14);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first stored linkage. A losing thread's result is dropped
         * and the winner's is returned, so concurrent first calls agree.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return (Linkage) cells.get(cell);
        }

        /**
         * A cached error is rethrown on every call, so that cell is never linked again.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Accepts only a CallSite whose target type equals arguments[2] exactly, as the helpers'
         * invokeExact requires. Errors pass through, and other throwables become
         * BootstrapMethodError with the cause kept.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object value = bootstrap.invokeWithArguments(arguments);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) value).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return value;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first. It then casts the
         * bootstrap's result to the Class in arguments[2] through an identity handle.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise the three named reflective
         * exceptions map to their matching Errors and anything else to
         * IncompatibleClassChangeError, with the cause attached.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError)e.getCause();
            } else {
                Object error = new IncompatibleClassChangeError(e.getMessage());
                if (e instanceof IllegalAccessException) {
                    error = new IllegalAccessError(e.getMessage());
                }

                if (e instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(e.getMessage());
                }

                if (e instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(e.getMessage());
                }

                ((LinkageError)error).initCause(e.getCause() == null ? e : e.getCause());
                return (LinkageError)error;
            }
        }

        /**
         * The unchecked cast lets a checked throwable escape without a throws clause. The return
         * type exists only so that callers can write throw pass(e).
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }
}
