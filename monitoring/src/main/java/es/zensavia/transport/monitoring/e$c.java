// Stand-in for the code's hidden strings: returns its argument as given, decoding nothing.
package es.zensavia.transport.monitoring;

final class e$c {

    static String U(String value) {
        return value;
    }
}
