/*
 * Supplies TLS client credentials from one key source: client alias requests get the single alias
 * from b.g(), and the chain and key come from b.e() and b.f() whatever alias is passed. Server
 * lookups return null.
 */
package es.zensavia.transport.a;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * Client key manager over the token's key set-up {@link b}: its alias, chain and key.
 */
public class a implements X509KeyManager {

    private final b keys;

    public a(b keys) {
        this.keys = keys;
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        // Key type and issuers are ignored; the array always holds exactly one alias.
        return new String[]{keys.g()};
    }

    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        return keys.g();
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return null;
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return null;
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        return keys.e();
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        return keys.f();
    }
}
