// Stand-in for the code's hidden strings: returns its argument as given, decoding nothing.
package es.zensavia.transport.util.a;

final class ph {

    static String h(String value) {
        return value;
    }
}
