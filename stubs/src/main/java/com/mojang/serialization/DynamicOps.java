// Stand-in for DataFixerUpper (Mojang's serialization library, not served here): a data format codecs read and write.
package com.mojang.serialization;

import com.google.gson.JsonElement;

/** Codecs here work on JSON trees; a format converts its values to and from them. */
public interface DynamicOps<T> {
    JsonElement toJson(T value);

    T fromJson(JsonElement json);
}
