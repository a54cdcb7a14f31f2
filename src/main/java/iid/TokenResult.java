/*
 * One-method interface that hands out a token string. It is implemented by SimpleTokenResult and
 * read by TokenRefreshListener.
 */
package iid;

@Deprecated
public interface TokenResult {
  String getToken();
}
