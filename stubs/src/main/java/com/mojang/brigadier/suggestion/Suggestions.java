// Stand-in for Mojang's brigadier command library (not served here): a list of completions.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> texts) {
}
