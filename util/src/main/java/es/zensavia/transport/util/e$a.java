// Stand-in for the code's hidden strings: returns its argument as given, decoding nothing.
package es.zensavia.transport.util;

final class e$a {

    static String q(String value) {
        return value;
    }
}
