// Stand-in for the code's hidden strings: returns its argument as given, decoding nothing.
package es.zensavia.transport.util.a;

final class o {

    static String i(String value) {
        return value;
    }
}
