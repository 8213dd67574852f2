// Stand-in for another maker's JNI library for the PKCS#11 token: the constructors a/b.java calls, with no token behind them.
package ru.centerinform.transporter.pki.jni;

public class PKCS11JNI {

    public PKCS11JNI(String libraryPath) {
    }

    public PKCS11JNI(String libraryPath, long flags) {
    }

    public PKCS11JNI(String tokenLabel, String libraryPath, long flags) {
    }
}
