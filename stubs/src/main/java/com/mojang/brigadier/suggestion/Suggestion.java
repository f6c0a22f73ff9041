// Stand-in for the host (brigadier): one completion text replacing a span of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

import java.util.Objects;

/**
 * Carries no tooltip in this stub, unlike brigadier, whose Suggestion also holds an optional
 * Message tooltip that counts in equals and hashCode and offers compareToIgnoreCase; here two
 * suggestions are equal when range and text match.
 */
public class Suggestion implements Comparable<Suggestion> {
    private final StringRange range;
    private final String text;

    public Suggestion(StringRange range, String text) {
        this.range = range;
        this.text = text;
    }

    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    public String apply(String input) {
        if (range.getStart() == 0 && range.getEnd() == input.length()) {
            return text;
        }
        StringBuilder result = new StringBuilder();
        if (range.getStart() > 0) {
            result.append(input, 0, range.getStart());
        }
        result.append(text);
        if (range.getEnd() < input.length()) {
            result.append(input.substring(range.getEnd()));
        }
        return result.toString();
    }

    public Suggestion expand(String command, StringRange range) {
        if (range.equals(this.range)) {
            return this;
        }
        StringBuilder result = new StringBuilder();
        if (range.getStart() < this.range.getStart()) {
            result.append(command, range.getStart(), this.range.getStart());
        }
        result.append(text);
        if (range.getEnd() > this.range.getEnd()) {
            result.append(command, this.range.getEnd(), range.getEnd());
        }
        return new Suggestion(range, result.toString());
    }

    @Override
    public int compareTo(Suggestion o) {
        return text.compareTo(o.text);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Suggestion that && range.equals(that.range) && text.equals(that.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(range, text);
    }

    @Override
    public String toString() {
        return text;
    }
}
