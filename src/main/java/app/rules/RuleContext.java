package app.rules;

import org.jeasy.rules.core.BasicRule;
import org.mvel2.ParserContext;

public final class RuleContext extends BasicRule {
    public final ParserContext context;

    public RuleContext() {
        super();
        // Each instance owns a new ParserContext, and the field is never reassigned.
        this.context = new ParserContext();
    }
}
