/*
 * evaluate walks the children in set order and stores the first whose condition holds in matched,
 * which execute then runs, so evaluate must be called first.
 */
package app.rules;

import org.jeasy.rules.api.Rule;
import org.jeasy.rules.api.Facts;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

// Runs only the first contained rule whose condition holds
public final class FirstMatchRule extends AbstractRule {
    /**
     * Written only by evaluate; execute does nothing while it is null.
     */
    public Rule matched;

    public FirstMatchRule() {
        this.rules = new TreeSet((Collection) this.rules);
    }

    public FirstMatchRule(String name) {
        super(name, 0);
        this.rules = new TreeSet((Collection) this.rules);
    }

    @Override
    public final boolean evaluate(Facts ruleFacts) {
        Iterator it = this.rules.iterator();
        while (it.hasNext()) {
            Rule rule = (Rule) it.next();
            if (rule.evaluate(ruleFacts)) {
                this.matched = rule;
                return true;
            }
        }
        return false;
    }

    @Override
    public final void execute(Facts ruleFacts) throws Exception {
        Rule rule = this.matched;
        if (rule != null) {
            rule.execute(ruleFacts);
        }
    }
}
