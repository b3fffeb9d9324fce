/*
 * Stream helpers. dropWhile and takeWhile act as stateful filters, each with its own flag per
 * call. getPresent unwraps present Optionals, and partition splits match results by a predicate.
 */
package com.zalviren.synth4j.astmatchers;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class StreamFilters {

    private static class MutableBoolean {
        boolean b;
    }

    /**
     * Example: dropWhile(x -> x < 3) on 1,2,3,1 yields 3,1, because the first failing element is
     * kept and flips the flag.
     */
    public static <T> Stream<T> dropWhile(Predicate<T> predicate, Stream<T> stream) {
        MutableBoolean inTail = new MutableBoolean();
        return stream.filter(i -> {
            if (!inTail.b) {
                if (!predicate.test(i)) {
                    inTail.b = true;
                    return true;
                }
            } else {
                return true;
            }
            return false;
        });
    }

    public static <T> Stream<T> getPresent(Stream<Optional<T>> stream) {
        return stream.filter(Optional::isPresent).map(Optional::get);
    }

    /**
     * The stream is collected once so it can be filtered twice. Index 0 holds the passing elements
     * and index 1 the rest, each in their original order.
     */
    public static MatchResult[][] partition(Predicate<MatchResult> predicate, Stream<MatchResult> stream) {

        List<MatchResult> copy = stream.collect(Collectors.toList());

        return new MatchResult[][]{
            copy.stream().filter(predicate).toArray(MatchResult[]::new),
            copy.stream().filter(elem -> !predicate.test(elem)).toArray(MatchResult[]::new),};
    }

    /**
     * Example: takeWhile(x -> x < 3) on 1,2,3,1 yields 1,2. The source is still read to its end,
     * since filter does not stop early.
     */
    public static <T> Stream<T> takeWhile(Predicate<T> predicate, Stream<T> stream) {
        MutableBoolean inTail = new MutableBoolean();
        return stream.filter(i -> {
            if (!inTail.b) {
                if (!predicate.test(i)) {
                    inTail.b = true;
                    return false;
                }
                return true;
            }
            return false;
        });
    }

    private StreamFilters() {
    }
}
