package servicios;

import z6.f_2;
import z6.l_2;

/**
 * Completion listener that ignores the result, so a failed token write is not reported.
 */
public class NoOpCompleteListener implements f_2<Void> {
    @Override
    public void onComplete(l_2<Void> task) {

    }
}
