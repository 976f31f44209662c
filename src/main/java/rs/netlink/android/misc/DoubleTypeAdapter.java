/*
 * Gson deserializer for Double that returns the element's numeric value and falls back to 0.0
 * whenever reading it as a double throws, for example for a string such as "abc".
 */
package rs.netlink.android.misc;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

class DoubleTypeAdapter implements JsonDeserializer<Double> {
   @Override
   public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
       try {
           return json.getAsDouble();
       } catch (Exception e) {
           return 0.0;
       }
   }
}
