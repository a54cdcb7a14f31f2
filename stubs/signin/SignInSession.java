// Stand-in for the sign-in client of Google Play services' GoogleApiClient internals (play-services-base, served by no public registry; named here as the app's shrunken code names it):
// connect() would sign in and answer the callbacks; here it never answers.
package signin;

import app.api.internal.ConfigHost;

public class SignInSession {
    public void connect(ConfigHost callbacks) {
    }
}
