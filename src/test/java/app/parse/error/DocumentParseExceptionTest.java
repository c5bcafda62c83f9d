/*
 * Checks that a Jackson parse failure, once wrapped and given path segments, reports the file
 * path, the location, the quoted path and the parser's own message.
 */
package app.parse.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class DocumentParseExceptionTest {

    @Test
    public void wrapsParseErrorWithFileLocationPathAndDetail() throws Exception {
        File file = File.createTempFile("tree", ".json");
        Files.write(file.toPath(), "{\n  \"a\": [1,\n  }".getBytes());
        try (JsonParser parser = new JsonFactory().createParser(file)) {
            while (parser.nextToken() != null) {
            }
            fail();
        } catch (JsonProcessingException e) {
            // Segments print in the reverse of the order they are added, so "b" then "a" gives
            // "a"."b"; the draining loop above ends only by throwing at the early closing brace.
            DocumentParseException wrapped = DocumentParseException.wrap(e).addPathSegment("b").addPathSegment("a");
            assertEquals(file.getPath() + ": 3.4: \"a\".\"b\": " + e.getOriginalMessage() + "\n", wrapped.getMessage());
        }
    }
}
