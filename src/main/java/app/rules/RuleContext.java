package app.rules;

import app.eval.EvaluationContext;

public final class RuleContext extends android.support.v4.media.a_2 {
    public final EvaluationContext context;

    public RuleContext() {
        super();
        // Each instance owns a new EvaluationContext, and the field is never reassigned.
        this.context = new EvaluationContext();
    }
}
