/*
 * Builds an on-disk working tree under a caller-given directory. a() requires a(File) first. It
 * copies each class-path resource named in entries into each of the four fileNames subdirectories
 * of a base folder, and on Linux may add a link per copied file. It then chooses a script name by
 * platform, records its path in resultPath, may append that path to a static String[] field of
 * ClassLoader, and may write a file formatted from a template with target and enabled. The static
 * flags enabled, useBootPath and sessionName are shared by all instances. Each library call goes
 * through a callN helper that links once through bootstrap and caches the call site in
 * Linkage.cells.
 */
package es.zensavia.transport.a;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import kpf.svg.Handler;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class d {

    private static final Logger LOG = LoggerFactory.getLogger(d.class);

    /**
     * Raw list of resource names; a() casts each element to String, so any other element type
     * fails with ClassCastException. Each name is looked up once per subdirectory in fileNames, so
     * four directories and two entries mean up to eight copies.
     */
    private final List entries = new ArrayList<>();
    /**
     * Four subdirectory names under the base folder; a() creates or reuses one directory per name,
     * in array order, and copies every entry into each.
     */
    private String[] fileNames = {
        a$e.V(""),
        a$e.V(""),
        a$e.V(""),
        a$e.V("")
    };
    /**
     * Root of the tree; null until a(File) is called, and a() refuses to run while it is null. b()
     * also resolves against it.
     */
    private File outputDir = null;
    /**
     * Result of call1 at construction; may be null, which a() handles when choosing the script
     * name.
     */
    private final String platform;
    /**
     * Static, so shared by all instances; a() passes it, as a Boolean from call39, as the second
     * template argument.
     */
    private static boolean enabled = true;
    /**
     * Static switch, starting true, that lets a() pass resultPath to appendBootPath.
     */
    private static boolean useBootPath = true;
    /**
     * Static name used as the child of the script path when building target; the constructor
     * replaces it whenever b.useJni is set, which changes it for every instance.
     */
    private static String sessionName = a$e.V("");
    /**
     * Value for the first template argument. a(String) sets it, but a() overwrites it from the
     * script path unless b.b_2 is true.
     */
    private String target;
    /**
     * Path of the chosen script file, set on each a() run from scriptFile via call26.
     */
    private String resultPath;
    /**
     * Field initializers run before the constructor body, so label is computed once per instance
     * through call0 before platform is set; a() logs it and tests it to decide whether to write
     * the template file.
     */
    private final String label = call0(a$e.V(""), a$e.V(""));
    /**
     * Snapshot of SystemUtils.IS_OS_LINUX used by the copy loop; the later script-name and target
     * steps read SystemUtils.IS_OS_LINUX directly, which gives the same value.
     */
    private final boolean isLinux;

    /**
     * Logs platform and OS facts once; call2 and call3 turn the two OS booleans into Boolean
     * objects for the logger.
     */
    public d() {
        // A null platform is handled in a() the same way as a call22 match when the script name is
        // chosen.
        this.platform = call1(a$e.V(""));
        LOG.debug(a$e.V(""), platform);
        LOG.debug(a$e.V(""), SystemUtils.OS_NAME);
        LOG.debug(a$e.V(""), call2(SystemUtils.IS_OS_WINDOWS));
        LOG.debug(a$e.V(""), call3(SystemUtils.IS_OS_LINUX));
        isLinux = SystemUtils.IS_OS_LINUX;
        // sessionName is static, so when b.useJni is set this overwrites it for every existing and
        // later instance.
        if (b.useJni) {
            sessionName = a$e.V("");
        }
    }

    /**
     * Runs the whole set-up in one pass and can run again: resources are copied over existing
     * files, and appendBootPath skips a path that call49 matches. IOException and
     * ReflectiveOperationException are logged and wrapped in IllegalStateException; any other
     * throwable, checked or not, escapes unchanged through rethrow.
     */
    public final void a() {
        try {
            // a(File) must be called first; without an output directory there is nowhere to build
            // the tree.
            if (outputDir == null) {
                throw new IllegalStateException(a$e.V(""));
            }
            try {
                File baseDir;
                // baseDir is a fixed child of outputDir; call4 runs on it before any subdirectory
                // is handled, and its boolean result is discarded.
                call4(baseDir = new File(outputDir, a$e.V("")));
                // Outer loop over subdirectories, inner loop over entries: every entry is looked
                // up once per subdirectory.
                for (String fileName : fileNames) {
                    File destDir;
                    // call6 runs on destDir only when call5 returns false for it; when call5
                    // returns true the directory is reused.
                    if (!call5(destDir = new File(baseDir, fileName))) call6(destDir);
                    // This log sits inside the directory loop, so on Linux it appears once per
                    // subdirectory, four times per run.
                    if (isLinux) {
                        LOG.info(a$e.V(""));
                    }
                    for (Object o : entries) {
                        String entry = (String) o;
                        // The nested helpers run innermost first: call10 receives the prefix
                        // builder and fileName, call9 that result and a separator, call8 that
                        // result and entry, and call7 yields the String path passed to
                        // findResource.
                        String path = call7(call8(call9(call10(new StringBuilder(a$e.V("")), fileName),
                                a$e.V("")), entry));
                        URL url;
                        // A resource absent from the class path is logged and skipped, not treated
                        // as an error, so a subdirectory may end up with only some entries.
                        if ((url = findResource(d.class, path)) == null) {
                            LOG.debug(a$e.V(""), path);
                            continue;
                        }
                        // The copy keeps the entry's own name inside destDir.
                        File file = new File(destDir, entry);
                        LOG.debug(a$e.V(""), entry, destDir);
                        // commons-io creates missing parent directories and overwrites an existing
                        // file here, so reruns replace earlier copies; an IOException ends the
                        // whole run through the handler below.
                        FileUtils.copyURLToFile(url, file);
                        // Short-circuit order matters: off Linux neither call11 nor call12 runs,
                        // and call12 is only reached when call11 returns true for the copied file.
                        if (isLinux && call11(file) && call12(entry, a$e.V(""))) {
                            Path filePath = call13(file);
                            // Link name is the part of entry before the first occurrence of a
                            // separator, plus a suffix, built through call16, call15 and call14.
                            // StringUtils.substringBefore returns the whole entry when the
                            // separator is absent, so with separator "." the entry "x.y.z" gives
                            // base "x" while "xyz" stays "xyz".
                            String softLinkName = call14(call15(call16(new StringBuilder(), StringUtils.substringBefore(entry, a$e.V(""))), a$e.V("")));
                            // The link is placed in the same directory as the copied file.
                            Path softLinkToBePlaced = call17(new File(destDir, softLinkName));
                            LOG.debug(call18(call19(new StringBuilder(a$e.V("")), softLinkToBePlaced)));
                            // call20 acts on the link path first, and its boolean is discarded;
                            // only then does call21 receive the link path, the copied file's path
                            // and an empty FileAttribute array.
                            call20(softLinkToBePlaced);
                            call21(softLinkToBePlaced, filePath, new FileAttribute[0]);
                        }
                    }
                }
                // Script choice: a non-null platform for which call22 returns false picks the
                // first name; a null platform or a call22 match picks the second.
                LOG.debug(a$e.V(""), platform);
                String script;
                if (platform != null && !call22(platform, a$e.V(""))) {
                    script = a$e.V("");
                } else {
                    script = a$e.V("");
                }
                /* On Linux a suffix is appended to the script name. */
                if (SystemUtils.IS_OS_LINUX) {
                    // The suffix is added after the choice, so either candidate name receives it.
                    script = call23(call24(call25(new StringBuilder(), script), a$e.V("")));
                }
                // The script is resolved inside baseDir, the same folder that holds the copied
                // subdirectories.
                File scriptFile = new File(baseDir, script);
                // resultPath is refreshed on every run and is the value appendBootPath receives.
                resultPath = call26(scriptFile);
                LOG.debug(a$e.V(""), resultPath);
                // With useBootPath false the path is only recorded and logged.
                if (useBootPath) {
                    appendBootPath(resultPath);
                }
                // f is the file the template text is written to; call30 tests it when deciding
                // whether to write.
                File f = new File(baseDir, a$e.V(""));
                LOG.debug(call27(call28(new StringBuilder(a$e.V("")), label)));
                // Writing happens when call29 returns true, or when call30(f) is false and call31
                // is true; otherwise only call32 may lead to a log line. For example, call29
                // false, call30 false and call31 true reach the else branch and write f.
                if (!call29(a$e.V(""), label) && (call30(f) || !call31(a$e.V(""), label))) {
                    if (call32(a$e.V(""), label)) {
                        LOG.debug(a$e.V(""));
                    }
                } else {
                    String template = a$e.V("");
                    // When b.b_2 is true, target keeps whatever a(String) stored, possibly null;
                    // StringUtils.replaceChars returns null for null input, so a null target stays
                    // null through the slash step.
                    if (!b.b_2) {
                        // target is derived from a child of scriptFile named by the static
                        // sessionName.
                        target = call33(new File(scriptFile, sessionName));
                    }
                    // On Linux this second assignment replaces the value set just above.
                    if (SystemUtils.IS_OS_LINUX && !b.b_2) {
                        target = call34(new File(scriptFile, a$e.V("")));
                    }
                    // Backslashes become forward slashes, so C:\a\b turns into C:/a/b before
                    // formatting.
                    target = StringUtils.replaceChars(target, '\\', '/');
                    // commons-lang reports Java 1.8.0 as 180, so on that version the target is
                    // wrapped with a prefix and a suffix through call37, call36 and call35.
                    if (SystemUtils.JAVA_VERSION_INT >= 180) {
                        target = call35(call36(call37(new StringBuilder(a$e.V("")), target), a$e.V("")));
                    }
                    // call38 fills the template with two positional arguments in this order:
                    // target first, then enabled as a Boolean from call39.
                    String content = call38(template, new Object[]{target, call39(enabled)});
                    LOG.debug(a$e.V(""), call40(scriptFile));
                    // FileWriter truncates an existing f and writes in the platform default
                    // charset; call41's result is cast to byte[], and IOUtils.write decodes those
                    // bytes with the given charset name before they reach the writer.
                    FileWriter writer = new FileWriter(f);
                    // primary keeps the write failure so that a later error from handling writer
                    // is attached to it rather than replacing it.
                    Throwable primary = null;
                    try {
                        try {
                            IOUtils.write((byte[]) call41(content, a$e.V("")), writer, a$e.V(""));
                        } catch (Throwable writeError) {
                            Throwable rethrown = writeError;
                            primary = writeError;
                            throw rethrown;
                        }
                    } catch (Throwable failure) {
                        // After a write failure call42 runs on writer, and any throwable from it
                        // is passed with primary to call43; the write failure is then rethrown,
                        // not the later error.
                        if (primary != null) {
                            try {
                                call42(writer);
                            } catch (Throwable closeError) {
                                call43(primary, closeError);
                            }
                        } else {
                            call44(writer);
                        }
                        throw failure;
                    }
                    // Success path: writer goes to call45 after the text is written, so each path
                    // hands writer to exactly one of call42, call44 or call45.
                    call45(writer);
                }
            } catch (IOException | ReflectiveOperationException ex) {
                // The cause is kept inside the IllegalStateException so callers see the original
                // failure.
                LOG.error(a$e.V(""), ex);
                throw new IllegalStateException(ex);
            }
        } catch (Throwable thrown) {
            // Anything else, including checked exceptions from the callN helpers, is rethrown
            // unchanged without being declared.
            throw rethrow(thrown);
        }
    }

    /**
     * Appends scriptPath to a static String[] field of ClassLoader unless call49 matches an
     * existing entry. call47 yields a Field from ClassLoader.class and a name, call46 receives
     * that field with true, call48 reads its value with a null receiver, and call51 receives the
     * field, null and the new array.
     */
    private static void appendBootPath(String scriptPath) {
        Field sp;
        call46(sp = call47(ClassLoader.class, a$e.V("")), true);
        String[] paths = (String[]) call48(sp, null);
        // The early return keeps the array from growing when call49 matches the path, so repeated
        // a() runs add it only once.
        for (String entry : paths) {
            if (call49(entry, scriptPath)) {
                return;
            }
        }
        // call50 receives the array and its length plus one; with three entries the result has
        // room at index 3, which receives scriptPath.
        paths = (String[]) call50(paths, paths.length + 1);
        paths[paths.length - 1] = scriptPath;
        call51(sp, null, paths);
    }

    /**
     * Must run before a(); a() throws IllegalStateException while no directory is set.
     */
    public final void a(File path) {
        outputDir = path;
    }

    /**
     * The value only survives a() when b.b_2 is true; otherwise a() replaces it.
     */
    public final void a(String endPoint) {
        this.target = endPoint;
    }

    /**
     * Resolves two fixed names below outputDir without touching the disk; with outputDir still
     * null, java.io.File treats the null parent as absent, so the path is relative to the working
     * directory.
     */
    public final File b() {
        File file = new File(outputDir, c$c.Z(""));
        return new File(file, c$c.Z(""));
    }


    /**
     * Runs init first on every lookup, then asks call52 with clazz and file for a URL. A missing
     * resource gives null; a found one is rebuilt from a fixed prefix plus call56's string for it
     * and bound to a new kpf.svg.Handler. Any throwable escapes unchanged through rethrow.
     */
    static URL findResource(Class<?> clazz, String file) {
        try {
            init();
            URL url = call52(clazz, file);
            if (url == null) {
                return null;
            }
            // With a null context URL the spec must be absolute, and the handler passed here
            // serves every stream opened from the returned URL.
            return new URL(null, call53(call54(call55(new StringBuilder(), a$e.V("")), call56(url))), new Handler());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }


    /**
     * Three cases keyed by one name: when call57 returns null, call58 stores a value; when call59
     * returns false for the current value, call61 stores the current value from call66 joined
     * through call65, call64, call63 and call62 with a separator and the value; otherwise nothing
     * changes. findResource calls this on each lookup, so the call59 test is what keeps the value
     * from being extended again.
     */
    private static void init() {
        if (call57(c$c.Z("")) == null) {
            call58(c$c.Z(""), c$c.Z(""));
        } else if (!call59(call60(c$c.Z("")), c$c.Z(""))) {
            call61(c$c.Z(""), call62(call63(call64(call65(new StringBuilder(), call66(c$c.Z(""))), c$c.Z("")), c$c.Z(""))));
        }
    }

    /**
     * Links a call site: decodes the owner class, method name and descriptor from the
     * encoded characters and binds the resolved method as a constant call site.
     */
    private static Object bootstrap(Object lookup, Object name, Object type, Object encoded) {
        MethodHandle handle;
        try {
            // The four state words start at zero on every call, so the same name and data always
            // give the same output.
            int s0 = 0;
            int s1 = 0;
            int s2 = 0;
            int s3 = 0;
            // The key packs the first eight characters of name into four ints, odd index in the
            // high half: characters 0x0041 and 0x0042 at positions 0 and 1 give key[0] =
            // 0x00420041. A name shorter than eight characters raises an exception that ends as
            // BootstrapMethodError.
            int[] key = new int[4];
            char[] keyChars;
            try {
                // name may be a char[] or a String; the failed cast is caught and the String form
                // used instead.
                keyChars = (char[]) name;
            } catch (Exception e) {
                keyChars = ((String) name).toCharArray();
            }
            key[0] = keyChars[1] << 16 | keyChars[0];
            key[1] = keyChars[3] << 16 | keyChars[2];
            key[2] = keyChars[5] << 16 | keyChars[4];
            key[3] = keyChars[7] << 16 | keyChars[6];
            char[] data;
            try {
                // A char[] passed as encoded is changed in place by the loop below; a String is
                // copied by toCharArray first.
                data = (char[]) encoded;
            } catch (Exception e) {
                data = ((String) encoded).toCharArray();
            }
            int length = data.length;
            // Every eighth character, starting at index 0, 48 mixing rounds advance the four state
            // words; the state carries over from block to block instead of being reset.
            for (int i = 0; i < length; i++) {
                if (i % 8 == 0) {
                    for (int round = 0; round <= 47; round++) {
                        // Each round adds to one word a shifted mix of its partner plus the key
                        // word for round mod 4 and the round number; Java int arithmetic wraps
                        // silently, so the sums stay 32-bit.
                        s1 += s0 + (s0 << 6 ^ s0 >> 8) + (key[round % 4] + round);
                        s0 += s1 + (s1 << 6 ^ s1 >> 8) + (key[round % 4] + round);
                        s3 += s2 + (s2 << 6 ^ s2 >> 8) + (key[round % 4] + round);
                        s2 += s3 + (s3 << 6 ^ s3 >> 8) + (key[round % 4] + round);
                    }
                }
                // Within each block of eight, positions 0 and 4 use the top half of s0, 1 and 5
                // the low half of s1, 2 and 6 the top half of s2, and 3 and 7 the low half of s3;
                // the char cast keeps only 16 bits after the XOR.
                switch (i % 8) {
                    case 0:
                        data[i] = (char) (s0 >> 16 ^ data[i]);
                        break;
                    case 1:
                        data[i] = (char) (s1 ^ data[i]);
                        break;
                    case 2:
                        data[i] = (char) (s2 >> 16 ^ data[i]);
                        break;
                    case 3:
                        data[i] = (char) (s3 ^ data[i]);
                        break;
                    case 4:
                        data[i] = (char) (s0 >> 16 ^ data[i]);
                        break;
                    case 5:
                        data[i] = (char) (s1 ^ data[i]);
                        break;
                    case 6:
                        data[i] = (char) (s2 >> 16 ^ data[i]);
                        break;
                    case 7:
                        data[i] = (char) (s3 ^ data[i]);
                        break;
                    default:
                        break;
                }
            }
            // Layout after decoding: data[0] is the invoke kind, data[1] the owner-name length n,
            // the owner name fills indexes 2 to n+1, data[n+2] is the method-name length m, the
            // name fills n+3 to n+m+2 and the descriptor runs from n+m+3 to the end. With n = 5
            // and m = 3, the name starts at index 8 and the descriptor at index 11.
            Class<?> owner = Class.forName(new String(data, 2, data[1]));
            MethodHandle resolved;
            // kind 0xB8 (invokestatic) links a static method, any other kind a virtual one
            switch (data[0]) {
                case '\u00b8':
                    // The descriptor is parsed with d's class loader, so every type it names must
                    // be visible from there.
                    resolved = ((MethodHandles.Lookup) lookup)
                            .findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                            data.length - (data[1] + data[data[1] + 2] + 3)), d.class.getClassLoader()));
                    break;
                default:
                    // Any kind other than 0xB8 is looked up as a virtual method, whose handle
                    // takes the receiver as an extra first parameter.
                    resolved = ((MethodHandles.Lookup) lookup)
                            .findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                            data.length - (data[1] + data[data[1] + 2] + 3)), d.class.getClassLoader()));
                    break;
            }
            // asType adapts the resolved handle to the call-site type, for example boxing a
            // boolean return into Boolean, and fails when no such conversion exists.
            handle = resolved.asType((MethodType) type);
        } catch (Exception e) {
            // Every failure, from a short name to an unknown class, is reported as a
            // BootstrapMethodError with no cause attached.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite's target never changes, so each site is linked once and Linkage.cells
        // can cache it.
        return new ConstantCallSite(handle);
    }

    /** Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T { throw (T) thrown; }

    /*
     * Each callN links its call site once through the bootstrap method and caches it
     * (or the linkage error) in Linkage.cells.
     */
    private static String call0(Object arg0, Object arg1) {
        // call0 uses slot 0 and bootstrapHandle slot 1, so from call1 on each callN uses slot N+1;
        // call66 takes slot 67, the last of the 68 slots.
        Linkage found = Linkage.cells.get(0);
        // Concurrent first calls may each link, but Linkage.keep stores only the first result and
        // every caller uses that stored one.
        if (found == null) {
            try {
                // create receives the bootstrap handle followed by the lookup, name, call-site
                // type and encoded data, which bootstrap takes as its four parameters in that
                // order.
                found = Linkage.keep(0, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "",
                        methodType1(), ""), null);
            } catch (LinkageError er) {
                // A linkage failure is cached too, so every later call rethrows the same error
                // without retrying.
                found = Linkage.keep(0, null, er);
            }
        }
        try {
            // invokeExact needs the exact type (Object, Object)String from methodType1; changing
            // an argument type or the cast would throw WrongMethodTypeException.
            return (java.lang.String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            // pass rethrows the target's throwable as is, so checked exceptions reach the caller
            // undeclared.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves bootstrap once, with methodType0 as its exact type, and keeps it in slot 1 for
     * every callN. Reflective failures are mapped to a matching LinkageError by Linkage.failure,
     * and either outcome is cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage found = Linkage.cells.get(1);
        if (found == null) {
            try {
                found = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(d.class,
                                "", methodType0()),
                        null);
            } catch (ReflectiveOperationException error) {
                found = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                found = Linkage.keep(1, null, error);
            }
        }
        // Throws the cached LinkageError when resolution failed, here and on every later call.
        return (MethodHandle) found.get();
    }

    /**
     * Four Objects in, Object out: the shape of bootstrap's parameter list, which findStatic must
     * match exactly.
     */
    private static MethodType methodType0() {
        Class<?>[] types = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, types);
    }

    /**
     * Call-site type for call0, call58 and call61; Linkage.create rejects a call site whose target
     * type differs from this.
     */
    private static MethodType methodType1() {
        Class<?>[] types = {Object.class, Object.class};
        return MethodType.methodType(String.class, types);
    }

    /**
     * Slot 2; yields the String stored in the platform field.
     */
    private static String call1(Object arg0) {
        Linkage found = Linkage.cells.get(2);
        if (found == null) {
            try {
                found = Linkage.keep(2, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType2(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(2, null, er);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Shared by every helper that takes one Object and returns String.
     */
    private static MethodType methodType2() {
        Class<?>[] types = {Object.class};
        return MethodType.methodType(String.class, types);
    }

    /**
     * Takes a primitive boolean and returns a Boolean, so the constructor's debug calls get an
     * object argument; slot 3.
     */
    private static Boolean call2(boolean arg0) {
        Linkage found = Linkage.cells.get(3);
        if (found == null) {
            try {
                found = Linkage.keep(3, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType3(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(3, null, er);
            }
        }
        try {
            return (java.lang.Boolean) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Boolean in primitive form, Boolean object out; used by call2, call3 and call39.
     */
    private static MethodType methodType3() {
        Class<?>[] types = {boolean.class};
        return MethodType.methodType(Boolean.class, types);
    }

    /**
     * Same type as call2 but its own slot 4, so the two sites link and cache independently.
     */
    private static Boolean call3(boolean arg0) {
        Linkage found = Linkage.cells.get(4);
        if (found == null) {
            try {
                found = Linkage.keep(4, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType3(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(4, null, er);
            }
        }
        try {
            return (java.lang.Boolean) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 5; a() discards the boolean this returns for baseDir.
     */
    private static boolean call4(Object arg0) {
        Linkage found = Linkage.cells.get(5);
        if (found == null) {
            try {
                found = Linkage.keep(5, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType4(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(5, null, er);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Object to boolean, shared by call4, call5, call6, call11, call20 and call30.
     */
    private static MethodType methodType4() {
        Class<?>[] types = {Object.class};
        return MethodType.methodType(boolean.class, types);
    }

    /**
     * Slot 6; its result decides whether call6 runs for a subdirectory.
     */
    private static boolean call5(Object arg0) {
        Linkage found = Linkage.cells.get(6);
        if (found == null) {
            try {
                found = Linkage.keep(6, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType4(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(6, null, er);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 7; reached only when call5 returned false for the same directory.
     */
    private static boolean call6(Object arg0) {
        Linkage found = Linkage.cells.get(7);
        if (found == null) {
            try {
                found = Linkage.keep(7, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType4(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(7, null, er);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 8; outermost step of the resource path chain, yielding the String handed to
     * findResource.
     */
    private static String call7(Object arg0) {
        Linkage found = Linkage.cells.get(8);
        if (found == null) {
            try {
                found = Linkage.keep(8, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType2(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(8, null, er);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 9; StringBuilder in and out lets the builder helpers nest inside one another.
     */
    private static StringBuilder call8(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(9);
        if (found == null) {
            try {
                found = Linkage.keep(9, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType5(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(9, null, er);
            }
        }
        try {
            return (java.lang.StringBuilder) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0,
                    arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Two Objects to StringBuilder; every builder step in a(), findResource and init shares this
     * type.
     */
    private static MethodType methodType5() {
        Class<?>[] types = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, types);
    }

    private static StringBuilder call9(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(10);
        if (found == null) {
            try {
                found = Linkage.keep(10, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType5(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(10, null, er);
            }
        }
        try {
            return (java.lang.StringBuilder) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0,
                    arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 11; innermost of the path chain, the first to see the prefix builder and fileName.
     */
    private static StringBuilder call10(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(11);
        if (found == null) {
            try {
                found = Linkage.keep(11, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType5(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(11, null, er);
            }
        }
        try {
            return (java.lang.StringBuilder) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0,
                    arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 12; first gate of the link step for one copied file.
     */
    private static boolean call11(Object arg0) {
        Linkage found = Linkage.cells.get(12);
        if (found == null) {
            try {
                found = Linkage.keep(12, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType4(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(12, null, er);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 13; second gate of the link step, tested with entry and a fixed string.
     */
    private static boolean call12(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(13);
        if (found == null) {
            try {
                found = Linkage.keep(13, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType6(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(13, null, er);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Two Objects to boolean; used by call12, call22, call29, call31, call32, call49 and call59.
     */
    private static MethodType methodType6() {
        Class<?>[] types = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, types);
    }

    /**
     * Slot 14; yields the copied file's Path, which call21 later receives.
     */
    private static Path call13(Object arg0) {
        Linkage found = Linkage.cells.get(14);
        if (found == null) {
            try {
                found = Linkage.keep(14, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType7(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(14, null, er);
            }
        }
        try {
            return (java.nio.file.Path) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType methodType7() {
        Class<?>[] types = {Object.class};
        return MethodType.methodType(Path.class, types);
    }

    /**
     * Slot 15; yields the link name as a String.
     */
    private static String call14(Object arg0) {
        Linkage found = Linkage.cells.get(15);
        if (found == null) {
            try {
                found = Linkage.keep(15, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType2(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(15, null, er);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder call15(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(16);
        if (found == null) {
            try {
                found = Linkage.keep(16, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType5(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(16, null, er);
            }
        }
        try {
            return (java.lang.StringBuilder) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0,
                    arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder call16(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(17);
        if (found == null) {
            try {
                found = Linkage.keep(17, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType5(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(17, null, er);
            }
        }
        try {
            return (java.lang.StringBuilder) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0,
                    arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 18; yields the Path where the link is placed.
     */
    private static Path call17(Object arg0) {
        Linkage found = Linkage.cells.get(18);
        if (found == null) {
            try {
                found = Linkage.keep(18, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType7(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(18, null, er);
            }
        }
        try {
            return (java.nio.file.Path) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 19; yields the String logged just before the link step.
     */
    private static String call18(Object arg0) {
        Linkage found = Linkage.cells.get(19);
        if (found == null) {
            try {
                found = Linkage.keep(19, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType2(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(19, null, er);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder call19(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(20);
        if (found == null) {
            try {
                found = Linkage.keep(20, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType5(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(20, null, er);
            }
        }
        try {
            return (java.lang.StringBuilder) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0,
                    arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 21; runs on the link path before call21, and its boolean is discarded.
     */
    private static boolean call20(Object arg0) {
        Linkage found = Linkage.cells.get(21);
        if (found == null) {
            try {
                found = Linkage.keep(21, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType4(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(21, null, er);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 22; the caller must pass a real FileAttribute[], even an empty one, to satisfy
     * invokeExact.
     */
    private static Path call21(Object arg0, Object arg1, FileAttribute[] arg2) {
        Linkage found = Linkage.cells.get(22);
        if (found == null) {
            try {
                found = Linkage.keep(22, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType8(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(22, null, er);
            }
        }
        try {
            return (java.nio.file.Path) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0,
                    arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Two Objects and a FileAttribute[] to Path; the array type must match exactly.
     */
    private static MethodType methodType8() {
        Class<?>[] types = {Object.class, Object.class, FileAttribute[].class};
        return MethodType.methodType(Path.class, types);
    }

    /**
     * Slot 23; receives platform and a fixed string, and true selects the second script name.
     */
    private static boolean call22(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(23);
        if (found == null) {
            try {
                found = Linkage.keep(23, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType6(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(23, null, er);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 24; yields the script name after the Linux suffix is added.
     */
    private static String call23(Object arg0) {
        Linkage found = Linkage.cells.get(24);
        if (found == null) {
            try {
                found = Linkage.keep(24, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType2(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(24, null, er);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder call24(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(25);
        if (found == null) {
            try {
                found = Linkage.keep(25, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType5(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(25, null, er);
            }
        }
        try {
            return (java.lang.StringBuilder) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0,
                    arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder call25(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(26);
        if (found == null) {
            try {
                found = Linkage.keep(26, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType5(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(26, null, er);
            }
        }
        try {
            return (java.lang.StringBuilder) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0,
                    arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 27; turns scriptFile into the String kept in resultPath.
     */
    private static String call26(Object arg0) {
        Linkage found = Linkage.cells.get(27);
        if (found == null) {
            try {
                found = Linkage.keep(27, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType2(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(27, null, er);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 28; yields the log line that shows label.
     */
    private static String call27(Object arg0) {
        Linkage found = Linkage.cells.get(28);
        if (found == null) {
            try {
                found = Linkage.keep(28, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType2(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(28, null, er);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder call28(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(29);
        if (found == null) {
            try {
                found = Linkage.keep(29, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType5(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(29, null, er);
            }
        }
        try {
            return (java.lang.StringBuilder) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0,
                    arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 30; first test on label, and true alone is enough to write the template file.
     */
    private static boolean call29(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(30);
        if (found == null) {
            try {
                found = Linkage.keep(30, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType6(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(30, null, er);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 31; tested on f, and false together with a true call31 leads to a write.
     */
    private static boolean call30(Object arg0) {
        Linkage found = Linkage.cells.get(31);
        if (found == null) {
            try {
                found = Linkage.keep(31, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType4(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(31, null, er);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 32; consulted only when call29 is false and call30 is false.
     */
    private static boolean call31(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(32);
        if (found == null) {
            try {
                found = Linkage.keep(32, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType6(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(32, null, er);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 33; decides only whether the skip branch logs.
     */
    private static boolean call32(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(33);
        if (found == null) {
            try {
                found = Linkage.keep(33, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType6(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(33, null, er);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 34; turns the sessionName child of scriptFile into target.
     */
    private static String call33(Object arg0) {
        Linkage found = Linkage.cells.get(34);
        if (found == null) {
            try {
                found = Linkage.keep(34, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType2(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(34, null, er);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 35; replaces target on Linux when b.b_2 is false.
     */
    private static String call34(Object arg0) {
        Linkage found = Linkage.cells.get(35);
        if (found == null) {
            try {
                found = Linkage.keep(35, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType2(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(35, null, er);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 36; yields the wrapped target on Java 1.8.0.
     */
    private static String call35(Object arg0) {
        Linkage found = Linkage.cells.get(36);
        if (found == null) {
            try {
                found = Linkage.keep(36, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType2(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(36, null, er);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder call36(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(37);
        if (found == null) {
            try {
                found = Linkage.keep(37, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType5(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(37, null, er);
            }
        }
        try {
            return (java.lang.StringBuilder) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0,
                    arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder call37(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(38);
        if (found == null) {
            try {
                found = Linkage.keep(38, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType5(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(38, null, er);
            }
        }
        try {
            return (java.lang.StringBuilder) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0,
                    arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 39; the template arguments arrive as one Object[] holding target and enabled in order.
     */
    private static String call38(Object arg0, Object[] arg1) {
        Linkage found = Linkage.cells.get(39);
        if (found == null) {
            try {
                found = Linkage.keep(39, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType9(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(39, null, er);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Object and Object[] to String; invokeExact passes the array as a single argument, not
     * spread.
     */
    private static MethodType methodType9() {
        Class<?>[] types = {Object.class, Object[].class};
        return MethodType.methodType(String.class, types);
    }

    /**
     * Slot 40; boxes enabled for the template.
     */
    private static Boolean call39(boolean arg0) {
        Linkage found = Linkage.cells.get(40);
        if (found == null) {
            try {
                found = Linkage.keep(40, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType3(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(40, null, er);
            }
        }
        try {
            return (java.lang.Boolean) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 41; yields the scriptFile string for the log before writing.
     */
    private static String call40(Object arg0) {
        Linkage found = Linkage.cells.get(41);
        if (found == null) {
            try {
                found = Linkage.keep(41, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType2(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(41, null, er);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 42; returns Object that a() casts to byte[], so a non-array result fails with
     * ClassCastException before anything is written.
     */
    private static Object call41(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(42);
        if (found == null) {
            try {
                found = Linkage.keep(42, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType10(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(42, null, er);
            }
        }
        try {
            return (java.lang.Object) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Two Objects to Object, shared by call41 and call48.
     */
    private static MethodType methodType10() {
        Class<?>[] types = {Object.class, Object.class};
        return MethodType.methodType(Object.class, types);
    }

    /**
     * Slot 43; reached only after a write failure.
     */
    private static void call42(Object arg0) {
        Linkage found = Linkage.cells.get(43);
        if (found == null) {
            try {
                found = Linkage.keep(43, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType11(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(43, null, er);
            }
        }
        try {
            ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * One Object, no result: used by call42, call44 and call45.
     */
    private static MethodType methodType11() {
        Class<?>[] types = {Object.class};
        return MethodType.methodType(void.class, types);
    }

    /**
     * Slot 44; receives the write failure and the later failure, in that order.
     */
    private static void call43(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(44);
        if (found == null) {
            try {
                found = Linkage.keep(44, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType12(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(44, null, er);
            }
        }
        try {
            ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Two Objects, no result; only call43 uses it.
     */
    private static MethodType methodType12() {
        Class<?>[] types = {Object.class, Object.class};
        return MethodType.methodType(void.class, types);
    }

    /**
     * Slot 45; the failure branch with no recorded primary.
     */
    private static void call44(Object arg0) {
        Linkage found = Linkage.cells.get(45);
        if (found == null) {
            try {
                found = Linkage.keep(45, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType11(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(45, null, er);
            }
        }
        try {
            ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 46; the success path after the text is written.
     */
    private static void call45(Object arg0) {
        Linkage found = Linkage.cells.get(46);
        if (found == null) {
            try {
                found = Linkage.keep(46, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType11(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(46, null, er);
            }
        }
        try {
            ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 47; receives the Field and true.
     */
    private static void call46(Object arg0, boolean arg1) {
        Linkage found = Linkage.cells.get(47);
        if (found == null) {
            try {
                found = Linkage.keep(47, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType13(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(47, null, er);
            }
        }
        try {
            ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Object and primitive boolean, no result; the boolean stays unboxed for invokeExact.
     */
    private static MethodType methodType13() {
        Class<?>[] types = {Object.class, boolean.class};
        return MethodType.methodType(void.class, types);
    }

    /**
     * Slot 48; yields the Field from ClassLoader.class and a name.
     */
    private static java.lang.reflect.Field call47(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(48);
        if (found == null) {
            try {
                found = Linkage.keep(48, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType14(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(48, null, er);
            }
        }
        try {
            return (java.lang.reflect.Field) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0,
                    arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType methodType14() {
        Class<?>[] types = {Object.class, Object.class};
        return MethodType.methodType(Field.class, types);
    }

    /**
     * Slot 49; reads the field with a null receiver, and appendBootPath casts the result to
     * String[].
     */
    private static Object call48(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(49);
        if (found == null) {
            try {
                found = Linkage.keep(49, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType10(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(49, null, er);
            }
        }
        try {
            return (java.lang.Object) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 50; the per-entry test in appendBootPath.
     */
    private static boolean call49(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(50);
        if (found == null) {
            try {
                found = Linkage.keep(50, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType6(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(50, null, er);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 51; takes the array and the new length as a primitive int.
     */
    private static Object call50(Object[] arg0, int arg1) {
        Linkage found = Linkage.cells.get(51);
        if (found == null) {
            try {
                found = Linkage.keep(51, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType15(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(51, null, er);
            }
        }
        try {
            return (java.lang.Object) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Object[] and int to Object; the caller casts the result back to String[].
     */
    private static MethodType methodType15() {
        Class<?>[] types = {Object[].class, int.class};
        return MethodType.methodType(Object.class, types);
    }

    /**
     * Slot 52; receives the field, a null receiver and the grown array.
     */
    private static void call51(Object arg0, Object arg1, Object arg2) {
        Linkage found = Linkage.cells.get(52);
        if (found == null) {
            try {
                found = Linkage.keep(52, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType16(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(52, null, er);
            }
        }
        try {
            ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0, arg1, arg2);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType methodType16() {
        Class<?>[] types = {Object.class, Object.class, Object.class};
        return MethodType.methodType(void.class, types);
    }

    /**
     * Slot 53; a null result makes findResource return null.
     */
    private static java.net.URL call52(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(53);
        if (found == null) {
            try {
                found = Linkage.keep(53, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType17(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(53, null, er);
            }
        }
        try {
            return (java.net.URL) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType methodType17() {
        Class<?>[] types = {Object.class, Object.class};
        return MethodType.methodType(URL.class, types);
    }

    /**
     * Slot 54; yields the spec string for the new URL.
     */
    private static String call53(Object arg0) {
        Linkage found = Linkage.cells.get(54);
        if (found == null) {
            try {
                found = Linkage.keep(54, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType2(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(54, null, er);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder call54(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(55);
        if (found == null) {
            try {
                found = Linkage.keep(55, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType5(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(55, null, er);
            }
        }
        try {
            return (java.lang.StringBuilder) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0,
                    arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder call55(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(56);
        if (found == null) {
            try {
                found = Linkage.keep(56, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType5(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(56, null, er);
            }
        }
        try {
            return (java.lang.StringBuilder) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0,
                    arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 57; gives the string form of the found URL, placed after the prefix.
     */
    private static String call56(Object arg0) {
        Linkage found = Linkage.cells.get(57);
        if (found == null) {
            try {
                found = Linkage.keep(57, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType2(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(57, null, er);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 58; a null result selects init's first case.
     */
    private static String call57(Object arg0) {
        Linkage found = Linkage.cells.get(58);
        if (found == null) {
            try {
                found = Linkage.keep(58, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType2(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(58, null, er);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 59; stores the initial value in init's first case, and its String return is discarded.
     */
    private static String call58(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(59);
        if (found == null) {
            try {
                found = Linkage.keep(59, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType1(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(59, null, er);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 60; false leads init to extend the current value.
     */
    private static boolean call59(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(60);
        if (found == null) {
            try {
                found = Linkage.keep(60, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType6(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(60, null, er);
            }
        }
        try {
            return (boolean) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 61; reads the current value for init's test.
     */
    private static String call60(Object arg0) {
        Linkage found = Linkage.cells.get(61);
        if (found == null) {
            try {
                found = Linkage.keep(61, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType2(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(61, null, er);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 62; stores the extended value, and its String return is discarded.
     */
    private static String call61(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(62);
        if (found == null) {
            try {
                found = Linkage.keep(62, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType1(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(62, null, er);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 63; turns the joined builder into the new value.
     */
    private static String call62(Object arg0) {
        Linkage found = Linkage.cells.get(63);
        if (found == null) {
            try {
                found = Linkage.keep(63, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType2(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(63, null, er);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder call63(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(64);
        if (found == null) {
            try {
                found = Linkage.keep(64, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType5(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(64, null, er);
            }
        }
        try {
            return (java.lang.StringBuilder) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0,
                    arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder call64(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(65);
        if (found == null) {
            try {
                found = Linkage.keep(65, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType5(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(65, null, er);
            }
        }
        try {
            return (java.lang.StringBuilder) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0,
                    arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static StringBuilder call65(Object arg0, Object arg1) {
        Linkage found = Linkage.cells.get(66);
        if (found == null) {
            try {
                found = Linkage.keep(66, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType5(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(66, null, er);
            }
        }
        try {
            return (java.lang.StringBuilder) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0,
                    arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Slot 67, the last of the 68; reads the current value again as the start of the joined
     * string.
     */
    private static String call66(Object arg0) {
        Linkage found = Linkage.cells.get(67);
        if (found == null) {
            try {
                found = Linkage.keep(67, Linkage.create(bootstrapHandle(), MethodHandles.lookup(), "", methodType2(),
                        ""), null);
            } catch (LinkageError er) {
                found = Linkage.keep(67, null, er);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) found.get()).getTarget().invokeExact(arg0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Outcome of one link attempt, a value or the LinkageError met while producing it, cached so
     * later calls replay it.
     */
    private static final class Linkage {
        /**
         * One slot per cached site: 0 for call0, 1 for the bootstrap handle, 2 to 67 for call1 to
         * call66; any larger index throws IndexOutOfBoundsException.
         */
        final static int UPPER_BOUND = 68;

        /**
         * Slots start null and are filled at most once, without locks.
         */
        final static AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(UPPER_BOUND);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty slot, so the first result stored wins and a loser's
         * new Linkage is dropped; reading the slot back gives every caller the winner.
         */
        static Linkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * Replays the outcome: the cached LinkageError is thrown again on every call, so a failed
         * link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        /**
         * Calls the bootstrap with arguments laid out as lookup, name, type and extra data, then
         * checks that the result is a CallSite whose target type equals arguments[2]. Errors pass
         * through unchanged; any other throwable, including the exceptions from these two checks,
         * is wrapped in BootstrapMethodError.
         */
        static Object create(MethodHandle bootstrap, Object... arguments) {
            try {
                Object created = bootstrap.invokeWithArguments(arguments);
                if (!(created instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) created).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return created;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Variant for a computed constant: the bootstrap must take at least two parameters with
         * Lookup first, and its result goes through an identity handle for the class in
         * arguments[2], which converts it to that type or fails.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise IllegalAccessException becomes
         * IllegalAccessError, NoSuchMethodException NoSuchMethodError, NoSuchFieldException
         * NoSuchFieldError, and anything else IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError mapped = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                mapped = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                mapped = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                mapped = new NoSuchFieldError(error.getMessage());
            }
            // The new error's cause is the original's cause when there is one, else the original
            // exception, so the real failure's stack is kept.
            mapped.initCause(error.getCause() == null ? error : error.getCause());
            return mapped;
        }

        /**
         * T is inferred as an unchecked type at each call site, so any throwable leaves
         * undeclared; the RuntimeException return type only lets callers write throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
