// Stand-in for Forge 47 (the loader, not served here): a capability value made on first use, which can be invalidated.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private final Supplier<? extends T> supplier;
    private T value;
    private boolean valid = true;

    private LazyOptional(Supplier<? extends T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    private T get() {
        if (!valid || supplier == null) return null;
        if (value == null) {
            value = supplier.get();
            if (value == null) throw new IllegalStateException("LazyOptional supplier returned null");
        }
        return value;
    }

    public boolean isPresent() {
        return valid && supplier != null;
    }

    public Optional<T> resolve() {
        return Optional.ofNullable(get());
    }

    /**
     * Forge's map returns an Optional; this one returns a LazyOptional, runs the mapper at once
     * and gives empty when it returns null.
     */
    public <U> LazyOptional<U> map(Function<? super T, ? extends U> mapper) {
        T v = get();
        U u = v == null ? null : mapper.apply(v);
        return u == null ? empty() : of(() -> u);
    }

    public T orElse(T other) {
        T v = get();
        return v != null ? v : other;
    }

    public void invalidate() {
        if (this == EMPTY || !valid) return;
        valid = false;
        value = null;
    }
}
