/*
 * Loads a private key and certificate chain from a PKCS#11 token through a SunPKCS11 provider
 * built from the text of a configuration file, optionally adding a slot number found through
 * PKCS11JNI. b() does the loading, c() checks that the key can still be fetched and reloads once
 * through d() on failure, and h() logs out and removes the provider. Callers obtain an instance
 * with a(), may preset file, passwords, alias and token label, and must call b() before c(), e(),
 * f() or g() return anything. Every library call goes through a static helper that lazily links a
 * call site with the bootstrap dS and caches it in Linkage.cells, one cell per helper.
 */
package es.zensavia.transport.a;

import es.zensavia.transport.util.g;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.security.auth.login.LoginException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.centerinform.transporter.pki.jni.PKCS11JNI;

import sun.security.pkcs11.SunPKCS11;

public class b {
   private static final Logger LOG = LoggerFactory.getLogger(b.class);
   /**
    * Its whole text, read in b(), becomes the provider configuration, with a slot entry appended
    * when useJni is set.
    */
   private File keyFile;
   private KeyStore keyStore;
   /**
    * Used to load the key store; the constructor makes keyPassword point at this same array, so
    * a(char[]) alone leaves keyPassword holding the old array.
    */
   private char[] password;
   private char[] keyPassword;
   /**
    * When still null at load time and the store has aliases, b() fills it from chooseAlias;
    * a(String) presets it and so skips that choice.
    */
   private String alias;
   private PrivateKey privateKey;
   private X509Certificate certificate;
   private X509Certificate[] certificateChain;
   /**
    * Set only after the provider is registered in b(); h() logs it out and clears it.
    */
   private Provider provider;
   /**
    * Set true in the constructor and not changed anywhere in this class, so each run of b()
    * installs the key managers.
    */
   private boolean useKeyManagers;
   /**
    * Taken from the pattern match in b(); findSlot throws without it and resetToken skips its
    * work.
    */
   private String libraryPath;
   /**
    * When non-null, both PKCS11JNI constructions use the three-argument form that takes this
    * label.
    */
   private String tokenLabel;
   /**
    * Static and public, so it is shared by every instance: it gates the slot lookup in b() and the
    * token reset that h() runs on Windows.
    */
   public static boolean useJni = true;
   private static boolean debugEnabled = false;
   public static boolean b_2 = true;

   /**
    * Both strings pass through the shared helper, and the password goes through toChars, whose
    * Object result is cast to char[]; no key is loaded until b() runs.
    */
   private b() {
      this.keyFile = new File(a$e.V(""));
      this.password = (char[])toChars(a$e.V(""));
      this.keyPassword = this.password;
      this.alias = null;
      this.useKeyManagers = true;
   }

   /**
    * Returns whatever the call site in cell 2 produces; with a private no-argument constructor,
    * this is the public way to get an instance.
    */
   public static b a() {
      return instance();
   }

   /**
    * Order matters: the slot must be known before the configuration is turned into bytes, and the
    * provider must be registered before the key store is fetched. Only GeneralSecurityException
    * and IOException are wrapped into IllegalStateException; the IllegalStateException from
    * findSlot and the IllegalArgumentException for a missing certificate leave unchanged. Checked
    * exceptions thrown by linked targets reach this catch because Linkage.rethrow passes them
    * through unchanged.
    */
   public final void b() {
      LOG.debug(a$e.V(""));

      try {
         String path = pathOf(this.keyFile);
         LOG.debug(a$e.V(""), path);
         String configuration = FileUtils.readFileToString(this.keyFile);
         LOG.trace(configuration);
         // The string this site returns for the matcher and index 1 becomes libraryPath; without a
         // match the path stays as it was and loading goes on.
         Pattern libraryPattern = compile(a$e.V(""));
         Matcher libraryMatcher = matcherOf(libraryPattern, configuration);
         if (find(libraryMatcher)) {
            this.libraryPath = group(libraryMatcher, 1);
            LOG.debug(a$e.V(""), this.libraryPath);
         } else {
            LOG.warn(a$e.V(""));
         }

         if (useJni) {
            // findSlot returns an int that widens to long; a negative result is clamped, so for
            // example -1 becomes slot 0 in the appended text.
            long slot = this.findSlot();
            if (slot < 0L) {
               slot = 0L;
            }

            // The slot is appended after a further text fragment, so the configuration that is
            // logged and parsed below ends with that fragment followed by the decimal slot.
            configuration = toStr(appendLong(appendText(new StringBuilder(configuration), a$e.V("")), slot));
         }

         LOG.debug(a$e.V(""), configuration);
         ByteArrayInputStream is = new ByteArrayInputStream((byte[])toBytes(configuration));
         // The provider reads its configuration from this byte stream; the instance is registered
         // and kept in provider so that h() can log it out later.
         SunPKCS11 pkcs11 = new SunPKCS11(is);
         addProvider(pkcs11);
         this.provider = pkcs11;
         this.keyStore = getKeyStore(a$e.V(""));
         // The key store is loaded with a null first argument and the current password; keyStore
         // is assigned just before this, so it stays non-null even when the load fails.
         loadKeyStore(this.keyStore, null, this.password);
         List<String> aliases = this.listAliases();
         // With a preset alias the store's aliases are listed but not used; an empty store leaves
         // alias null for the fetches below.
         if (this.alias == null && aliases.size() > 0) {
            this.alias = this.chooseAlias(aliases);
         }

         LOG.debug(a$e.V(""), this.alias);
         this.privateKey = (PrivateKey)loadKey(this.keyStore, this.alias, this.keyPassword);
         this.certificate = (X509Certificate)getCertificate(this.keyStore, this.alias);
         // A missing certificate is the only result checked here; the key and the chain are stored
         // as returned.
         if (this.certificate == null) {
            throw new IllegalArgumentException(a$e.V(""));
         }

         this.certificateChain = (X509Certificate[])getCertificateChain(this.keyStore, this.alias);
         LOG.debug(a$e.V(""), this.certificate);
         // The key manager wraps this instance, so it sees fields such as privateKey and
         // certificateChain as later reloads change them.
         KeyManager[] keyManagers = new KeyManager[]{new a(this)};
         if (this.useKeyManagers) {
            installKeyManagers(keyManagers);
         }

         LOG.debug(a$e.V(""));
      } catch (GeneralSecurityException | IOException e) {
         LOG.debug(a$e.V(""));
         throw new IllegalStateException(e);
      }
   }

   /**
    * Allows one retry: a failed check triggers a full reload through d() and then a single further
    * check.
    */
   public final boolean c() {
      return this.verify(true);
   }

   /**
    * Synchronized, so concurrent checks do not interleave; the recursive retry re-enters the same
    * lock on the same thread. It fetches the key with keyPassword, and any exception, including
    * the null-key IllegalStateException thrown inside the try, goes to the failure path. The
    * status object is updated only when status.b() shows the opposite state: on success when it
    * returns true, on failure when it returns false, so repeated results in the same state make no
    * further calls.
    */
   private synchronized boolean verify(boolean canRetry) {
      // keyStore is first set inside b(), so calling c() before b() throws here instead of
      // returning false.
      if (this.keyStore == null) {
         throw new IllegalStateException(a$e.V(""));
      } else {
         g status = g.a();
         String str = a$e.V("");
         String testMessage = describe(str, a$e.V(""));

         try {
            LOG.debug(a$e.V(""), this.alias);
            Key key = getKey(this.keyStore, this.alias, this.keyPassword);
            if (key == null) {
               throw new IllegalStateException(a$e.V(""));
            } else {
               // The returned value is not used; an exception thrown by this call is handled by
               // the failure path below.
               key.getAlgorithm();
               if (status.b()) {
                  status.a(false);
                  status.b(testMessage);
               }

               return true;
            }
         } catch (Exception e) {
            LOG.error(a$e.V(""), e);
            // The retry runs only on the first pass and only when d() reports that the reload
            // succeeded; the nested call passes false, so there is at most one reload per c().
            if (canRetry && this.d()) {
               return this.verify(false);
            } else {
               if (!status.b()) {
                  status.a(true);
                  status.a(messageOf(e));
                  status.b(testMessage);
               }

               return false;
            }
         }
      }
   }

   /**
    * Runs the site in cell 22 and then the full b() load; every RuntimeException, including the
    * IllegalStateException wrapping b()'s checked failures, becomes false, while Errors still
    * propagate.
    */
   public final boolean d() {
      try {
         setProperty(a$e.V(""));
         this.b();
         return true;
      } catch (RuntimeException e) {
         LOG.error(a$e.V(""), e);
         return false;
      }
   }

   /**
    * Returns the array stored by the last successful b(), or null before it; the array is returned
    * directly.
    */
   public final X509Certificate[] e() {
      return this.certificateChain;
   }

   public final PrivateKey f() {
      return this.privateKey;
   }

   public final void a(char[] password) {
      this.password = password;
   }

   public final void b(char[] keyPassword) {
      this.keyPassword = keyPassword;
   }

   /**
    * Copies the store's alias enumeration into a list in enumeration order; an empty store gives
    * an empty list.
    */
   private List<String> listAliases() {
      Enumeration aliasEnum = aliases(this.keyStore);
      List<String> aliases = new ArrayList<>();

      while(aliasEnum.hasMoreElements()) {
         aliases.add((String)aliasEnum.nextElement());
      }

      return aliases;
   }

   public final String g() {
      return this.alias;
   }

   /**
    * b() only calls this with a non-empty list, so the first check applies to other callers.
    * Certificates are fetched per alias into arrays kept in step by index; after filtering, the
    * certificates are fetched again for the surviving aliases, because the filtered array can be
    * shorter or in another order than the first arrays. A null selection throws.
    */
   private String chooseAlias(List<String> aliases) {
      if (aliases.isEmpty()) {
         throw new IllegalStateException(a$e.V(""));
      } else {
         X509Certificate[] certificates = new X509Certificate[aliases.size()];
         String[] aliasArray = new String[aliases.size()];

         for(int i = 0; i < aliases.size(); ++i) {
            String alias = aliases.get(i);
            aliasArray[i] = alias;
            certificates[i] = (X509Certificate)getCertificateFor(this.keyStore, alias);
         }

         String[] finalAliases = es.zensavia.transport.util.CertificateUtils.filterAliases(aliasArray, certificates);
         X509Certificate[] finalCertificates = new X509Certificate[finalAliases.length];

         for(int i = 0; i < finalAliases.length; ++i) {
            finalCertificates[i] = (X509Certificate)getCertificateOf(this.keyStore, finalAliases[i]);
         }

         String bestAlias = es.zensavia.transport.util.CertificateUtils.selectCertificateAlias(finalAliases, finalCertificates);
         if (bestAlias == null) {
            throw new IllegalStateException(a$e.V(""));
         } else {
            return bestAlias;
         }
      }
   }

   public final void a(String alias) {
      this.alias = alias;
   }

   public final void a(File keyFile) {
      this.keyFile = keyFile;
   }

   public final void b(String tokenLabel) {
      this.tokenLabel = tokenLabel;
   }

   /**
    * Logout failure is logged at info and ignored, so removal and clearing still happen. The
    * removal site runs even when provider is already null. The finally block makes the Windows
    * token reset run even when removal throws.
    */
   public final void h() {
      try {
         try {
            if (this.provider != null) {
               logout(this.provider);
            }
         } catch (LoginException e) {
            LOG.info(a$e.V(""), e);
         }
         removeProvider(a$e.V(""));
         this.provider = null;
      } finally {
         if (useJni && SystemUtils.IS_OS_WINDOWS) {
            this.resetToken();
         }

      }

   }

   /**
    * Needs libraryPath from b(); a missing path throws IllegalStateException before any native
    * work. Without a token label the library path alone is used; with one, the label, path and 1L
    * are passed. Any failure while creating the wrapper or querying the slot is wrapped into
    * IllegalStateException, which b() does not catch.
    */
   private int findSlot() {
      LOG.debug(a$e.V(""));
      if (this.libraryPath == null)
         throw new IllegalStateException(a$e.V(""));

      try {
         PKCS11JNI pkcs11 = null;
         if (this.tokenLabel == null) {
            pkcs11 = new PKCS11JNI(this.libraryPath);
         } else {
            pkcs11 = new PKCS11JNI(this.tokenLabel, this.libraryPath, 1L);
         }
         return getSlot(pkcs11, a$e.V(""));
      } catch (Exception e) {
         throw new IllegalStateException(a$e.V(""), e);
      }
   }

   /**
    * Mirrors findSlot but passes 0L in both constructions and then runs the site in cell 29 on the
    * wrapper. Every failure is only logged, so h() cannot fail because of this step.
    */
   private void resetToken() {
      LOG.info(c$c.Z(""));
      if (this.libraryPath == null) {
         LOG.error(c$c.Z(""));
      } else {
         try {
            LOG.info(c$c.Z(""));
            PKCS11JNI pkcs11 = null;
            if (this.tokenLabel == null) {
               pkcs11 = new PKCS11JNI(this.libraryPath, 0L);
            } else {
               pkcs11 = new PKCS11JNI(this.tokenLabel, this.libraryPath, 0L);
            }

            finishJni(pkcs11);
            LOG.info(c$c.Z(""));
         } catch (Exception e) {
            LOG.error(c$c.Z(""), e);
         }

      }
   }

   // Decodes the owner class, method name and descriptor of a call site and links it.
   private static Object dS(Object lookup, Object name, Object type, Object encoded) {
      // The loop body sets nx0 first, so it runs once: an exception from any step ends the loop
      // and ends in a BootstrapMethodError without a cause.
      boolean nx0 = false;
      Exception nx1 = null;

      while(!nx0) {
         try {
            int a0 = 0;
            int b0 = 0;
            int c0 = 0;
            int d0 = 0;
            nx0=true;

            boolean x0 = false;
            Exception x1 = null;
            char[] chars;
            // Takes name as a char[] directly; when that cast fails, the second pass falls back to
            // String.toCharArray, so both types are accepted.
            while ( true ){
               if (x0) {
                  Exception x = x1;
                  chars = ((String)name).toCharArray();
                  break;
               }
               try {
                  x0 = true;
                  chars = (char[]) (char[])name;
               } catch (Exception tx) {
                  x1 = tx;
                  continue;
               }
               break;
            }

            // Packs the first eight chars of name into four ints, two chars each with the
            // odd-index char in the high half; a name shorter than eight chars fails here and ends
            // in BootstrapMethodError.
            int[] xkey = new int[]{chars[1] << 16 | chars[0], chars[3] << 16 | chars[2], chars[5] << 16 | chars[4], chars[7] << 16 | chars[6]};
            boolean dx0 = false;
            Exception dx1 = null;
            char[] chars1;
            while ( true ){
               if (dx0) {
                  Exception d = dx1;
                  chars1 = ((String)encoded).toCharArray();
                  break;
               }
               try {
                  dx0 = true;
                  // When encoded is already a char[], the loop below overwrites that same array in
                  // place rather than a copy.
                  chars1 = (char[]) (char[])encoded;
               } catch (Exception tx) {
                  dx1 = tx;
                  continue;
               }
               break;
            }
            int length = chars1.length;

            for(int i = 0; i < length; ++i) {
               // Every eight chars, 48 mixing rounds advance the four accumulators using the
               // packed key. Within each group of eight, positions 0 and 4 use the high 16 bits of
               // a0, 1 and 5 the low 16 bits of b0, 2 and 6 the high bits of c0, 3 and 7 the low
               // bits of d0.
               if (i % 8 == 0) {
                  for(int j = 0; j <= 47; ++j) {
                     b0 += a0 + (a0 << 6 ^ a0 >> 8) + (xkey[j % 4] + j);
                     a0 += b0 + (b0 << 6 ^ b0 >> 8) + (xkey[j % 4] + j);
                     d0 += c0 + (c0 << 6 ^ c0 >> 8) + (xkey[j % 4] + j);
                     c0 += d0 + (d0 << 6 ^ d0 >> 8) + (xkey[j % 4] + j);
                  }
               }

               switch(i % 8) {
               case 0:
                  chars1[i] = (char)(chars1[i] ^ a0 >> 16);
                  break;
               case 1:
                  chars1[i] = (char)(chars1[i] ^ b0);
                  break;
               case 2:
                  chars1[i] = (char)(chars1[i] ^ c0 >> 16);
                  break;
               case 3:
                  chars1[i] = (char)(chars1[i] ^ d0);
                  break;
               case 4:
                  chars1[i] = (char)(chars1[i] ^ a0 >> 16);
                  break;
               case 5:
                  chars1[i] = (char)(chars1[i] ^ b0);
                  break;
               case 6:
                  chars1[i] = (char)(chars1[i] ^ c0 >> 16);
                  break;
               case 7:
                  chars1[i] = (char)(chars1[i] ^ d0);
               }
            }

            // Layout after decoding: index 0 selects the lookup, index 1 holds class-name length
            // n, the class name fills indexes 2 to n+1, index n+2 holds method-name length m, the
            // name fills n+3 to n+m+2, and the descriptor runs to the end. For n=5 and m=3 the
            // method-name length sits at 7, the name at 8 to 10, and the descriptor starts at 11.
            Class<?> clazz = Class.forName(new String(chars1, 2, chars1[1]));
            MethodHandle mh;
            // A selector value of 184 resolves a static method; any other value resolves a virtual
            // one, whose handle takes the receiver as its first argument.
            switch(chars1[0]) {
            case 184:
               mh = ((MethodHandles.Lookup)lookup).findStatic(clazz, new String(chars1, chars1[1] + 3, chars1[chars1[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars1, chars1[1] + chars1[chars1[1] + 2] + 3, chars1.length - (chars1[1] + chars1[chars1[1] + 2] + 3)), b.class.getClassLoader()));
               break;
            default:
               mh = ((MethodHandles.Lookup)lookup).findVirtual(clazz, new String(chars1, chars1[1] + 3, chars1[chars1[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars1, chars1[1] + chars1[chars1[1] + 2] + 3, chars1.length - (chars1[1] + chars1[chars1[1] + 2] + 3)), b.class.getClassLoader()));
            }

            // asType adapts the handle to the requested site type, so the target type equals that
            // type, which Linkage.link checks.
            return new ConstantCallSite(mh.asType((MethodType)type));
         } catch (Exception ex) {
            nx1 = ex;
         }
      }

      Exception ex1 = nx1;
      throw new BootstrapMethodError();
   }

   /**
    * Template for every helper below: fetch the cell, link on first use, cache success or
    * LinkageError, then invokeExact. invokeExact requires the argument types and the result cast
    * here to match the site type exactly, (Object)Object for this cell, or the call throws
    * WrongMethodTypeException. Two threads may both link, but keep stores only the first result
    * and both use it.
    */
   private static Object toChars(Object value) {

      Linkage cs = Linkage.cells.get(0);
      if (cs == null) {
         try {
            cs = Linkage.keep(0, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType1(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(0, (Object)null, e);
         }
      }

      try {
         return (Object) ((CallSite) cs.get()).getTarget().invokeExact(value);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   /**
    * Resolves a static method of this class with the four-Object shape of dS and caches it in cell
    * 1. A reflective failure is turned into a LinkageError by failure and cached, so later calls
    * throw it again instead of retrying.
    */
   private static MethodHandle bootstrapHandle() {

      Linkage cs = Linkage.cells.get(1);
      if (cs == null) {
         try {
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            MethodType type = siteType0();
            MethodHandle mh = lookup.findStatic(b.class, "", type);
            cs = Linkage.keep(1, mh, (LinkageError)null);
         } catch (ReflectiveOperationException e) {
            cs = Linkage.keep(1, (Object)null, Linkage.failure(e));
         } catch (LinkageError e) {
            cs = Linkage.keep(1, (Object)null, e);
         }
      }

      return (MethodHandle) cs.get();
   }

   private static MethodType siteType0() {
      // Same shape as dS, which the bootstrap lookup requires.
      MethodType mt = MethodType.methodType(Object.class, new Class<?>[]{ Object.class, Object.class, Object.class, Object.class});
      return mt;
   }

   private static MethodType siteType1() {
      // Shared by toChars and toBytes; each still links its own cell.
      MethodType mt = MethodType.methodType(Object.class, new Class<?>[]{ Object.class });
      return mt;
   }

   /**
    * Cell 2 takes no arguments and its result is cast to b, matching siteType2.
    */
   private static b instance() {

      Linkage cs = Linkage.cells.get(2);
      if (cs == null) {
         try {
            cs = Linkage.keep(2, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType2(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(2, (Object)null, e);
         }
      }

      try {
         return (b) ((CallSite) cs.get()).getTarget().invokeExact();
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   private static MethodType siteType2() {
      MethodType mt = MethodType.methodType(b.class, new Class<?>[]{});
      return mt;
   }

   /**
    * Cell 3; its String result is logged as the configuration file's path in b().
    */
   private static String pathOf(Object value) {

      Linkage cs = Linkage.cells.get(3);
      if (cs == null) {
         try {
            cs = Linkage.keep(3, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(3, (Object)null, e);
         }
      }

      try {
         return (String) ((CallSite) cs.get()).getTarget().invokeExact(value);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   /**
    * Shared by pathOf, toStr and messageOf.
    */
   private static MethodType siteType3() {
      MethodType mt = MethodType.methodType(String.class, new Class<?>[]{ Object.class });
      return mt;
   }

   /**
    * Cell 4; the boolean result decides in b() whether libraryPath is set.
    */
   private static boolean find(Object value) {

      Linkage cs = Linkage.cells.get(4);
      if (cs == null) {
         try {
            cs = Linkage.keep(4, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType4(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(4, (Object)null, e);
         }
      }

      try {
         return (boolean) ((CallSite) cs.get()).getTarget().invokeExact(value);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   private static MethodType siteType4() {
      MethodType mt = MethodType.methodType(boolean.class, new Class<?>[]{ Object.class });
      return mt;
   }

   /**
    * Cell 5; takes the Pattern and the configuration text and returns the Matcher that b() reads
    * from.
    */
   private static Matcher matcherOf(Object condition, Object value) {

      Linkage cs = Linkage.cells.get(5);
      if (cs == null) {
         try {
            cs = Linkage.keep(5, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType5(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(5, (Object)null, e);
         }
      }

      try {
         return (Matcher) ((CallSite) cs.get()).getTarget().invokeExact(condition, value);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   private static MethodType siteType5() {
      MethodType mt = MethodType.methodType(Matcher.class, new Class<?>[]{ Object.class, Object.class });
      return mt;
   }

   /**
    * Cell 6; turns a string into the Pattern used on the configuration text.
    */
   private static Pattern compile(Object condition) {

      Linkage cs = Linkage.cells.get(6);
      if (cs == null) {
         try {
            cs = Linkage.keep(6, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType6(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(6, (Object)null, e);
         }
      }

      try {
         return (Pattern) ((CallSite) cs.get()).getTarget().invokeExact(condition);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   private static MethodType siteType6() {
      MethodType mt = MethodType.methodType(Pattern.class, new Class<?>[]{ Object.class });
      return mt;
   }

   /**
    * Cell 7; the int argument passes unboxed, as siteType7 declares int.
    */
   private static String group(Object value, int i) {

      Linkage cs = Linkage.cells.get(7);
      if (cs == null) {
         try {
            cs = Linkage.keep(7, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType7(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(7, (Object)null, e);
         }
      }

      try {
         return (String) ((CallSite) cs.get()).getTarget().invokeExact(value, i);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   private static MethodType siteType7() {
      MethodType mt = MethodType.methodType(String.class, new Class<?>[]{ Object.class, int.class });
      return mt;
   }

   /**
    * Cell 8; turns the StringBuilder holding the extended configuration back into a String.
    */
   private static String toStr(Object value) {

      Linkage cs = Linkage.cells.get(8);
      if (cs == null) {
         try {
            cs = Linkage.keep(8, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(8, (Object)null, e);
         }
      }

      try {
         return (String) ((CallSite) cs.get()).getTarget().invokeExact(value);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   /**
    * Cell 9; the slot passes as a primitive long to match siteType8.
    */
   private static StringBuilder appendLong(Object value, long l) {

      Linkage cs = Linkage.cells.get(9);
      if (cs == null) {
         try {
            cs = Linkage.keep(9, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType8(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(9, (Object)null, e);
         }
      }

      try {
         return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(value, l);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   private static MethodType siteType8() {
      MethodType mt = MethodType.methodType(StringBuilder.class, new Class<?>[]{ Object.class, long.class });
      return mt;
   }

   /**
    * Cell 10; runs first in the append chain, and its StringBuilder result is what appendLong
    * receives.
    */
   private static StringBuilder appendText(Object value, Object string) {

      Linkage cs = Linkage.cells.get(10);
      if (cs == null) {
         try {
            cs = Linkage.keep(10, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType9(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(10, (Object)null, e);
         }
      }

      try {
         return (StringBuilder) ((CallSite) cs.get()).getTarget().invokeExact(value, string);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   private static MethodType siteType9() {
      MethodType mt = MethodType.methodType(StringBuilder.class, new Class<?>[]{ Object.class, Object.class });
      return mt;
   }

   /**
    * Cell 11; its result is cast to byte[] for the stream that feeds the provider.
    */
   private static Object toBytes(Object value) {

      Linkage cs = Linkage.cells.get(11);
      if (cs == null) {
         try {
            cs = Linkage.keep(11, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType1(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(11, (Object)null, e);
         }
      }

      try {
         return (Object) ((CallSite) cs.get()).getTarget().invokeExact(value);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   /**
    * Cell 12; the int result is discarded by b().
    */
   private static int addProvider(Object value) {

      Linkage cs = Linkage.cells.get(12);
      if (cs == null) {
         try {
            cs = Linkage.keep(12, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType10(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(12, (Object)null, e);
         }
      }

      try {
         return (int) ((CallSite) cs.get()).getTarget().invokeExact(value);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   private static MethodType siteType10() {
      MethodType mt = MethodType.methodType(int.class, new Class<?>[]{ Object.class });
      return mt;
   }

   /**
    * Cell 13; returns the KeyStore that b() loads and later calls read from.
    */
   private static KeyStore getKeyStore(Object value) {

      Linkage cs = Linkage.cells.get(13);
      if (cs == null) {
         try {
            cs = Linkage.keep(13, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType11(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(13, (Object)null, e);
         }
      }

      try {
         return (KeyStore) ((CallSite) cs.get()).getTarget().invokeExact(value);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   private static MethodType siteType11() {
      MethodType mt = MethodType.methodType(KeyStore.class, new Class<?>[]{ Object.class });
      return mt;
   }

   /**
    * Cell 14; void site, so invokeExact is used as a statement and no result is cast.
    */
   private static void loadKeyStore(Object value, Object param, char[] password) throws GeneralSecurityException {

      Linkage cs = Linkage.cells.get(14);
      if (cs == null) {
         try {
            cs = Linkage.keep(14, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType12(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(14, (Object)null, e);
         }
      }

      try {
         ((CallSite) cs.get()).getTarget().invokeExact(value, param, password);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   private static MethodType siteType12() {
      MethodType mt = MethodType.methodType(void.class, new Class<?>[]{ Object.class, Object.class, char[].class });
      return mt;
   }

   /**
    * Cell 15; shares siteType13 with getKey but has its own cell and target.
    */
   private static Key loadKey(Object value, Object param, char[] password) {

      Linkage cs = Linkage.cells.get(15);
      if (cs == null) {
         try {
            cs = Linkage.keep(15, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType13(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(15, (Object)null, e);
         }
      }

      try {
         return (Key) ((CallSite) cs.get()).getTarget().invokeExact(value, param, password);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   private static MethodType siteType13() {
      MethodType mt = MethodType.methodType(Key.class, new Class<?>[]{ Object.class, Object.class, char[].class });
      return mt;
   }

   /**
    * Cell 16; a null result makes b() throw IllegalArgumentException.
    */
   private static Certificate getCertificate(Object value, Object param) {

      Linkage cs = Linkage.cells.get(16);
      if (cs == null) {
         try {
            cs = Linkage.keep(16, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType14(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(16, (Object)null, e);
         }
      }

      try {
         return (Certificate) ((CallSite) cs.get()).getTarget().invokeExact(value, param);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   private static MethodType siteType14() {
      MethodType mt = MethodType.methodType(Certificate.class, new Class<?>[]{ Object.class, Object.class });
      return mt;
   }

   /**
    * Cell 17; the Object result is cast to X509Certificate[] in b().
    */
   private static Object getCertificateChain(Object value, Object param) {

      Linkage cs = Linkage.cells.get(17);
      if (cs == null) {
         try {
            cs = Linkage.keep(17, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType15(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(17, (Object)null, e);
         }
      }

      try {
         return (Object) ((CallSite) cs.get()).getTarget().invokeExact(value, param);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   private static MethodType siteType15() {
      MethodType mt = MethodType.methodType(Object.class, new Class<?>[]{ Object.class, Object.class });
      return mt;
   }

   /**
    * Cell 18; takes the KeyManager array with its exact array type, as siteType16 requires.
    */
   private static void installKeyManagers(KeyManager[] value) {

      Linkage cs = Linkage.cells.get(18);
      if (cs == null) {
         try {
            cs = Linkage.keep(18, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType16(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(18, (Object)null, e);
         }
      }

      try {
         ((CallSite) cs.get()).getTarget().invokeExact(value);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   private static MethodType siteType16() {
      MethodType mt = MethodType.methodType(void.class, new Class<?>[]{ KeyManager[].class });
      return mt;
   }

   /**
    * Cell 19; combines two strings into the test message that verify passes to the status object.
    */
   private static String describe(Object message, Object alias) {

      Linkage cs = Linkage.cells.get(19);
      if (cs == null) {
         try {
            cs = Linkage.keep(19, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType17(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(19, (Object)null, e);
         }
      }

      try {
         return (String) ((CallSite) cs.get()).getTarget().invokeExact(message, alias);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   private static MethodType siteType17() {
      MethodType mt = MethodType.methodType(String.class, new Class<?>[]{ Object.class, Object.class });
      return mt;
   }

   /**
    * Cell 20; the key fetch in verify, whose null result or exception marks the check as failed.
    */
   private static Key getKey(Object value, Object param, char[] keyPassword) {

      Linkage cs = Linkage.cells.get(20);
      if (cs == null) {
         try {
            cs = Linkage.keep(20, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType13(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(20, (Object)null, e);
         }
      }

      try {
         return (Key) ((CallSite) cs.get()).getTarget().invokeExact(value, param, keyPassword);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   /**
    * Cell 21; turns the caught exception into the String given to the status object on failure.
    */
   private static String messageOf(Object value) {

      Linkage cs = Linkage.cells.get(21);
      if (cs == null) {
         try {
            cs = Linkage.keep(21, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType3(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(21, (Object)null, e);
         }
      }

      try {
         return (String) ((CallSite) cs.get()).getTarget().invokeExact(value);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   /**
    * Cell 22; runs before each reload in d().
    */
   private static void setProperty(Object value) {

      Linkage cs = Linkage.cells.get(22);
      if (cs == null) {
         try {
            cs = Linkage.keep(22, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType18(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(22, (Object)null, e);
         }
      }

      try {
         ((CallSite) cs.get()).getTarget().invokeExact(value);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   /**
    * Shared by the one-argument void helpers in cells 22, 26, 27 and 29.
    */
   private static MethodType siteType18() {
      MethodType mt = MethodType.methodType(void.class, new Class<?>[]{ Object.class });
      return mt;
   }

   /**
    * Cell 23; returns the raw Enumeration that listAliases casts element by element to String.
    */
   private static Enumeration aliases(Object value) {

      Linkage cs = Linkage.cells.get(23);
      if (cs == null) {
         try {
            cs = Linkage.keep(23, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType19(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(23, (Object)null, e);
         }
      }

      try {
         return (Enumeration) ((CallSite) cs.get()).getTarget().invokeExact(value);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   private static MethodType siteType19() {
      MethodType mt = MethodType.methodType(Enumeration.class, new Class<?>[]{ Object.class });
      return mt;
   }

   /**
    * Cell 24; used for the first pass of chooseAlias over all aliases.
    */
   private static Certificate getCertificateFor(Object value, Object param) {

      Linkage cs = Linkage.cells.get(24);
      if (cs == null) {
         try {
            cs = Linkage.keep(24, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType14(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(24, (Object)null, e);
         }
      }

      try {
         return (Certificate) ((CallSite) cs.get()).getTarget().invokeExact(value, param);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   /**
    * Cell 25; used for the second pass of chooseAlias over the filtered aliases.
    */
   private static Certificate getCertificateOf(Object value, Object param) {

      Linkage cs = Linkage.cells.get(25);
      if (cs == null) {
         try {
            cs = Linkage.keep(25, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType14(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(25, (Object)null, e);
         }
      }

      try {
         return (Certificate) ((CallSite) cs.get()).getTarget().invokeExact(value, param);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   /**
    * Cell 26; declares LoginException so that h() can catch it; rethrow passes it through
    * unchanged.
    */
   private static void logout(Object value) throws LoginException {

      Linkage cs = Linkage.cells.get(26);
      if (cs == null) {
         try {
            cs = Linkage.keep(26, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType18(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(26, (Object)null, e);
         }
      }

      try {
         ((CallSite) cs.get()).getTarget().invokeExact(value);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   /**
    * Cell 27; called with a string, not with the provider object.
    */
   private static void removeProvider(Object value) {

      Linkage cs = Linkage.cells.get(27);
      if (cs == null) {
         try {
            cs = Linkage.keep(27, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType18(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(27, (Object)null, e);
         }
      }

      try {
         ((CallSite) cs.get()).getTarget().invokeExact(value);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   /**
    * Cell 28; its int result is what findSlot returns.
    */
   private static int getSlot(Object value, Object param) {

      Linkage cs = Linkage.cells.get(28);
      if (cs == null) {
         try {
            cs = Linkage.keep(28, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType20(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(28, (Object)null, e);
         }
      }

      try {
         return (int) ((CallSite) cs.get()).getTarget().invokeExact(value, param);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   private static MethodType siteType20() {
      MethodType mt = MethodType.methodType(int.class, new Class<?>[]{ Object.class, Object.class });
      return mt;
   }

   /**
    * Cell 29; last step of resetToken, applied to the newly created wrapper.
    */
   private static void finishJni(Object value) {

      Linkage cs = Linkage.cells.get(29);
      if (cs == null) {
         try {
            cs = Linkage.keep(29, Linkage.link(bootstrapHandle(), MethodHandles.lookup(), "", siteType18(), ""), (LinkageError)null);
         } catch (LinkageError e) {
            cs = Linkage.keep(29, (Object)null, e);
         }
      }

      try {
         ((CallSite) cs.get()).getTarget().invokeExact(value);
      } catch (Throwable rt) {
         throw Linkage.rethrow(rt);
      }

   }

   /**
    * The byte argument is ignored; this only runs the private constructor.
    */
   b(byte marker) {
      this();
   }

   // Lazily links and caches each call site, remembering a linkage failure as well.
   private static final class Linkage {
      /**
       * Exactly one of value and error is meaningful: keep stores either a linked result with a
       * null error, or a null value with the error.
       */
      final Object value;
      final LinkageError error;
      /**
       * Thirty cells, one per helper index 0 to 29; adding a helper needs a new index and a larger
       * array.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(30);

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet keeps only the first stored entry, so a losing thread discards its own
       * result and returns the winner's, success or failure alike.
       */
      static Linkage keep(int cell, Object value, LinkageError error) {
         Linkage created = new Linkage(value, error);
         cells.compareAndSet(cell, null, created);
         return cells.get(cell);
      }

      /**
       * A cached failure is thrown again on every use, so a site that failed to link never
       * retries.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * args are lookup, name, site type and encoded data, so args[2] is the requested type that
       * the target must match. A non-CallSite result becomes ClassCastException and a type
       * mismatch WrongMethodTypeException; both are wrapped in BootstrapMethodError, while Errors
       * from the bootstrap pass through as they are.
       */
      static Object link(final MethodHandle bootstrap, Object... args) {
         try {
            Object made = bootstrap.invokeWithArguments(args);
            if (made instanceof CallSite) {
               MethodHandle target = ((CallSite)made).getTarget();
               if (!target.type().equals(args[2])) {
                  throw new WrongMethodTypeException();
               }
               return made;
            } else {
               throw (new ClassCastException());
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... args) {
         try {
            if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
               MethodHandle identity = MethodHandles.identity((Class)args[2]);
               return identity.invoke(bootstrap.invokeWithArguments(args));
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
       * A LinkageError cause is returned as it is. Otherwise the error type follows the exception
       * type, with later checks taking precedence: an uncaused NoSuchMethodException becomes
       * NoSuchMethodError whose cause is that exception, and other types fall back to
       * IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * The unchecked cast to T is erased, so any Throwable, checked or not, is thrown unchanged;
       * the RuntimeException return type only lets callers write throw in front of the call.
       */
      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
