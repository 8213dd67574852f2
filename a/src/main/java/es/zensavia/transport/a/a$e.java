// Stand-in for the code's hidden strings: returns its argument as given, decoding nothing.
package es.zensavia.transport.a;

final class a$e {

    static String V(String value) {
        return value;
    }
}
