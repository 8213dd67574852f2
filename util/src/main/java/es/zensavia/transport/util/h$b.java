// Stand-in for the code's hidden strings: returns its argument as given, decoding nothing.
package es.zensavia.transport.util;

final class h$b {

    static String g(String value) {
        return value;
    }
}
