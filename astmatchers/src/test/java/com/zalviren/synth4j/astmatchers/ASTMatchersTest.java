/*
 * Tests the matcher entry points on one small parsed class. findAll returns each matching node
 * with its captures, findNodes returns the nodes alone, findUnique returns exactly one node, match
 * tests a single given node, and the InSubtreeUntil forms search below a node up to a limit. JUnit
 * makes a new instance per test, so each test works on its own parse of SOURCE. The parse and
 * names helpers are also used by ASTRegexTest.
 */
package com.zalviren.synth4j.astmatchers;

import com.zalviren.shaded.org.eclipse.jdt.core.dom.AST;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.ASTNode;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.ASTParser;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.CompilationUnit;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.MethodDeclaration;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.MethodInvocation;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.ReturnStatement;
import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

public class ASTMatchersTest {

    /**
     * The calls fall in a fixed visiting order: g and h inside f, then println inside g; the
     * counts asserted here and in ASTRegexTest rely on this shape.
     */
    static final String SOURCE = "class A {\n"
            + "    int f(int x) {\n"
            + "        if (x > 0) {\n"
            + "            return g(x);\n"
            + "        }\n"
            + "        return h();\n"
            + "    }\n"
            + "    void g() {\n"
            + "        System.out.println(\"g\");\n"
            + "    }\n"
            + "}\n";

    /**
     * Parses Java source with the relocated JDT parser.
     */
    static CompilationUnit parse(String source) {
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        // The cast at the return holds because the kind asks for a whole compilation unit; no
        // compiler options are set, so the parser's defaults apply.
        parser.setKind(ASTParser.K_COMPILATION_UNIT);
        parser.setSource(source.toCharArray());
        return (CompilationUnit) parser.createAST(null);
    }

    /**
     * Joins the identifiers of the given calls with commas, in list order; any node that is not a
     * MethodInvocation makes the cast throw ClassCastException.
     */
    static String names(List<? extends ASTNode> invocations) {
        return invocations.stream()
                .map(node -> ((MethodInvocation) node).getName().getIdentifier())
                .collect(Collectors.joining(","));
    }

    private final CompilationUnit unit = parse(SOURCE);

    @Test
    public void findAllReturnsEveryMatchInVisitingOrderWithItsCaptures() {
        // Both methods contain a call, so both match; the call captured under hasDescendant is the
        // first in visiting order, so f's capture is g(x) rather than h().
        List<MatchResult> matches = ASTMatchers.findAll(unit, ASTRegex.isA(MethodDeclaration.class).captureAs("method")
                .hasDescendant(ASTRegex.isA(MethodInvocation.class).captureAs("call")));

        assertEquals(2, matches.size());
        assertEquals("f", ((MethodDeclaration) matches.get(0).getMatchedNode()).getName().getIdentifier());
        assertSame(matches.get(0).getMatchedNode(), matches.get(0).get("method"));
        assertEquals("g", names(List.of(matches.get(0).get("call"))));
        assertEquals("println", names(List.of(matches.get(1).get("call"))));

        // The same pre-order without captures: f's two calls, then g's.
        assertEquals("g,h,println", names(ASTMatchers.findNodes(unit, ASTRegex.isA(MethodInvocation.class))));
    }

    @Test
    public void findUniqueReturnsTheSingleMatchOrThrows() {
        assertEquals("g", ASTMatchers.findUnique(unit, ASTRegex.methodWithName("g")).getName().getIdentifier());
        // No method is named k, and two nodes are MethodDeclarations: zero matches and several
        // matches both throw.
        assertThrows(IllegalArgumentException.class, () -> ASTMatchers.findUnique(unit, ASTRegex.methodWithName("k")));
        assertThrows(IllegalArgumentException.class,
                () -> ASTMatchers.findUnique(unit, ASTRegex.isA(MethodDeclaration.class)));
    }

    @Test
    public void matchTestsOneNode() {
        MethodDeclaration f = ASTMatchers.findUnique(unit, ASTRegex.methodWithName("f"));
        MethodDeclaration g = ASTMatchers.findUnique(unit, ASTRegex.methodWithName("g"));

        assertSame(f, ASTMatchers.match(ASTRegex.methodWithName("f"), f).get().getMatchedNode());
        // match tests only the node it is given, so g fails even though f exists elsewhere in the
        // tree.
        assertFalse(ASTMatchers.match(ASTRegex.methodWithName("f"), g).isPresent());
    }

    @Test
    public void findInSubtreeStopsAtTheLimit() {
        MethodDeclaration f = ASTMatchers.findUnique(unit, ASTRegex.methodWithName("f"));
        // Index 1 is return h(); index 0 is the if statement.
        ReturnStatement last = (ReturnStatement) f.getBody().statements().get(1);
        MethodDeclaration g = ASTMatchers.findUnique(unit, ASTRegex.methodWithName("g"));

        // The search stops at the limit, so h() inside it is not found, leaving only g(x).
        assertEquals("g", names(ASTMatchers.findNodesInSubtreeUntil(f, last, ASTRegex.isA(MethodInvocation.class))));
        // the limit is outside the subtree: every match in it
        List<MatchResult> all = ASTMatchers.findAllInSubtreeUntil(f, g, ASTRegex.isA(MethodInvocation.class));
        assertEquals("g,h", names(all.stream().map(MatchResult::getMatchedNode).collect(Collectors.toList())));
    }

}
