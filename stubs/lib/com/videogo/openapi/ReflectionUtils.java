// Stand-in for the EZVIZ open SDK's ReflectionUtils: turns a request object into JSON, field by field.
package com.videogo.openapi;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ReflectionUtils {

    /** Fields that are strings, numbers or booleans are put as they are, other objects as nested JSON */
    public static JSONObject convObjectToJSON(Object obj) throws JSONException {
        JSONObject json = new JSONObject();
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(obj);
                } catch (IllegalAccessException e) {
                    throw new JSONException(e.getMessage());
                }
                if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
                    json.putOpt(field.getName(), value);
                } else {
                    json.put(field.getName(), convObjectToJSON(value));
                }
            }
        }
        return json;
    }
}
