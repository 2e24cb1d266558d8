// Stand-in for DataFixerUpper (Mojang's serialization library, not served here): a two-way converter between values and JSON.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    DataResult<A> read(JsonElement json);

    DataResult<JsonElement> write(A value);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return read(ops.toJson(input));
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return write(input).map(ops::fromJson);
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(this, name);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.field(this, name).orElse(defaultValue, true);
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return of(json -> {
            if (json == null || !json.isJsonArray()) return DataResult.error("Not a list: " + json);
            List<A> out = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) {
                DataResult<A> r = element.read(e);
                // The first unreadable element fails the whole list with that element's message
                // alone, while DFU's list codec goes on and keeps the good elements as a partial
                // result.
                if (r.result().isEmpty()) return DataResult.error(r.error().get().message());
                out.add(r.result().get());
            }
            return DataResult.success(List.copyOf(out));
        }, list -> {
            JsonArray arr = new JsonArray();
            for (A a : list) {
                DataResult<JsonElement> r = element.write(a);
                if (r.result().isEmpty()) return DataResult.error(r.error().get().message());
                arr.add(r.result().get());
            }
            return DataResult.success(arr);
        });
    }

    static <A> Codec<A> of(Function<JsonElement, DataResult<A>> reader, Function<A, DataResult<JsonElement>> writer) {
        return new Codec<>() {
            @Override
            public DataResult<A> read(JsonElement json) {
                return reader.apply(json);
            }

            @Override
            public DataResult<JsonElement> write(A value) {
                return writer.apply(value);
            }
        };
    }

    private static <A> Codec<A> primitive(String kind, Function<JsonPrimitive, A> get, Function<JsonPrimitive, Boolean> accepts,
                                          Function<A, JsonPrimitive> put) {
        return of(json -> json != null && json.isJsonPrimitive() && accepts.apply(json.getAsJsonPrimitive())
                ? DataResult.success(get.apply(json.getAsJsonPrimitive()))
                : DataResult.error("Not a " + kind + ": " + json), a -> a == null ? DataResult.error("Null " + kind) : DataResult.success(put.apply(a)));
    }

    Codec<String> STRING = primitive("string", JsonPrimitive::getAsString, JsonPrimitive::isString, JsonPrimitive::new);
    Codec<Integer> INT = primitive("number", JsonPrimitive::getAsInt, JsonPrimitive::isNumber, JsonPrimitive::new);
    /**
     * Only JSON booleans read here, while DFU's JsonOps also reads a JSON number as a boolean,
     * with zero giving false.
     */
    Codec<Boolean> BOOL = primitive("boolean", JsonPrimitive::getAsBoolean, JsonPrimitive::isBoolean, JsonPrimitive::new);
}
