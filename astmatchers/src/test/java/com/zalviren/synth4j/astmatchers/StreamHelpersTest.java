/*
 * Tests the stream helpers. descendants streams a node and everything under it in pre-order, and
 * StreamFilters drops or keeps a leading run, unwraps present Optionals and splits a stream by a
 * predicate.
 */
package com.zalviren.synth4j.astmatchers;

import com.zalviren.shaded.org.eclipse.jdt.core.dom.ASTNode;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.MethodInvocation;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.ReturnStatement;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.SimpleName;
import org.junit.Test;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class StreamHelpersTest {

    @Test
    public void descendantsAreTheNodeAndAllBelowInPreOrder() {
        // Index 1 is return h(), whose subtree is the call and the call's name.
        ReturnStatement returnH = ASTMatchers.findNodes(ASTMatchersTest.parse(ASTMatchersTest.SOURCE),
                ASTRegex.isA(ReturnStatement.class)).get(1);

        List<Class<?>> types = ASTDescendants.descendants(returnH)
                .map(ASTNode::getClass).collect(Collectors.toList());
        assertEquals(List.of(ReturnStatement.class, MethodInvocation.class, SimpleName.class), types);
    }

    @Test
    public void streamFilters() {
        // dropWhile discards only the leading run below 3, so the final 1 stays; takeWhile stops
        // at the first 3 and never reaches that 1.
        assertEquals(List.of(3, 1), StreamFilters.dropWhile(i -> i < 3, Stream.of(1, 2, 3, 1)).collect(Collectors.toList()));
        assertEquals(List.of(1, 2), StreamFilters.takeWhile(i -> i < 3, Stream.of(1, 2, 3, 1)).collect(Collectors.toList()));
        assertEquals(List.of("a"), StreamFilters.getPresent(Stream.of(Optional.<String>empty(), Optional.of("a")))
                .collect(Collectors.toList()));

        MatchResult a = new MatchResult(null);
        MatchResult b = new MatchResult(null);
        // The predicate compares identity, so results built from null suffice; the matching
        // elements come first in the returned pair of arrays.
        MatchResult[][] parts = StreamFilters.partition(result -> result == b, Stream.of(a, b));
        assertArrayEquals(new MatchResult[][]{{b}, {a}}, parts);
    }

}
