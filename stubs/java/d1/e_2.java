// Stand-in for the consent SDK's form error (no consent SDK here): an error code and a message.
package d1;

public final class e_2 {
    private final int code;
    private final String message;

    e_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
