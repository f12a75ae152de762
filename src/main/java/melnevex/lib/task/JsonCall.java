/*
 * Builds a JSON HTTP request from values fixed at construction, runs it on a new thread, and hands
 * either the converted reply or the exception's message to postResult. start spawns the thread and
 * send does the blocking exchange. The shared static mapper writes the body and reads the reply.
 * Each call opens and disconnects its own connection.
 */
package melnevex.lib.task;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.JavaType;

/**
 * An ApiCall that sends one JSON request on a background thread and reads the reply's "data"
 * (or the whole reply when it has none) as T. An HTTP error ends in a failed Result with the
 * error's message.
 */
public class JsonCall<T> extends ApiCall<T> {

    /**
     * Shared by every call and thread. Unknown fields in a reply are skipped rather than failing
     * the conversion.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final String method;
    private final String url;
    private final Object body;
    /**
     * Kept as a JavaType so a generic target, such as a list of some class, keeps its element
     * type.
     */
    private final JavaType type;
    private final String token;

    public JsonCall(String method, String url, Object body, Class<T> type, String token) {
        // Turns a plain class into the JavaType that the other constructor keeps.
        this(method, url, body, TypeFactory.defaultInstance().constructType(type), token);
    }

    public JsonCall(String method, String url, Object body, JavaType type, String token) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.type = type;
        this.token = token;
    }

    @Override
    protected void start() {
        // Each start makes a new thread, so send blocks that thread and never the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception from send, IO or JSON parsing alike, ends as a failed Result
                // carrying its message.
                try {
                    T data = send();
                    postResult(Result.success(data, ""));
                } catch (Exception e) {
                    postResult(Result.<T>failure(e.getMessage()));
                }
            }
        }).start();
    }

    private T send() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // Sends the device language with full weight, e.g. "en;q=1".
            connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage() + ";q=1");
            connection.setRequestProperty("Content-Type", "application/json");
            if (token != null) {
                // With token abc the header reads: Token token="abc".
                connection.setRequestProperty("Authorization", "Token token=\"" + token + "\"");
            }
            if (body != null) {
                // Output must be enabled before getOutputStream. A body is written only when one
                // was given.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                MAPPER.writeValue(out, body);
                out.close();
            }
            int status = connection.getResponseCode();
            // Statuses from 400 up read the error stream, which may be null when the server sent
            // no body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            JsonNode reply = in == null ? null : MAPPER.readTree(in);
            if (status >= 400) {
                // path never returns null, so message is null only when there was no reply. A
                // missing or non-text error.message falls back to e.g. "HTTP 404".
                JsonNode message = reply == null ? null : reply.path("error").path("message");
                throw new IOException(message != null && message.isTextual() ? message.getTextValue() : "HTTP " + status);
            }
            if (reply == null) {
                // A successful reply with no body gives a successful Result holding null.
                return null;
            }
            // {"data":[1,2]} converts [1,2], while {"id":1} has no data key and converts whole.
            JsonNode data = reply.has("data") ? reply.get("data") : reply;
            return MAPPER.readValue(data, type);
        } finally {
            // Runs on both the success and the error path.
            connection.disconnect();
        }
    }
}
