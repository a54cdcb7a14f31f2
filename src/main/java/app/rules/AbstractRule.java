/*
 * Base for composite rules: child rules live in a TreeSet, iterated in their natural order, beside
 * a properties map; the constructors default the name to "rule".
 */
package app.rules;

import org.jeasy.rules.core.BasicRule;

import java.util.HashMap;
import java.util.TreeSet;

public abstract class AbstractRule extends BasicRule {
    public TreeSet rules;
    public final HashMap properties;

    public AbstractRule() {
        this("rule", 0);
    }

    public AbstractRule(String name) {
        this(name, 0);
    }

    public AbstractRule(String name, int i) {
        super(name);
        this.rules = new TreeSet();
        this.properties = new HashMap();
    }
}
