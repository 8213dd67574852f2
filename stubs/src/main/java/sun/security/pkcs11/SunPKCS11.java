// Stand-in for the Java 8 SunPKCS11(InputStream) constructor that JDK 17 lacks: a provider with no token behind it.
package sun.security.pkcs11;

import java.io.InputStream;
import java.security.AuthProvider;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;

public class SunPKCS11 extends AuthProvider {

    public SunPKCS11(InputStream configuration) {
        super("SunPKCS11", "17", "SunPKCS11 stand-in");
    }

    @Override
    public void login(Subject subject, CallbackHandler handler) {
    }

    @Override
    public void logout() {
    }

    @Override
    public void setCallbackHandler(CallbackHandler handler) {
    }
}
