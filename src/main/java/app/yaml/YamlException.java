/*
 * Unchecked base exception for YAML errors, built from a message, a cause or both;
 * MarkedYamlException adds position marks.
 */
package app.yaml;

public class YamlException extends RuntimeException {
    private static final long serialVersionUID = -4738336175050337570L;

    public YamlException(String message) {
        super(message);
    }

    public YamlException(Throwable cause) {
        super(cause);
    }

    public YamlException(String message, Exception cause) {
        super(message, cause);
    }
}
