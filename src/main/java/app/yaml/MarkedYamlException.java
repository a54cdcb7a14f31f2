/*
 * Unchecked YAML error that keeps a context text and mark and a problem text and mark. It reports
 * them as a multi-line message built by toString, which getMessage returns.
 */
package app.yaml;

import org.yaml.snakeyaml.error.Mark;

public class MarkedYamlException extends YamlException {
    private static final long serialVersionUID = -9119388488683035101L;
    private String context;
    private Mark contextMark;
    private String problem;
    private Mark problemMark;
    private String note;

    public MarkedYamlException(String context, Mark contextMark, String problem, Mark problemMark, Exception cause) {
        // This joined string is passed to the superclass, but getMessage is overridden to return
        // toString instead.
        super(context + "; " + problem + "; " + problemMark, cause);
        this.context = context;
        this.contextMark = contextMark;
        this.problem = problem;
        this.problemMark = problemMark;
        this.note = null;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        String context = this.context;
        if (context != null) {
            sb.append(context);
            sb.append("\n");
        }
        Mark contextMark = this.contextMark;
        // The context mark is skipped only when a problem and a problem mark are both present and
        // the two marks have different names but the same line and column.
        if (contextMark != null && (this.problem == null || this.problemMark == null || contextMark.getName().equals(this.problemMark.getName()) || this.contextMark.getLine() != this.problemMark.getLine() || this.contextMark.getColumn() != this.problemMark.getColumn())) {
            sb.append(this.contextMark.toString());
            sb.append("\n");
        }
        String problem = this.problem;
        if (problem != null) {
            sb.append(problem);
            sb.append("\n");
        }
        Mark problemMark = this.problemMark;
        if (problemMark != null) {
            sb.append(problemMark.toString());
            sb.append("\n");
        }
        String note = this.note;
        // Each part that is present ends with a newline; absent parts leave no blank line.
        if (note != null) {
            sb.append(note);
            sb.append("\n");
        }
        return sb.toString();
    }

    @Override
    public final String getMessage() {
        return toString();
    }
}
