/*
 * Builds one string from values taken from properties resources, left-padding the second value
 * with zeros to at least six characters. Every call except the padding goes through a private
 * invokeSite method whose target is resolved on first use: the bootstrap Cu decodes its data
 * argument into a class, method name and descriptor and returns a constant call site. Linkage
 * caches each resolved site, or the LinkageError from resolving it, in a shared fifteen-cell
 * array, so each site is linked at most once and a failed link fails the same way on every later
 * call.
 */
package es.zensavia.transport.monitoring;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.apache.commons.lang.StringUtils;

public class Monitoring {

	/**
	 * Gets one value from each of two loaded Properties, pads the second, then runs a new
	 * StringBuilder through three sites in a fixed order: the first value, another constant
	 * string, then the padded value. Site 2 turns the builder into the returned String.
	 */
	public static String build() {
		String first = invokeSite0(loadProperties(e$c.U("")), e$c.U(""), e$c.U(""));
		// leftPad only lengthens, so "42" becomes "000042" while a seven-character value is
		// returned unchanged.
		String second = StringUtils.leftPad(invokeSite1(loadProperties(e$c.U("")), e$c.U(""), e$c.U("")), 6, '0');
		return invokeSite2(invokeSite3(invokeSite4(invokeSite5(new StringBuilder(), first), e$c.U("")), second));
	}

	/**
	 * Never returns null: a missing resource or an IOException while reading yields the Properties
	 * object as it stands, which is empty when the resource was not found.
	 */
	private static Properties loadProperties(String propFileName) {
		try {
			Properties props = new Properties();
			try {
				// A null stream from this site means the resource is absent, and the empty
				// Properties is returned without reading anything.
				InputStream inputStream = invokeSite6(Monitoring.class, propFileName);
				Throwable primary = null;
				if (inputStream == null) {
					Properties result = props;
					if (inputStream != null) {
						invokeSite7(inputStream);
					}
					return result;
				}
				Properties result;
				try {
					try {
						// Sites 8 and 9 run on the stream in this order, and the same Properties
						// instance is returned, so whatever site 8 stored into props is what
						// callers see.
						invokeSite8(props, inputStream);
						invokeSite9(inputStream);
						result = props;
					} catch (Throwable ex) {
						Throwable failure = ex;
						// Recording the first failure lets the close step below tell a failed read
						// apart from a failure in the close itself.
						primary = ex;
						throw failure;
					}
				} catch (Throwable ex) {
					if (inputStream != null) {
						if (primary != null) {
							// When the body already failed, a failure from site 10 is passed to
							// site 11 together with the first failure, so the first failure is
							// what gets rethrown instead of being lost.
							try {
								invokeSite10(inputStream);
							} catch (Throwable closeFailure) {
								invokeSite11(primary, closeFailure);
							}
						} else {
							invokeSite12(inputStream);
						}
					}
					throw ex;
				}
				if (inputStream != null) {
					invokeSite13(inputStream);
				}
				return result;
			} catch (IOException ex) {
				return props;
			}
		} catch (Throwable undeclared) {
			// rethrow lets a checked Throwable leave a method that declares none, and the throw
			// keeps the compiler's flow analysis satisfied.
			throw rethrow(undeclared);
		}
	}

	// Bootstrap for the dynamic call sites: the call site name is the key that decodes the static argument
	// into the target class, method name and descriptor.
	private static Object Cu(Object lookup, Object name, Object type, Object data) {
		MethodHandle handle;
		try {
			char[] entropy4;
			try {
				// The name may arrive as a char array or a String; a failed cast raises
				// ClassCastException, which sends the String case to the fallback.
				entropy4 = (char[]) name;
			} catch (Exception ex) {
				entropy4 = ((String) name).toCharArray();
			}
			// The first eight chars become four 32-bit key words, odd char in the high half: chars
			// 'a','b' give cipherKey[0] = 0x00620061. A name shorter than eight chars throws here
			// and ends as BootstrapMethodError.
			int[] cipherKey = new int[4];
			cipherKey[0] = entropy4[1] << 16 | entropy4[0];
			cipherKey[1] = entropy4[3] << 16 | entropy4[2];
			cipherKey[2] = entropy4[5] << 16 | entropy4[4];
			cipherKey[3] = entropy4[7] << 16 | entropy4[6];
			int v0 = 0, v1 = 0, v2 = 0, v3 = 0;
			char[] cypherdata;
			try {
				cypherdata = (char[]) data;
			} catch (Exception ex) {
				cypherdata = ((String) data).toCharArray();
			}
			// The data is decoded in place, one char at a time, by XOR with a running state in
			// v0..v3.
			int cryptLenght = cypherdata.length;
			for (int i = 0; i < cryptLenght; i++) {
				// Before each block of eight chars the state is stirred through 48 rounds using
				// all four key words; the state carries over between blocks, so each block depends
				// on all earlier ones.
				if (i % 8 == 0) {
					for (int j = 0; j <= 47; j++) {
						v1 += v0 + ((v0 << 6) ^ (v0 >> 8)) + (cipherKey[j % 4] + j);
						v0 += v1 + ((v1 << 6) ^ (v1 >> 8)) + (cipherKey[j % 4] + j);
						v3 += v2 + ((v2 << 6) ^ (v2 >> 8)) + (cipherKey[j % 4] + j);
						v2 += v3 + ((v3 << 6) ^ (v3 >> 8)) + (cipherKey[j % 4] + j);
					}
				}
				// Positions 0 and 4 use the upper half of v0, 1 and 5 the low bits of v1, 2 and 6
				// the upper half of v2, 3 and 7 the low bits of v3; the char cast keeps only the
				// low 16 bits.
				switch (i % 8) {
				case 0:
					cypherdata[i] = (char) (cypherdata[i] ^ (v0 >> 16));
					break;
				case 1:
					cypherdata[i] = (char) (cypherdata[i] ^ (v1));
					break;
				case 2:
					cypherdata[i] = (char) (cypherdata[i] ^ (v2 >> 16));
					break;
				case 3:
					cypherdata[i] = (char) (cypherdata[i] ^ (v3));
					break;
				case 4:
					cypherdata[i] = (char) (cypherdata[i] ^ (v0 >> 16));
					break;
				case 5:
					cypherdata[i] = (char) (cypherdata[i] ^ (v1));
					break;
				case 6:
					cypherdata[i] = (char) (cypherdata[i] ^ (v2 >> 16));
					break;
				case 7:
					cypherdata[i] = (char) (cypherdata[i] ^ (v3));
					break;
				}
			}
			// Decoded layout: char 0 picks the lookup kind, char 1 is the class-name length L,
			// then the name, then a method-name length M at index L+2, the method name, and the
			// descriptor from index L+M+3 to the end; with L=3 the class name is chars 2 to 4, M
			// is at 5 and the descriptor starts at 6+M.
			Class<?> c = Class.forName(new String(cypherdata,2,cypherdata[1]));
			MethodHandle mh;
			// The value 0xb8 selects a static method; any other value selects a virtual one, whose
			// receiver becomes the first parameter of the handle.
			switch (cypherdata[0]) {
			case 0xb8:
				mh = ((MethodHandles.Lookup) lookup).findStatic(c,new String(cypherdata,cypherdata[1]+3,cypherdata[cypherdata[1]+2]),MethodType.fromMethodDescriptorString(new String(cypherdata,cypherdata[1]+cypherdata[cypherdata[1]+2]+3,cypherdata.length-(cypherdata[1]+cypherdata[cypherdata[1]+2]+3)),Monitoring.class.getClassLoader()));
				break;
			default:
				mh = ((MethodHandles.Lookup) lookup).findVirtual(c,new String(cypherdata,cypherdata[1]+3,cypherdata[cypherdata[1]+2]),MethodType.fromMethodDescriptorString(new String(cypherdata,cypherdata[1]+cypherdata[cypherdata[1]+2]+3,cypherdata.length-(cypherdata[1]+cypherdata[cypherdata[1]+2]+3)),Monitoring.class.getClassLoader()));
				break;
			}
			// Adapting to the requested site type lets callers pass Object arguments; a type that
			// cannot be adapted throws and is reported as BootstrapMethodError.
			handle = mh.asType((MethodType) type);
		} catch (Exception v) {
			// Every Exception in decoding or lookup surfaces as a BootstrapMethodError that
			// carries no cause.
			throw new BootstrapMethodError();
		}
		return new ConstantCallSite(handle);
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static String invokeSite0(Object a1, Object a2, Object a3) {
		// Cell 0 is empty until the first call; the bootstrap handle itself lives in cell 1, so
		// the sites use cells 0 and 2 to 14.
		Linkage linked = Linkage.cells.get(0);
		if (linked == null) {
			try {
				// keep stores only if the cell is still empty, so when two threads link at once
				// both go on with whichever result was stored first.
				linked = Linkage.keep(0,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromThree(),
						""),
						null);
			} catch (LinkageError e) {
				// The LinkageError is cached, and get rethrows it on this and every later call
				// instead of linking again.
				linked = Linkage.keep(0, null, e);
			}
		}
		try {
			// invokeExact needs the exact type (Object,Object,Object)String, which the Object
			// parameters and the String cast supply, matching stringFromThree.
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2, a3);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodHandle bootstrapHandle() {
		Linkage linked = Linkage.cells.get(1);
		if (linked == null) {
			try {
				// Resolved once and shared by every site; a reflective failure is turned into the
				// matching LinkageError before it is cached.
				linked = Linkage.keep(1, MethodHandles.lookup().findStatic(Monitoring.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException e) {
				linked = Linkage.keep(1, null, Linkage.failure(e));
			} catch (LinkageError e) {
				linked = Linkage.keep(1, null, e);
			}
		}
		return (MethodHandle) linked.get();
	}

	/**
	 * Four Object parameters returning Object, the shape Cu is declared with.
	 */
	private static MethodType bootstrapType() {
		Class<?>[] ptypes = {Object.class, Object.class, Object.class, Object.class};
		return MethodType.methodType(Object.class, ptypes);
	}

	private static MethodType stringFromThree() {
		Class<?>[] ptypes = {Object.class, Object.class, Object.class};
		return MethodType.methodType(String.class, ptypes);
	}

	private static String invokeSite1(Object a1, Object a2, Object a3) {
		Linkage linked = Linkage.cells.get(2);
		if (linked == null) {
			try {
				linked = Linkage.keep(2,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromThree(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(2, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2, a3);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Same lazy pattern in cell 3, with one argument and a String result.
	 */
	private static String invokeSite2(Object a1) {
		Linkage linked = Linkage.cells.get(3);
		if (linked == null) {
			try {
				linked = Linkage.keep(3,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringFromOne(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(3, null, e);
			}
		}
		try {
			return (String) ((CallSite) linked.get()).getTarget().invokeExact(a1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType stringFromOne() {
		Class<?>[] ptypes = {Object.class};
		return MethodType.methodType(String.class, ptypes);
	}

	/**
	 * Cells 4, 5 and 6 all use the (Object,Object)StringBuilder type, so these three sites differ
	 * only in the cell and in their data.
	 */
	private static StringBuilder invokeSite3(Object a1, Object a2) {
		Linkage linked = Linkage.cells.get(4);
		if (linked == null) {
			try {
				linked = Linkage.keep(4,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(4, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType builderFromTwo() {
		Class<?>[] ptypes = {Object.class, Object.class};
		return MethodType.methodType(StringBuilder.class, ptypes);
	}

	private static StringBuilder invokeSite4(Object a1, Object a2) {
		Linkage linked = Linkage.cells.get(5);
		if (linked == null) {
			try {
				linked = Linkage.keep(5,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(5, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static StringBuilder invokeSite5(Object a1, Object a2) {
		Linkage linked = Linkage.cells.get(6);
		if (linked == null) {
			try {
				linked = Linkage.keep(6,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", builderFromTwo(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(6, null, e);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	/**
	 * Cell 7; a null result is passed straight back to loadProperties, which treats it as a
	 * missing resource.
	 */
	private static InputStream invokeSite6(Object a1, Object a2) {
		Linkage linked = Linkage.cells.get(7);
		if (linked == null) {
			try {
				linked = Linkage.keep(7,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", streamFromTwo(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(7, null, e);
			}
		}
		try {
			return (InputStream) ((CallSite) linked.get()).getTarget().invokeExact(a1, a2);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType streamFromTwo() {
		Class<?>[] ptypes = {Object.class, Object.class};
		return MethodType.methodType(InputStream.class, ptypes);
	}

	/**
	 * The void sites in cells 8 to 14 are invoked for their effect only; anything their targets
	 * throw is passed on unchanged by Linkage.pass.
	 */
	private static void invokeSite7(Object a1) {
		Linkage linked = Linkage.cells.get(8);
		if (linked == null) {
			try {
				linked = Linkage.keep(8,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromOne(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(8, null, e);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(a1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType voidFromOne() {
		Class<?>[] ptypes = {Object.class};
		return MethodType.methodType(void.class, ptypes);
	}

	private static void invokeSite8(Object a1, Object a2) {
		Linkage linked = Linkage.cells.get(9);
		if (linked == null) {
			try {
				linked = Linkage.keep(9,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(9, null, e);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(a1, a2);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static MethodType voidFromTwo() {
		Class<?>[] ptypes = {Object.class, Object.class};
		return MethodType.methodType(void.class, ptypes);
	}

	private static void invokeSite9(Object a1) {
		Linkage linked = Linkage.cells.get(10);
		if (linked == null) {
			try {
				linked = Linkage.keep(10,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromOne(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(10, null, e);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(a1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static void invokeSite10(Object a1) {
		Linkage linked = Linkage.cells.get(11);
		if (linked == null) {
			try {
				linked = Linkage.keep(11,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromOne(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(11, null, e);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(a1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static void invokeSite11(Object a1, Object a2) {
		Linkage linked = Linkage.cells.get(12);
		if (linked == null) {
			try {
				linked = Linkage.keep(12,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromTwo(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(12, null, e);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(a1, a2);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static void invokeSite12(Object a1) {
		Linkage linked = Linkage.cells.get(13);
		if (linked == null) {
			try {
				linked = Linkage.keep(13,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromOne(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(13, null, e);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(a1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	private static void invokeSite13(Object a1) {
		Linkage linked = Linkage.cells.get(14);
		if (linked == null) {
			try {
				linked = Linkage.keep(14,
						Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidFromOne(),
						""),
						null);
			} catch (LinkageError e) {
				linked = Linkage.keep(14, null, e);
			}
		}
		try {
			((CallSite) linked.get()).getTarget().invokeExact(a1);
		} catch (Throwable thrown) {
			throw Linkage.pass(thrown);
		}
	}

	// Caches each linked call site (or the linkage error) once per cell.
	private static final class Linkage {

		/**
		 * One cell per linked item; a cell is written at most once, because keep only replaces
		 * null.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(15);

		/**
		 * Exactly one of value and error is meaningful: a stored error means linking failed.
		 */
		final Object value;
		final LinkageError error;

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		/**
		 * Rethrows the cached error on every call, so a failed site keeps failing the same way.
		 */
		Object get() {
			if (error != null) {
				throw error;
			}
			return value;
		}

		/**
		 * arguments are lookup, name, type and data in that order, passed positionally to the
		 * bootstrap.
		 */
		static Object site(MethodHandle bootstrap, Object... arguments) {
			try {
				Object made = bootstrap.invokeWithArguments(arguments);
				if (!(made instanceof CallSite)) {
					throw new ClassCastException();
				}
				// The target must have exactly the requested type, or a later invokeExact would
				// fail with a less clear error.
				if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
					throw new WrongMethodTypeException();
				}
				return made;
			} catch (Error e) {
				throw e;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error e) {
				throw e;
			} catch (Throwable thrown) {
				throw new BootstrapMethodError(thrown);
			}
		}

		/**
		 * Maps a reflective exception to the LinkageError of the same kind, so
		 * NoSuchMethodException becomes NoSuchMethodError carrying the same message.
		 */
		static LinkageError failure(ReflectiveOperationException error) {
			if (error.getCause() instanceof LinkageError) {
				return (LinkageError) error.getCause();
			}
			LinkageError ex = new IncompatibleClassChangeError(error.getMessage());
			if (error instanceof IllegalAccessException) {
				ex = new IllegalAccessError(error.getMessage());
			}
			if (error instanceof NoSuchMethodException) {
				ex = new NoSuchMethodError(error.getMessage());
			}
			if (error instanceof NoSuchFieldException) {
				ex = new NoSuchFieldError(error.getMessage());
			}
			// The cause is the original exception's cause when there is one, otherwise the
			// exception itself.
			ex.initCause(error.getCause() == null ? error : error.getCause());
			return ex;
		}

		/**
		 * Lets invokeExact's Throwable leave the site methods unchecked and unwrapped, and the
		 * return type allows callers to write throw.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}
}
