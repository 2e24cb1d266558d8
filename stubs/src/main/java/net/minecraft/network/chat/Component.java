// Stand-in for Minecraft 1.20.1 (the game, not served here): a piece of chat text (literal or translated) with a style and appended parts.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import net.minecraft.ChatFormatting;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public interface Component {
    Style style();

    List<Component> siblings();

    /** This component's own text (translation resolved, arguments filled in), without the appended parts. */
    String contentText();

    default String getString() {
        StringBuilder out = new StringBuilder(contentText());
        for (Component c : siblings()) out.append(c.getString());
        return out.toString();
    }

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    /** Reads JSON text components (string, array, or object with text/translate/with/extra and style keys). */
    class Serializer {
        private Serializer() {
        }

        public static MutableComponent m_130701_(String json) {
            if (json == null) return null;
            try {
                JsonReader reader = new JsonReader(new StringReader(json));
                JsonElement element = new Gson().getAdapter(JsonElement.class).read(reader);
                if (reader.peek() != JsonToken.END_DOCUMENT) throw new JsonParseException("Trailing data in " + json);
                return element == null || element.isJsonNull() ? null : fromJson(element);
            } catch (IOException | IllegalStateException e) {
                throw new JsonParseException("Not a text component: " + json, e);
            }
        }

        private static MutableComponent fromJson(JsonElement e) {
            if (e.isJsonPrimitive()) return m_237113_(e.getAsString());
            if (e.isJsonArray()) {
                MutableComponent first = null;
                for (JsonElement part : e.getAsJsonArray()) {
                    if (first == null) first = fromJson(part);
                    else first.m_7220_(fromJson(part));
                }
                if (first == null) throw new JsonParseException("Empty text component array");
                return first;
            }
            JsonObject o = e.getAsJsonObject();
            MutableComponent c;
            if (o.has("text")) {
                c = m_237113_(o.get("text").getAsString());
            } else if (o.has("translate")) {
                List<Object> args = new ArrayList<>();
                // Arguments stay components; the game turns an unstyled literal argument with no
                // siblings into its bare string, which changes equals and toString but not
                // getString.
                if (o.has("with")) for (JsonElement a : o.getAsJsonArray("with")) args.add(fromJson(a));
                c = m_237110_(o.get("translate").getAsString(), args.toArray());
            } else {
                // Only the text and translate keys are read; the game also builds components from
                // the score, selector, keybind and nbt keys.
                throw new JsonParseException("Don't know how to turn " + o + " into a Component");
            }
            Style style = Style.f_131099_;
            if (o.has("color")) {
                String color = o.get("color").getAsString();
                Integer rgb = null;
                if (color.startsWith("#")) {
                    // A bad hex value throws here and names match in any case; the game treats a
                    // bad hex value as no colour and matches only lowercase names.
                    rgb = Integer.parseInt(color.substring(1), 16);
                } else {
                    for (ChatFormatting f : ChatFormatting.values()) {
                        if (f.rgb() != null && f.name().equalsIgnoreCase(color)) rgb = f.rgb();
                    }
                }
                style = style.withRgb(rgb);
            }
            if (o.has("bold")) style = style.withBold(o.get("bold").getAsBoolean());
            if (o.has("italic")) style = style.m_131136_(o.get("italic").getAsBoolean());
            if (o.has("underlined")) style = style.m_131162_(o.get("underlined").getAsBoolean());
            if (o.has("strikethrough")) style = style.withStrikethrough(o.get("strikethrough").getAsBoolean());
            if (o.has("obfuscated")) style = style.withObfuscated(o.get("obfuscated").getAsBoolean());
            c.setStyle(style);
            if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) c.m_7220_(fromJson(x));
            return c;
        }
    }
}
