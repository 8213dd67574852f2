// Stand-in for the code's hidden strings: returns its argument as given, decoding nothing.
package es.zensavia.transport.a;

final class c$c {

    static String Z(String value) {
        return value;
    }
}
