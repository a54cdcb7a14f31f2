/*
 * Success listener for a token task. It casts the result to TokenResult and compares its token
 * with the token field of the cached Store.Token. It calls onNewToken on each listener in the
 * instance's newTokenListeners only when there is no cached token or the two strings differ.
 */
package iid;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.Store;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

/** Notifies the token listeners when the received token differs from the cached one. */
public final class TokenRefreshListener implements OnSuccessListener {
  public final FirebaseInstanceId instanceId;
  public final Store.Token previousToken;

  public TokenRefreshListener(FirebaseInstanceId firebaseInstanceId, Store.Token a_3) {
    this.instanceId = firebaseInstanceId;
    this.previousToken = a_3;
  }

  @Override
  public final void onSuccess(Object object) {
    // If the task's result is not a TokenResult, this cast throws ClassCastException.
    TokenResult tokenResult = (TokenResult) object;
    FirebaseInstanceId instanceId = this.instanceId;

    String token = tokenResult.getToken();

    // If the cached token is "abc" and "abc" arrives, no listener is called. With no cached token,
    // listeners are always called. token must not be null, because equals is called on it.
    if (this.previousToken == null || !token.equals(this.previousToken.token)) {

      for (FirebaseInstanceIdInternal.NewTokenListener listeners : instanceId.newTokenListeners) {
        listeners.onNewToken(token);
      }
    }
  }
}
