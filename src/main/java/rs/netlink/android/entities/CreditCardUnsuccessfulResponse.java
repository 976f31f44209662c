package rs.netlink.android.entities;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The body of a failed credit-card request, {"responseData": {"status": 0, "messages": {...}}}.
 * The screens show getResponseData().getMessages().toString() in a toast, so the messages print
 * as their texts, one per line, rather than as JSON.
 */
public class CreditCardUnsuccessfulResponse {

    /**
     * This field has no serialized-name annotation, so its key is taken as it stands.
     */
    ResponseData responseData;

    /**
     * Never null: a body without responseData gives an empty one, whose messages print as "".
     */
    public ResponseData getResponseData() {
        if (responseData == null) {
            return new ResponseData();
        }
        return responseData;
    }

    /**
     * messages may be an object of field name to text (alert first), a list or a single text;
     * it is kept as read.
     */
    public static class ResponseData {

        JsonElement messages;

        public Messages getMessages() {
            return new Messages(messages);
        }
    }

    /**
     * The server texts of a failed request, printed by toString one per line in the order sent.
     */
    public static class Messages {

        private final ArrayList<String> texts = new ArrayList<>();

        Messages(JsonElement messages) {
            collect(messages);
        }

        private void collect(JsonElement element) {
            if (element == null || element.isJsonNull()) {
                return;
            }
            if (element.isJsonPrimitive()) {
                String text = element.getAsString();
                if (!text.trim().isEmpty()) {
                    texts.add(text);
                }
            } else if (element.isJsonArray()) {
                JsonArray array = element.getAsJsonArray();
                for (JsonElement item : array) {
                    collect(item);
                }
            } else if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    collect(entry.getValue());
                }
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (String text : texts) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(text);
            }
            return sb.toString();
        }
    }
}
