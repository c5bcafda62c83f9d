/*
 * Reports a JSON parse failure together with its position in the input and the chain of keys that
 * leads to it. wrap builds one from a Jackson exception, and callers add keys with addPathSegment
 * as the error passes outward. getMessage then joins the source file, line, column, key path and
 * detail into one string.
 */
package app.parse.error;

import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.File;

public final class DocumentParseException extends Exception {
    public final String detail;
    public final JsonLocation location;
    private PathNode path;

    public DocumentParseException(String detail, JsonLocation location) {
        this.detail = detail;
        this.location = location;
        this.path = null;
    }

    /**
     * For example, a message such as Unexpected token at [Source: ...] becomes Unexpected token; a
     * message without that marker is kept whole.
     */
    public static DocumentParseException wrap(JsonProcessingException exception) {
        String message = exception.getMessage();
        // drop the parser's trailing source description from the message
        int sourceStart = message.lastIndexOf(" at [Source");
        if (sourceStart >= 0) {
            message = message.substring(0, sourceStart);
        }
        return new DocumentParseException(message, exception.getLocation());
    }

    public static void appendLocation(StringBuilder sb, JsonLocation location) {
        Object source = location.getSourceRef();
        if (source instanceof File) {
            sb.append(((File) source).getPath());
            sb.append(": ");
        }
        sb.append(location.getLineNr());
        sb.append(".");
        sb.append(location.getColumnNr());
    }

    /**
     * Each segment is quoted and pushed onto the head of the chain, so the outermost key must be
     * added last: adding b and then a prints "a"."b".
     */
    public DocumentParseException addPathSegment(String segment) {
        this.path = new PathNode("\"" + segment + "\"", this.path);
        return this;
    }

    @Override // java.lang.Throwable
    public String getMessage() {
        // For a file source this yields something like data.json: 3.7: "a"."b": detail; with no
        // path, the key part and its separator are left out.
        StringBuilder sb = new StringBuilder();
        appendLocation(sb, this.location);
        sb.append(": ");
        PathNode pathNode = this.path;
        if (pathNode != null) {
            while (true) {
                sb.append(pathNode.segment);
                pathNode = pathNode.next;
                if (pathNode == null) {
                    break;
                }
                sb.append(".");
            }
            sb.append(": ");
        }
        sb.append(this.detail);
        return sb.toString();
    }

    public static final class PathNode {
        public final String segment;
        public final PathNode next;

        public PathNode(String segment, PathNode next) {
            this.segment = segment;
            this.next = next;
        }
    }
}
