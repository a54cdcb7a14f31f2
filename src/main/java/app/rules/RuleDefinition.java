/*
 * Plain holder for a rule's name, expression, type, description, priority (Integer.MAX_VALUE - 1
 * by default) and tags, with child definitions nested in subRules.
 */
package app.rules;

import java.util.ArrayList;
import java.util.List;

public final class RuleDefinition {
    public String name;
    public String expression;
    public String type = "rule";
    public String description = "description";
    public int priority = 2147483646;
    public List<String> tags = new ArrayList();
    public List<RuleDefinition> subRules = new ArrayList();
}
