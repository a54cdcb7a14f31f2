/*
 * Treats the first child in sorted order as the highest-priority rule and evaluates it. Only when
 * that rule holds are the other children evaluated, and those that hold are collected in others.
 * execute runs the highest rule and then the collected ones in sorted order, so it relies on a
 * prior evaluate.
 */
package app.rules;

import org.jeasy.rules.api.Rule;
import org.jeasy.rules.api.Facts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

public final class PriorityRule extends AbstractRule {
    public HashSet others;
    public Rule highest;

    public PriorityRule() {
    }

    public PriorityRule(String name) {
        super(name);
    }

    @Override
    public final boolean evaluate(Facts ruleFacts) {
        // Reset on each evaluate so that results from an earlier call do not carry over.
        this.others = new HashSet();
        TreeSet treeSet = this.rules;
        ArrayList arrayList = new ArrayList(new TreeSet((Collection) treeSet));
        // An empty set makes get(0) throw IndexOutOfBoundsException.
        Rule rule = (Rule) arrayList.get(0);
        // Two children sharing the top priority, for example both 1, are rejected.
        if (arrayList.size() > 1 && ((Rule) arrayList.get(1)).getPriority() == rule.getPriority()) {
            throw new IllegalArgumentException("Only one rule can have highest priority");
        }
        this.highest = rule;
        // The other rules are only checked once the highest-priority rule holds
        if (rule.evaluate(ruleFacts)) {
            Iterator it = treeSet.iterator();
            while (it.hasNext()) {
                Rule other = (Rule) it.next();
                if (other != this.highest && other.evaluate(ruleFacts)) {
                    this.others.add(other);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final void execute(Facts ruleFacts) throws Exception {
        this.highest.execute(ruleFacts);
        // Sorted again because a HashSet keeps no order.
        ArrayList arrayList = new ArrayList(new TreeSet(this.others));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ((Rule) it.next()).execute(ruleFacts);
        }
    }
}
