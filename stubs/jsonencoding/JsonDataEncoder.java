// Stand-in for Firebase's DataEncoder (com.google.firebase:firebase-encoders, served by no public
// registry): writes an object as JSON.
package jsonencoding;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Writer;

public class JsonDataEncoder {
    public final Gson gson = new Gson();

    public void encode(Object value, Writer writer) throws IOException {
        gson.toJson(value, writer);
        writer.flush();
    }
}
