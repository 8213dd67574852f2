/*
 * Reads a file under a directory worked out at run time into a fresh Properties. While the static
 * loadSecrets flag is true, it also feeds a second file into an a instance built from key bytes,
 * and keeps both results for the accessors. Most calls in the constructor, a() and a(String) go
 * through private static helpers. Each helper links a call site once through the bootstrap PN,
 * caches it in its own slot of Linkage.cells and then invokes its target. b(), c() and d() return
 * null until a() has set their fields.
 */
package es.zensavia.transport.util;

import es.zensavia.transport.util.a.a;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.crypto.NoSuchPaddingException;

public final class PropertiesLoader {
    /**
     * Static, so one flag applies to every instance. When it is false, a() stops after the first
     * file and secrets stays null.
     */
    private static boolean loadSecrets = true;
    /**
     * Assigned by a() only after the reader has been closed, so a failed read leaves the earlier
     * value (null on a fresh instance).
     */
    private java.util.Properties properties;
    /**
     * Set at the start of a(), before any file is read, so it stays set even if a later step
     * throws.
     */
    private java.io.File directory;
    /**
     * Holds the a instance once the second stream has been handed to it. The field is typed only
     * as Properties.
     */
    private java.util.Properties secrets;
    /**
     * Taken from getDecoder() in the constructor. a() hands it to decodingStream together with the
     * second file's stream.
     */
    private java.util.Base64.Decoder decoder;
    /**
     * Fixed at construction. a() uses it as the last path segment of the first file, and uses
     * secretsName as the last segment of the second.
     */
    private java.lang.String propertiesName;
    private java.lang.String secretsName;
    
    
	/**
	 * getEncoder()'s result is discarded, so the call only fills cell 0 (or caches its
	 * LinkageError) before cell 2 is linked. Any linking failure escapes the constructor.
	 */
	public PropertiesLoader() {
		getEncoder();
		decoder = getDecoder();
		propertiesName = h$b.g("");
		secretsName = h$b.g("");
	}
	
	/**
	 * Steps run in a fixed order: resolve directory, read the first file, publish properties,
	 * then, if loadSecrets, read the key, build an a, feed it the second file and publish secrets.
	 * The four crypto exceptions from new a(key) are wrapped in IllegalStateException. Every other
	 * throwable, checked or not, leaves unwrapped through rethrow.
	 */
	public final void a()  {
		try {
		String path = e$a.q("");
		
		// The raw path string goes through resolveString, and the result becomes the base
		// directory that both files hang from.
		directory = new java.io.File(resolveString(path));
		
		// The first file sits one named subdirectory below directory, with propertiesName as its
		// last segment.
		Path prop = toPath(directory).resolve(e$a.q("")).resolve(propertiesName);
		 
		Properties inputStringProperty = new Properties();
		
		// Opened before the inner try, so a failure here goes straight to the outer catch with no
		// reader to close.
		BufferedReader in = newReader(prop, StandardCharsets.UTF_8);
		// Records the failure from load, so a later close failure can be attached to it rather
		// than replacing it.
		Throwable readError = null;
		try {
			try {
				load(inputStringProperty, in);
			} catch (Throwable t) {
				readError = t;
				throw t;
			}
		} catch (Throwable t) {
			// close the reader without hiding the original failure
			if (in != null) {
				if (readError != null) {
					try {
						closeFailedReader(in);
					} catch (Throwable closeError) {
						// The load failure is passed first and the close failure second, so the
						// original exception is the one rethrown below.
						addReaderSuppressed(readError, closeError);
					}
				} else {
					closeReaderWithoutCause(in);
				}
			}
			// The original failure leaves after the close attempt, and properties keeps its
			// earlier value.
			throw t;
		}
		// Normal path: the reader is closed through cell 10, which is separate from the
		// failure-path cells 7 and 9.
		if (in != null) {
			closeReader(in);
		}
		
		// Published only after a clean read and close.
		properties = inputStringProperty;
        
        // The static flag is read on each call, so changing it affects later a() calls on any
        // instance.
        if (loadSecrets) {
            byte[] key;
			// readBytes returns Object, and the cast to byte[] throws ClassCastException for any
			// other type. That exception then leaves through rethrow.
			key = (byte[])readBytes(e$a.q(""), StandardCharsets.UTF_8);
           
            a ks;
			try {
				// The a constructor builds a DESKeySpec from these bytes. Fewer than eight bytes
				// raise InvalidKeyException, which the catch below wraps.
				ks = new a(key);
				
				// The second file's path starts from the absolute path of directory and adds two
				// segments, the last being secretsName.
				Path p = resolvePath(fileAbsolutePath(directory), new String[] {
					e$a.q(""),
					secretsName
				});

				// A missing file throws FileNotFoundException here. It is not one of the four
				// wrapped types, so it reaches the outer catch and leaves unchanged.
				InputStream is = decodingStream(decoder, new FileInputStream(p.toFile()));
				Throwable decryptError = null;
				try {
					try {
						// ks is passed as the receiver argument and the wrapped stream as the
						// second argument of the cell-15 target.
						loadDecrypted(ks, is);
					} catch (Throwable t) {
						decryptError = t;
						throw t;
					}
				} catch (Throwable t) {
					// close the stream without hiding the original failure
					if (is != null) {
						if (decryptError != null) {
							try {
								closeFailedStream(is);
							} catch (Throwable closeError) {
								addStreamSuppressed(decryptError, closeError);
							}
						} else {
							closeStreamWithoutCause(is);
						}
					}
					throw t;
				}
				if (is != null) {
					closeStream(is);
				}
				// Assigned only after the stream is closed, so secrets keeps its earlier value if
				// any step above fails.
				secrets = ks;
				
				
			} catch (NoSuchAlgorithmException | InvalidKeyException | InvalidKeySpecException
					| NoSuchPaddingException e1) {
				
				// The cause is kept inside the IllegalStateException. Failures of any other type
				// skip this catch and reach the outer one unchanged.
				throw new IllegalStateException(e$a.q(""), e1);
			}            
        }
		} catch (Throwable e) {
			// rethrow lets a checked throwable leave a() without a throws clause. Its return type
			// exists only so that this throw statement compiles, because rethrow itself never
			// returns.
			throw rethrow(e);
		}
	}    
    
    /**
     * Passes the string stored under id, together with a formatter, to parseDate. It returns that
     * Date unless after reports it later than a fresh new Date(), in which case it returns the
     * current time. Example: a stored moment one day ahead gives now, and one from last year is
     * returned as parsed. A failure in parseDate's target propagates unchanged.
     */
    public final Date a(String id)  {
    	String date;
		// A null result from cell 20 selects the current-time fallback. properties is null until
		// a() has run.
		if((date =  getProperty(properties, id)) == null) {
			return new Date();
		}
		Date aux;
		// A new SimpleDateFormat is built on every call, so no formatter instance is shared
		// between calls or threads.
		SimpleDateFormat format = new SimpleDateFormat(e$a.q(""));	
		// The Date used for the comparison and the one returned as the fallback come from separate
		// new Date() calls, so the fallback can be a few milliseconds later than the compared
		// time.
		if(after(aux = parseDate(format, date), new Date())){
			return new Date();
		} else {
			return aux;
		}
	}

	/**
	 * Null until a() has started; set even if a() later fails.
	 */
	public final File b() {
		return directory;
	}

	/**
	 * Null until a() completes its second read with loadSecrets true. The field is typed as
	 * Properties but holds an a instance.
	 */
	public final Properties d() {
		return secrets;
	}

	/**
	 * Null until a() has finished reading and closing the first file.
	 */
	public final Properties c() {
		return properties;
	}


// Call-site bootstrap: decodes the owner class, member name and descriptor packed in info
// and links a static or virtual handle of the requested type.
private static Object PN(Object invoker, Object name, Object type, Object info) {
  // Any Exception, such as an index error from a name shorter than eight chars or a class that
  // cannot be loaded, ends as a BootstrapMethodError with no cause attached.
  try {
  char[] buf = null; int ch = 0; int inlen = 0; int outlen = 0;
    // Either argument may be a char[] or a String. A String is copied into a new array, while a
    // char[] info is rewritten in place, so the caller's array changes.
    char[] nameChars = name instanceof char[] ? (char[]) name : ((java.lang.String) name).toCharArray();
    char[] data = info instanceof char[] ? (char[]) info : ((java.lang.String) info).toCharArray();
    // The first eight chars of name form four 32-bit seeds, two chars each, with the odd-indexed
    // char in the upper half. Example: chars 0x61 and 0x62 give the seed 0x00620061.
    int q = 0, w = 0, e = 0, r = 0, seeds[] = new int[] {
      nameChars[1] << 16 | nameChars[0],
      nameChars[3] << 16 | nameChars[2],
      nameChars[5] << 16 | nameChars[4],
      nameChars[7] << 16 | nameChars[6]
    };
    // Before chars 0, 8, 16 and so on, the four words advance through 48 mixing rounds, so each
    // group of eight chars uses fresh values. Int overflow wraps silently.
    for (int i = 0, l = data.length; i < l; i ++) {
      if (i%8 == 0) {
        for (int j = 0; j <= 47; j ++) {
          w += q + (q << 6 ^ q >> 8) + (seeds[j%4] + j);
          q += w + (w << 6 ^ w >> 8) + (seeds[j%4] + j);
          r += e + (e << 6 ^ e >> 8) + (seeds[j%4] + j);
          e += r + (r << 6 ^ r >> 8) + (seeds[j%4] + j);
        }
      }
      // Positions 0 and 4 take the upper 16 bits of q, 1 and 5 the low 16 bits of w, 2 and 6 the
      // upper 16 bits of e, and 3 and 7 the low 16 bits of r. The compound ^= narrows the result
      // back to char.
      switch (i%8) {
        case 0: data[i] ^= (q >> 16); break;
        case 1: data[i] ^= w; break;
        case 2: data[i] ^= (e >> 16); break;
        case 3: data[i] ^= r; break;
        case 4: data[i] ^= (q >> 16); break;
        case 5: data[i] ^= w; break;
        case 6: data[i] ^= (e >> 16); break;
        case 7: data[i] ^= r; break;
      }
    }
    java.lang.invoke.MethodHandle mh; 
    // After unscrambling, data[0] is the kind, data[1] the class-name length n, and data[2..n+1]
    // the class name. data[n+2] holds the member-name length m, data[n+3..n+m+2] the member name,
    // and the rest is the descriptor. Example: n = 16 and m = 3 put the member name at 19..21 and
    // the descriptor from 22 on.
    var declClass = Class.forName
      (new String(data, 2, data[1]));
    // The value 184 binds with findStatic. Every other value uses findVirtual, whose handle takes
    // the receiver as an extra first parameter.
    switch (data[0]) {
      case 184: {
        mh = ((java.lang.invoke.MethodHandles.Lookup) invoker).findStatic
          (declClass, new String(data, data[1] + 3, data[data[1] + 2]),
            java.lang.invoke.MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), 
              PropertiesLoader.class.getClassLoader()));
        break;
      }
      default: {
        mh = ((java.lang.invoke.MethodHandles.Lookup) invoker).findVirtual
          (declClass, new String(data, data[1] + 3, data[data[1] + 2]),
            java.lang.invoke.MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), 
              PropertiesLoader.class.getClassLoader()));
        break;
      }
    }
    // asType fits the handle to the call-site type, for example by casting Object parameters. A
    // mismatch it cannot bridge throws and becomes BootstrapMethodError. The ConstantCallSite's
    // target never changes afterwards.
    return new java.lang.invoke.ConstantCallSite(mh.asType((java.lang.invoke.MethodType) type));
  } catch (java.lang.Exception e) {
    throw new java.lang.BootstrapMethodError();
  }
}

/**
 * The unchecked cast to T lets the compiler treat any throwable as unchecked. At run time the same
 * object is thrown unchanged.
 */
private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
  throw (T) e;
}

// Caches each lazily linked call site, or the error raised while linking it.
private static final class Linkage {
	/**
	 * Twenty-three slots, one for each helper index from 0 to 22. Each slot starts null and is
	 * filled at most once.
	 */
	static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(23);

	/**
	 * Helpers store either a linked result with a null error, or a null value with the error that
	 * linking raised.
	 */
	final Object value;
	final LinkageError error;

	Linkage(Object value, LinkageError error) {
		this.value = value;
		this.error = error;
	}

	/**
	 * Only the first writer wins. A thread that loses the race drops its own result and returns
	 * the stored one, so every caller for an index sees the same linkage, including a cached
	 * error.
	 */
	static Linkage keep(int index, Object value, LinkageError error) {
		cells.compareAndSet(index, null, new Linkage(value, error));
		return cells.get(index);
	}

	Object get() {
		// A cached failure is rethrown on every later call, the same object each time, so linking
		// is never retried.
		if (error != null) throw error;
		return value;
	}

	/**
	 * Runs the bootstrap with the arguments (lookup, name, type, extra). It accepts only a
	 * CallSite whose target type equals args[2] exactly. Errors pass through unchanged, and any
	 * other throwable is wrapped in BootstrapMethodError with its cause.
	 */
	static Object site(java.lang.invoke.MethodHandle site, Object... args) {
		try {
		Object result = site.invokeWithArguments(args);
		if (!(result instanceof java.lang.invoke.CallSite)) {
			throw new ClassCastException();
		}
		// An exact match is required because each helper calls invokeExact, which fails on any
		// other type.
		if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2])) {
			throw new java.lang.invoke.WrongMethodTypeException();
		}
		return result;
		} catch (Error e) {
		throw e;
		} catch (Throwable e) {
		throw new java.lang.BootstrapMethodError(e);
		}
	}

	/**
	 * Requires a bootstrap with at least two parameters and a Lookup first. It then casts the
	 * bootstrap's result to the Class in args[2] through an identity handle.
	 */
	static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... inject) {
		try {
		Object[] args = inject;

		if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
			throw new java.lang.BootstrapMethodError();
		}
		return java.lang.invoke.MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
		} catch (Error e) {
		throw e;
		} catch (Throwable e) {
		throw new java.lang.BootstrapMethodError(e);
		}
	}

	/**
	 * A LinkageError cause is returned as it is. Otherwise IllegalAccessException,
	 * NoSuchMethodException and NoSuchFieldException become their matching Errors and anything
	 * else becomes IncompatibleClassChangeError, with the cause (or the exception itself)
	 * attached.
	 */
	static LinkageError failure(ReflectiveOperationException e) {
		if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
		LinkageError error = new IncompatibleClassChangeError(e.getMessage());
		if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
		if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
		if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
		error.initCause(e.getCause() == null ? e : e.getCause());
		return error;
	}

	/**
	 * Uses the same unchecked-cast trick as rethrow. The helpers use it to pass on whatever their
	 * target threw.
	 */
	static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
		throw (T) e;
	}
}

/**
 * This pattern is shared by every helper below: read a fixed cell, link on first use through site
 * with resolveBootstrap(), cache the call site or the LinkageError, then invokeExact the target.
 * This helper uses cell 0 and the type ()Base64.Encoder.
 */
private static java.util.Base64.Encoder getEncoder() {
    Linkage link = Linkage.cells.get(0);

    // Two threads may both see null and both link. keep makes them agree on the first stored
    // result.
    if (link == null) {
      try {
      link = Linkage.keep(0, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", encoderType(),
          ""), null);
      } catch (LinkageError error) {
        // Only LinkageErrors are cached here, and BootstrapMethodError is one of them. Other
        // Errors escape without being cached, so the next call links again.
        link = Linkage.keep(0, null, error);
      }
    }

    try{
    // The cast fixes the invokeExact type as ()Base64.Encoder, which site has already matched
    // against encoderType().
    return (java.util.Base64.Encoder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact();
    } catch (Throwable e) {
      // Whatever the target throws, checked or not, leaves unwrapped.
      throw Linkage.pass(e);
    }
  }

/**
 * Cell 1 caches a handle to a static method of this class with PN's shape, (Object, Object,
 * Object, Object)Object. Every other helper links through it, so a failure here is cached and
 * rethrown by all of them.
 */
private static java.lang.invoke.MethodHandle resolveBootstrap() {
    Linkage link = Linkage.cells.get(1);

    if (link == null) {
      try {
      link = Linkage.keep(1, java.lang.invoke.MethodHandles.lookup()
        .findStatic(PropertiesLoader.class, "", bootstrapType()), null);
      } catch (java.lang.ReflectiveOperationException e) {
        // Reflective failures become LinkageErrors before caching, so later calls throw an Error
        // instead of a checked exception.
        link = Linkage.keep(1, null, Linkage.failure(e));
      } catch (LinkageError error) {
        link = Linkage.keep(1, null, error);
      }
    }

    return (java.lang.invoke.MethodHandle) link.get();
  }

private static java.lang.invoke.MethodType bootstrapType() {
    Class<?>[] args = new Class<?>[]{ Object.class, Object.class, Object.class, Object.class };
    return java.lang.invoke.MethodType.methodType(Object.class, args);
  }

private static java.lang.invoke.MethodType encoderType() {
    Class<?>[] args = new Class<?>[]{  };
    return java.lang.invoke.MethodType.methodType(java.util.Base64.Encoder.class, args);
  }

/**
 * Same pattern, using cell 2 and a ()Base64.Decoder type. The constructor stores the result in
 * decoder.
 */
private static java.util.Base64.Decoder getDecoder() {
    Linkage link = Linkage.cells.get(2);

    if (link == null) {
      try {
      link = Linkage.keep(2, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", decoderType(),
          ""), null);
      } catch (LinkageError error) {
        link = Linkage.keep(2, null, error);
      }
    }

    try{
    return (java.util.Base64.Decoder) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact();
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

private static java.lang.invoke.MethodType decoderType() {
    Class<?>[] args = new Class<?>[]{  };
    return java.lang.invoke.MethodType.methodType(java.util.Base64.Decoder.class, args);
  }

/**
 * Cell 3, with type (Object)String. a() passes the raw path string.
 */
private static java.lang.String resolveString(Object thisRef) {
    Linkage link = Linkage.cells.get(3);

    if (link == null) {
      try {
      link = Linkage.keep(3, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", objectToStringType(),
          ""), null);
      } catch (LinkageError error) {
        link = Linkage.keep(3, null, error);
      }
    }

    try{
    return (java.lang.String) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(thisRef);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

private static java.lang.invoke.MethodType objectToStringType() {
    Class<?>[] args = new Class<?>[]{ Object.class };
    return java.lang.invoke.MethodType.methodType(java.lang.String.class, args);
  }

/**
 * Cell 4. a() passes directory and then resolves two segments on the Path it gets back.
 */
private static java.nio.file.Path toPath(Object thisRef) {
    Linkage link = Linkage.cells.get(4);

    if (link == null) {
      try {
      link = Linkage.keep(4, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", objectToPathType(),
          ""), null);
      } catch (LinkageError error) {
        link = Linkage.keep(4, null, error);
      }
    }

    try{
    return (java.nio.file.Path) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(thisRef);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

private static java.lang.invoke.MethodType objectToPathType() {
    Class<?>[] args = new Class<?>[]{ Object.class };
    return java.lang.invoke.MethodType.methodType(java.nio.file.Path.class, args);
  }

/**
 * Cell 5. a() passes the Path and StandardCharsets.UTF_8, and the BufferedReader it gets back is
 * closed on every path through one of cells 7, 9 or 10.
 */
private static java.io.BufferedReader newReader(Object thisRef, Object arg0) {
    Linkage link = Linkage.cells.get(5);

    if (link == null) {
      try {
      link = Linkage.keep(5, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", objectObjectToReaderType(),
          ""), null);
      } catch (LinkageError error) {
        link = Linkage.keep(5, null, error);
      }
    }

    try{
    return (java.io.BufferedReader) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(thisRef, arg0);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

private static java.lang.invoke.MethodType objectObjectToReaderType() {
    Class<?>[] args = new Class<?>[]{ Object.class, Object.class };
    return java.lang.invoke.MethodType.methodType(java.io.BufferedReader.class, args);
  }

/**
 * Cell 6. objectObjectToVoidType is shared with cells 8, 15 and 17, but each of those cells links
 * separately.
 */
private static void load(Object thisRef, Object arg0) {
    Linkage link = Linkage.cells.get(6);

    if (link == null) {
      try {
      link = Linkage.keep(6, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", objectObjectToVoidType(),
          ""), null);
      } catch (LinkageError error) {
        link = Linkage.keep(6, null, error);
      }
    }

    try{
    ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(thisRef, arg0);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

private static java.lang.invoke.MethodType objectObjectToVoidType() {
    Class<?>[] args = new Class<?>[]{ Object.class, Object.class };
    return java.lang.invoke.MethodType.methodType(void.class, args);
  }

/**
 * Cell 7, reached only when load has thrown.
 */
private static void closeFailedReader(Object thisRef) {
    Linkage link = Linkage.cells.get(7);

    if (link == null) {
      try {
      link = Linkage.keep(7, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", objectToVoidType(),
          ""), null);
      } catch (LinkageError error) {
        link = Linkage.keep(7, null, error);
      }
    }

    try{
    ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(thisRef);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

private static java.lang.invoke.MethodType objectToVoidType() {
    Class<?>[] args = new Class<?>[]{ Object.class };
    return java.lang.invoke.MethodType.methodType(void.class, args);
  }

/**
 * Cell 8. a() passes readError as the first argument and closeError as the second.
 */
private static void addReaderSuppressed(Object thisRef, Object arg0) {
    Linkage link = Linkage.cells.get(8);

    if (link == null) {
      try {
      link = Linkage.keep(8, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", objectObjectToVoidType(),
          ""), null);
      } catch (LinkageError error) {
        link = Linkage.keep(8, null, error);
      }
    }

    try{
    ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(thisRef, arg0);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

/**
 * Cell 9, the close path for a failure with no recorded cause.
 */
private static void closeReaderWithoutCause(Object thisRef) {
    Linkage link = Linkage.cells.get(9);

    if (link == null) {
      try {
      link = Linkage.keep(9, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", objectToVoidType(),
          ""), null);
      } catch (LinkageError error) {
        link = Linkage.keep(9, null, error);
      }
    }

    try{
    ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(thisRef);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

/**
 * Cell 10, the close after a successful read.
 */
private static void closeReader(Object thisRef) {
    Linkage link = Linkage.cells.get(10);

    if (link == null) {
      try {
      link = Linkage.keep(10, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", objectToVoidType(),
          ""), null);
      } catch (LinkageError error) {
        link = Linkage.keep(10, null, error);
      }
    }

    try{
    ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(thisRef);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

/**
 * Cell 11 returns Object. a() casts it to byte[] for the key.
 */
private static java.lang.Object readBytes(Object thisRef, Object arg0) {
    Linkage link = Linkage.cells.get(11);

    if (link == null) {
      try {
      link = Linkage.keep(11, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", objectObjectToObjectType(),
          ""), null);
      } catch (LinkageError error) {
        link = Linkage.keep(11, null, error);
      }
    }

    try{
    return (java.lang.Object) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(thisRef, arg0);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

private static java.lang.invoke.MethodType objectObjectToObjectType() {
    Class<?>[] args = new Class<?>[]{ Object.class, Object.class };
    return java.lang.invoke.MethodType.methodType(java.lang.Object.class, args);
  }

/**
 * Cell 12 declares String[] as its second parameter, so the segment array is passed as one
 * argument, not spread.
 */
private static java.nio.file.Path resolvePath(Object thisRef, String[] arg0) {
    Linkage link = Linkage.cells.get(12);

    if (link == null) {
      try {
      link = Linkage.keep(12, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", objectStringsToPathType(),
          ""), null);
      } catch (LinkageError error) {
        link = Linkage.keep(12, null, error);
      }
    }

    try{
    return (java.nio.file.Path) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(thisRef, arg0);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

private static java.lang.invoke.MethodType objectStringsToPathType() {
    Class<?>[] args = new Class<?>[]{ Object.class, String[].class };
    return java.lang.invoke.MethodType.methodType(java.nio.file.Path.class, args);
  }

/**
 * Cell 13 has the same (Object)String type as cell 3 but links separately. a() passes directory.
 */
private static java.lang.String fileAbsolutePath(Object thisRef) {
    Linkage link = Linkage.cells.get(13);

    if (link == null) {
      try {
      link = Linkage.keep(13, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", objectToStringType(),
          ""), null);
      } catch (LinkageError error) {
        link = Linkage.keep(13, null, error);
      }
    }

    try{
    return (java.lang.String) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(thisRef);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

/**
 * Cell 14. a() passes the decoder field and a new FileInputStream on the second file.
 */
private static java.io.InputStream decodingStream(Object thisRef, Object arg0) {
    Linkage link = Linkage.cells.get(14);

    if (link == null) {
      try {
      link = Linkage.keep(14, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", objectObjectToInputStreamType(),
          ""), null);
      } catch (LinkageError error) {
        link = Linkage.keep(14, null, error);
      }
    }

    try{
    return (java.io.InputStream) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(thisRef, arg0);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

private static java.lang.invoke.MethodType objectObjectToInputStreamType() {
    Class<?>[] args = new Class<?>[]{ Object.class, Object.class };
    return java.lang.invoke.MethodType.methodType(java.io.InputStream.class, args);
  }

/**
 * Cell 15. a() passes the a instance and the wrapped stream.
 */
private static void loadDecrypted(Object thisRef, Object arg0) {
    Linkage link = Linkage.cells.get(15);

    if (link == null) {
      try {
      link = Linkage.keep(15, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", objectObjectToVoidType(),
          ""), null);
      } catch (LinkageError error) {
        link = Linkage.keep(15, null, error);
      }
    }

    try{
    ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(thisRef, arg0);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

/**
 * Cell 16, the stream counterpart of cell 7, reached only after loadDecrypted has thrown.
 */
private static void closeFailedStream(Object thisRef) {
    Linkage link = Linkage.cells.get(16);

    if (link == null) {
      try {
      link = Linkage.keep(16, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", objectToVoidType(),
          ""), null);
      } catch (LinkageError error) {
        link = Linkage.keep(16, null, error);
      }
    }

    try{
    ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(thisRef);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

/**
 * Cell 17. a() passes decryptError first and the close failure second.
 */
private static void addStreamSuppressed(Object thisRef, Object arg0) {
    Linkage link = Linkage.cells.get(17);

    if (link == null) {
      try {
      link = Linkage.keep(17, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", objectObjectToVoidType(),
          ""), null);
      } catch (LinkageError error) {
        link = Linkage.keep(17, null, error);
      }
    }

    try{
    ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(thisRef, arg0);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

/**
 * Cell 18, the stream counterpart of cell 9.
 */
private static void closeStreamWithoutCause(Object thisRef) {
    Linkage link = Linkage.cells.get(18);

    if (link == null) {
      try {
      link = Linkage.keep(18, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", objectToVoidType(),
          ""), null);
      } catch (LinkageError error) {
        link = Linkage.keep(18, null, error);
      }
    }

    try{
    ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(thisRef);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

/**
 * Cell 19, the close after a successful second read.
 */
private static void closeStream(Object thisRef) {
    Linkage link = Linkage.cells.get(19);

    if (link == null) {
      try {
      link = Linkage.keep(19, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", objectToVoidType(),
          ""), null);
      } catch (LinkageError error) {
        link = Linkage.keep(19, null, error);
      }
    }

    try{
    ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(thisRef);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

/**
 * Cell 20. a(String) passes properties and id.
 */
private static java.lang.String getProperty(Object thisRef, Object arg0) {
    Linkage link = Linkage.cells.get(20);

    if (link == null) {
      try {
      link = Linkage.keep(20, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", objectObjectToStringType(),
          ""), null);
      } catch (LinkageError error) {
        link = Linkage.keep(20, null, error);
      }
    }

    try{
    return (java.lang.String) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(thisRef, arg0);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

private static java.lang.invoke.MethodType objectObjectToStringType() {
    Class<?>[] args = new Class<?>[]{ Object.class, Object.class };
    return java.lang.invoke.MethodType.methodType(java.lang.String.class, args);
  }

/**
 * Cell 21 returns a primitive boolean. The cast to boolean makes invokeExact expect exactly that
 * return type, with no boxing.
 */
private static boolean after(Object thisRef, Object arg0) {
    Linkage link = Linkage.cells.get(21);

    if (link == null) {
      try {
      link = Linkage.keep(21, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", objectObjectToBooleanType(),
          ""), null);
      } catch (LinkageError error) {
        link = Linkage.keep(21, null, error);
      }
    }

    try{
    return (boolean) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(thisRef, arg0);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

private static java.lang.invoke.MethodType objectObjectToBooleanType() {
    Class<?>[] args = new Class<?>[]{ Object.class, Object.class };
    return java.lang.invoke.MethodType.methodType(boolean.class, args);
  }

/**
 * Cell 22, the last index, which matches the array size of 23.
 */
private static java.util.Date parseDate(Object thisRef, Object arg0) {
    Linkage link = Linkage.cells.get(22);

    if (link == null) {
      try {
      link = Linkage.keep(22, Linkage.site
        (resolveBootstrap(), java.lang.invoke.MethodHandles.lookup(), "", objectObjectToDateType(),
          ""), null);
      } catch (LinkageError error) {
        link = Linkage.keep(22, null, error);
      }
    }

    try{
    return (java.util.Date) ((java.lang.invoke.CallSite) link.get()).getTarget().invokeExact(thisRef, arg0);
    } catch (Throwable e) {
      throw Linkage.pass(e);
    }
  }

private static java.lang.invoke.MethodType objectObjectToDateType() {
    Class<?>[] args = new Class<?>[]{ Object.class, Object.class };
    return java.lang.invoke.MethodType.methodType(java.util.Date.class, args);
  }
}
