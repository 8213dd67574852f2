package es.zensavia.transport.util;

/**
 * Shared status of the last key check: whether it failed, the failure's message
 * and the message of the check.
 */
public final class g {

    private static final g INSTANCE = new g();

    private boolean failed;
    private String failure;
    private String check;

    private g() {
    }

    public static g a() {
        return INSTANCE;
    }

    public boolean b() {
        return failed;
    }

    public void a(boolean failed) {
        this.failed = failed;
    }

    public void a(String failure) {
        this.failure = failure;
    }

    public void b(String check) {
        this.check = check;
    }
}
