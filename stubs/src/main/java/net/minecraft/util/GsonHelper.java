// Stand-in for Minecraft 1.20.1 (the game, not served here): reads JSON members with fallbacks.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class GsonHelper {
    private GsonHelper() {
    }

    /** The member as an int, or the fallback when absent; a non-number is an error. */
    public static int m_13824_(JsonObject json, String name, int fallback) {
        JsonElement e = json.get(name);
        if (e == null || e.isJsonNull()) return fallback;
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) throw new com.google.gson.JsonSyntaxException("Expected " + name + " to be an int, was " + e);
        return e.getAsInt();
    }

    /** The member as a string, or the fallback when absent; a non-string is an error. */
    public static String m_13851_(JsonObject json, String name, String fallback) {
        JsonElement e = json.get(name);
        if (e == null || e.isJsonNull()) return fallback;
        if (!e.isJsonPrimitive()) throw new com.google.gson.JsonSyntaxException("Expected " + name + " to be a string, was " + e);
        return e.getAsString();
    }
}
