/*
 * Immutable TokenResult that returns the token string given to its constructor.
 */
package iid;

public final class SimpleTokenResult implements TokenResult {
  public final String token;

  public SimpleTokenResult(String s) {
    this.token = s;
  }

  @Override
  public final String getToken() {
    return token;
  }
}
