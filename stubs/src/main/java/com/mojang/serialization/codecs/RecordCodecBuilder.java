// Stand-in for DataFixerUpper (Mojang's serialization library, not served here): builds a codec for a record-like value from field codecs.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.Function;

/** One field of a record: how to read/write it and how to get it from the value. */
public final class RecordCodecBuilder<O, F> {
    final MapCodec<F> codec;
    final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> codec, Function<O, F> getter) {
        this.codec = codec;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec.codec();
    }

    /** Reads every field in order, then builds the value; writes each field got from the value. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> make) {
        MapCodec<O> codec = new MapCodec<>() {
            @Override
            public DataResult<O> decode(JsonObject map) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> r = fields.get(i).codec.decode(map);
                    // Reading stops at the first failing field and returns its message alone,
                    // while DFU decodes every field and joins all their error messages.
                    if (r.result().isEmpty()) return DataResult.error(r.error().get().message());
                    values[i] = r.result().get();
                }
                return DataResult.success(make.apply(values));
            }

            @Override
            public DataResult<JsonObject> encode(O value, JsonObject map) {
                for (RecordCodecBuilder f : fields) {
                    DataResult<JsonObject> r = f.codec.encode(f.getter.apply(value), map);
                    if (r.result().isEmpty()) return r;
                }
                return DataResult.success(map);
            }
        };
        return new RecordCodecBuilder<>(codec, Function.identity());
    }

    /**
     * Only groups of 2, 3, 9, 10 and 16 fields exist here, while DFU's Instance has group
     * overloads for every count from 1 to 16.
     */
    public static final class Instance<O> {
        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f0, RecordCodecBuilder<O, T2> f1) {
            return new P2<>(List.of(f0, f1));
        }

        public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> f0, RecordCodecBuilder<O, T2> f1, RecordCodecBuilder<O, T3> f2) {
            return new P3<>(List.of(f0, f1, f2));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9> P9<O, T1, T2, T3, T4, T5, T6, T7, T8, T9> group(RecordCodecBuilder<O, T1> f0, RecordCodecBuilder<O, T2> f1, RecordCodecBuilder<O, T3> f2, RecordCodecBuilder<O, T4> f3, RecordCodecBuilder<O, T5> f4, RecordCodecBuilder<O, T6> f5, RecordCodecBuilder<O, T7> f6, RecordCodecBuilder<O, T8> f7, RecordCodecBuilder<O, T9> f8) {
            return new P9<>(List.of(f0, f1, f2, f3, f4, f5, f6, f7, f8));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> P10<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> group(RecordCodecBuilder<O, T1> f0, RecordCodecBuilder<O, T2> f1, RecordCodecBuilder<O, T3> f2, RecordCodecBuilder<O, T4> f3, RecordCodecBuilder<O, T5> f4, RecordCodecBuilder<O, T6> f5, RecordCodecBuilder<O, T7> f6, RecordCodecBuilder<O, T8> f7, RecordCodecBuilder<O, T9> f8, RecordCodecBuilder<O, T10> f9) {
            return new P10<>(List.of(f0, f1, f2, f3, f4, f5, f6, f7, f8, f9));
        }

        public <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> P16<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16> group(RecordCodecBuilder<O, T1> f0, RecordCodecBuilder<O, T2> f1, RecordCodecBuilder<O, T3> f2, RecordCodecBuilder<O, T4> f3, RecordCodecBuilder<O, T5> f4, RecordCodecBuilder<O, T6> f5, RecordCodecBuilder<O, T7> f6, RecordCodecBuilder<O, T8> f7, RecordCodecBuilder<O, T9> f8, RecordCodecBuilder<O, T10> f9, RecordCodecBuilder<O, T11> f10, RecordCodecBuilder<O, T12> f11, RecordCodecBuilder<O, T13> f12, RecordCodecBuilder<O, T14> f13, RecordCodecBuilder<O, T15> f14, RecordCodecBuilder<O, T16> f15) {
            return new P16<>(List.of(f0, f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14, f15));
        }

    }

    public interface F2<T1, T2, R> {
        R apply(T1 a0, T2 a1);
    }

    public record P2<O, T1, T2>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F2<T1, T2, O> f) {
            return build(fields, v -> f.apply((T1) v[0], (T2) v[1]));
        }
    }

    public interface F3<T1, T2, T3, R> {
        R apply(T1 a0, T2 a1, T3 a2);
    }

    public record P3<O, T1, T2, T3>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F3<T1, T2, T3, O> f) {
            return build(fields, v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }
    }

    public interface F9<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> {
        R apply(T1 a0, T2 a1, T3 a2, T4 a3, T5 a4, T6 a5, T7 a6, T8 a7, T9 a8);
    }

    public record P9<O, T1, T2, T3, T4, T5, T6, T7, T8, T9>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F9<T1, T2, T3, T4, T5, T6, T7, T8, T9, O> f) {
            return build(fields, v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8]));
        }
    }

    public interface F10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, R> {
        R apply(T1 a0, T2 a1, T3 a2, T4 a3, T5 a4, T6 a5, T7 a6, T8 a7, T9 a8, T10 a9);
    }

    public record P10<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, O> f) {
            return build(fields, v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9]));
        }
    }

    public interface F16<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16, R> {
        R apply(T1 a0, T2 a1, T3 a2, T4 a3, T5 a4, T6 a5, T7 a6, T8 a7, T9 a8, T10 a9, T11 a10, T12 a11, T13 a12, T14 a13, T15 a14, T16 a15);
    }

    public record P16<O, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, F16<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16, O> f) {
            return build(fields, v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6], (T8) v[7], (T9) v[8], (T10) v[9], (T11) v[10], (T12) v[11], (T13) v[12], (T14) v[13], (T15) v[14], (T16) v[15]));
        }
    }

}
