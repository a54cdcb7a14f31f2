/*
 * Combines child rules with logical AND: evaluate stops at the first child that fails, and execute
 * runs every child in the set's order.
 */
package app.rules;

import org.jeasy.rules.api.Rule;
import org.jeasy.rules.api.Facts;

import java.util.Iterator;

public final class AndRule extends AbstractRule {
    public AndRule() {
    }

    public AndRule(String name) {
        super(name);
    }

    @Override
    public final boolean evaluate(Facts ruleFacts) {
        // An empty set evaluates false rather than vacuously true.
        if (this.rules.isEmpty()) {
            return false;
        }
        Iterator it = this.rules.iterator();
        while (it.hasNext()) {
            if (!((Rule) it.next()).evaluate(ruleFacts)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void execute(Facts ruleFacts) throws Exception {
        Iterator it = this.rules.iterator();
        while (it.hasNext()) {
            ((Rule) it.next()).execute(ruleFacts);
        }
    }
}
