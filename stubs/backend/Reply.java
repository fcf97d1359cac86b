// Part of the backend stand-in (the app's servers, which no run may reach): one HTTP answer.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Status, content type, body and extra headers (such as Set-Cookie) of an answer. */
final class Reply {
    private static final Gson GSON = new Gson();

    final int code;
    final String contentType;
    final byte[] body;
    final List<String[]> headers = new ArrayList<String[]>();

    Reply(int code, String contentType, byte[] body) {
        this.code = code;
        this.contentType = contentType;
        this.body = body;
    }

    Reply header(String name, String value) {
        headers.add(new String[]{name, value});
        return this;
    }

    static Reply json(int code, JsonElement json) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(Req.UTF_8));
    }

    /** The app's success envelope: errcode 0, message "success" and data (left out when null). */
    static Reply ok(JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("errcode", 0);
        envelope.addProperty("message", "success");
        if (data != null) {
            envelope.add("data", data);
        }
        return json(200, envelope);
    }

    /** The app's failure envelope with an HTTP status. */
    static Reply fail(int status, int errcode, String message, String toast) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("errcode", errcode);
        envelope.addProperty("message", message);
        envelope.addProperty("toast", toast);
        return json(status, envelope);
    }

    static Reply bytes(String contentType, byte[] data) {
        return new Reply(200, contentType, data);
    }

    static Reply status(int code, String text) {
        return new Reply(code, "text/plain; charset=utf-8", text.getBytes(Req.UTF_8));
    }
}
