// Stand-in for DataFixerUpper (Mojang's serialization library, not served here): reads and writes entries of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract DataResult<A> decode(JsonObject map);

    /** Adds this codec's entries for the value to the map; an error result if it can't. */
    public abstract DataResult<JsonObject> encode(A value, JsonObject map);

    static <A> MapCodec<A> field(Codec<A> codec, String name) {
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(JsonObject map) {
                JsonElement e = map.get(name);
                if (e == null) return DataResult.error("No key " + name + " in " + map);
                DataResult<A> r = codec.read(e);
                return r.result().isPresent() ? r : DataResult.error(name + ": " + r.error().get().message());
            }

            @Override
            public DataResult<JsonObject> encode(A value, JsonObject map) {
                return codec.write(value).map(json -> {
                    map.add(name, json);
                    return map;
                });
            }
        };
    }

    /** A missing or unreadable entry decodes as the fallback (only a missing one when {@code missingOnly}). */
    MapCodec<A> orElse(A fallback, boolean missingOnly) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(JsonObject map) {
                DataResult<A> r = self.decode(map);
                if (r.result().isPresent()) return r;
                return missingOnly && r.error().get().message().startsWith("No key ") ? DataResult.success(fallback)
                        : missingOnly ? r : DataResult.success(fallback);
            }

            @Override
            public DataResult<JsonObject> encode(A value, JsonObject map) {
                return self.encode(value, map);
            }
        };
    }

    public MapCodec<A> orElse(A fallback) {
        return orElse(fallback, false);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public DataResult<S> decode(JsonObject map) {
                return self.decode(map).map(to);
            }

            @Override
            public DataResult<JsonObject> encode(S value, JsonObject map) {
                return self.encode(from.apply(value), map);
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    /** The codec reading a whole JSON object with this map codec. */
    public Codec<A> codec() {
        return Codec.of(json -> json != null && json.isJsonObject() ? decode(json.getAsJsonObject())
                : DataResult.error("Not an object: " + json), a -> encode(a, new JsonObject()).map(o -> o));
    }
}
