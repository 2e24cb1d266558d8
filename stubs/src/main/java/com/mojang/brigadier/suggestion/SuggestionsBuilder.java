// Stand-in for Mojang's brigadier command library (not served here): collects completions.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final List<String> texts = new ArrayList<>();

    public SuggestionsBuilder suggest(String text) {
        texts.add(text);
        return this;
    }

    public Suggestions build() {
        // Suggestions stay in call order with duplicates, while brigadier sorts them and removes
        // duplicates.
        return new Suggestions(List.copyOf(texts));
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
