/*
 * Gson deserializer that reads the value as text and maps only "0" and "false" to false; anything
 * else, including "False" or "1", becomes true.
 */
package rs.netlink.android.misc;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

class BooleanTypeAdapter implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {

        return !(json.getAsString().equals("0") || json.getAsString().equals("false"));
    }
}
