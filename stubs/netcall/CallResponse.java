// Stand-in for an HTTP client's response (named here under the package the app's shrunken code
// gives it): the raw response with its status code.
package netcall;

public class CallResponse {
    public final Raw raw;

    public CallResponse(int code) {
        this.raw = new Raw(code);
    }

    public static class Raw {
        public final int code;

        public Raw(int code) {
            this.code = code;
        }
    }
}
