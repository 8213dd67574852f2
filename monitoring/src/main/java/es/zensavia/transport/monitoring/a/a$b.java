// Stand-in for the code's hidden strings: returns its argument as given, decoding nothing.
package es.zensavia.transport.monitoring.a;

final class a$b {

    static String G(String value) {
        return value;
    }
}
