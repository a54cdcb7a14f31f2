package iid;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.a_2;

/** Notifies the token listeners when the received token differs from the cached one. */
public final class TokenRefreshListener implements z6.h_2 {
  public final FirebaseInstanceId instanceId;
  public final a_2.a_3 previousToken;

  public TokenRefreshListener(FirebaseInstanceId firebaseInstanceId, a_2.a_3 a_3) {
    this.instanceId = firebaseInstanceId;
    this.previousToken = a_3;
  }

  @Override
  public final void b(Object object) {
    TokenResult tokenResult = (TokenResult) object;
    FirebaseInstanceId instanceId = this.instanceId;

    String token = tokenResult.getToken();

    // A missing cached token counts as a change, so every listener gets the first token.
    // getToken() must not return null here.
    if (this.previousToken == null || !token.equals(this.previousToken.a)) {

      for (ca.a_2.a_3 listeners : instanceId.h) {
        listeners.a(token);
      }
    }
  }
}
