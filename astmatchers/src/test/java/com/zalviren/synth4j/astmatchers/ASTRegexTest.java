/*
 * Checks what each ASTRegex pattern matches by counting or listing the nodes findNodes returns
 * from the shared SOURCE. It covers type and predicate tests, and/or, tests on a part got by a
 * getter, parent, child and ancestor tests, ordered sibling pairs, repetition with many, and how
 * captures are recorded. The tests on many parse their own small sources, so the call chain and
 * block nesting they need are exact.
 */
package com.zalviren.synth4j.astmatchers;

import com.zalviren.shaded.org.eclipse.jdt.core.dom.ASTNode;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.Block;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.CompilationUnit;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.IfStatement;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.MethodDeclaration;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.MethodInvocation;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.QualifiedName;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.ReturnStatement;
import org.junit.Test;

import java.util.List;

import static com.zalviren.synth4j.astmatchers.ASTMatchersTest.names;
import static com.zalviren.synth4j.astmatchers.ASTMatchersTest.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class ASTRegexTest {

    private final CompilationUnit unit = parse(ASTMatchersTest.SOURCE);
    /**
     * findUnique throws unless exactly one method has the name, so a SOURCE with a second f or g
     * would fail every test here while the instance is built.
     */
    private final MethodDeclaration f = ASTMatchers.findUnique(unit, ASTRegex.methodWithName("f"));
    private final MethodDeclaration g = ASTMatchers.findUnique(unit, ASTRegex.methodWithName("g"));

    private <T extends ASTNode> List<T> find(ASTRegex<T> regex) {
        return ASTMatchers.findNodes(unit, regex);
    }

    @Test
    public void basicPatterns() {
        // any() matches every node that descendants yields, the unit itself included.
        assertEquals(ASTDescendants.descendants(unit).count(), find(ASTRegex.any()).size());
        assertEquals(2, find(ASTRegex.isA(ReturnStatement.class)).size());
        assertEquals(List.of(g), find(ASTRegex.methodWithName("g")));
        // Only g takes no parameters.
        assertEquals(List.of(g), find(ASTRegex.isA(MethodDeclaration.class).and(m -> m.parameters().isEmpty())));
        // f's body holds the if and return h(), two statements; g's body holds one.
        assertEquals(List.of(f), find(ASTRegex.isA(MethodDeclaration.class)
                .where(MethodDeclaration::getBody, (Block body) -> body.statements().size() == 2)));
    }

    @Test
    public void combinators() {
        assertEquals(List.of(f), find(ASTRegex.isA(MethodDeclaration.class).and(ASTRegex.methodWithName("f"))));
        // or; a typed predicate on a node of another type is no match, not an error
        assertEquals(3, find(ASTRegex.<MethodDeclaration>any().and(m -> m.parameters().isEmpty())
                .or(ASTRegex.isA(ReturnStatement.class))).size());
        // g(x) and h() have no expression: only System.out.println is matched
        assertEquals("println", names(find(ASTRegex.isA(MethodInvocation.class)
                .where(MethodInvocation::getExpression, ASTRegex.isA(QualifiedName.class)))));
    }

    @Test
    public void treeStructure() {
        // With no argument, hasChild asks only for some child; each return has its call as a
        // child.
        assertEquals(2, find(ASTRegex.isA(ReturnStatement.class).hasChild()).size());
        // The if's child is its then-block, and the return sits one level lower, so nothing
        // matches.
        assertTrue(find(ASTRegex.isA(IfStatement.class).hasChild(ASTRegex.isA(ReturnStatement.class))).isEmpty());
        // The then-block and f's body each have a return as a child; g's body holds only an
        // expression statement.
        assertEquals(2, find(ASTRegex.isA(Block.class).hasChild(ASTRegex.isA(ReturnStatement.class))).size());
        assertEquals(1, find(ASTRegex.isA(IfStatement.class).hasDescendant(ASTRegex.isA(ReturnStatement.class))).size());
        assertEquals(List.of(g), find(ASTRegex.isA(MethodDeclaration.class)
                .noDescendant(ASTRegex.isA(ReturnStatement.class))));
        // Only f's body has the if directly followed by a return, and the reversed order in the
        // next check matches nothing.
        assertEquals(List.of(f.getBody()), find(ASTRegex.isA(Block.class)
                .hasAdjacentChildren(ASTRegex.isA(IfStatement.class), ASTRegex.isA(ReturnStatement.class))));
        assertTrue(find(ASTRegex.isA(Block.class)
                .hasAdjacentChildren(ASTRegex.isA(ReturnStatement.class), ASTRegex.isA(IfStatement.class))).isEmpty());
    }

    /**
     * The timeout makes a repetition that never ends fail the test instead of hanging it.
     */
    @Test(timeout = 10000)
    public void manyCapturesWhereEachRepetitionStarted() {
        CompilationUnit chain = parse("class C { int k(String s) { return s.trim().toUpperCase().length(); } }");
        ASTRegex<MethodInvocation> call = ASTRegex.isA(MethodInvocation.class)
                .where(MethodInvocation::getExpression, ASTRegex.isA(MethodInvocation.class));
        // length() is the outermost call, so it comes first in visiting order; its expression is
        // toUpperCase(), whose expression is trim(), whose expression is the name s.
        MethodInvocation length = (MethodInvocation) ASTMatchers.findNodes(chain, ASTRegex.isA(MethodInvocation.class)).get(0);

        // call matches length and toUpperCase, whose expressions are calls, but not trim, whose
        // expression is s; the list holds the node where each repetition started.
        List<ASTNode> started = ASTMatchers.match(ASTRegex.many(call).captureAs("calls"), length).get().getList("calls");
        assertEquals("length,toUpperCase", names(started));

        // a pattern of another kind, with call as its part, goes on from where call's successor ended
        ASTRegex<MethodInvocation> wrapped = new ASTRegex<MethodInvocation>() {
            {
                // Adds call through the protected children list, making it this pattern's part;
                // mayMatch below only delegates the test of the node itself.
                children.add(call.asGenericRegex());
            }

            @Override
            protected boolean mayMatch(MethodInvocation node) {
                // The wrapper accepts exactly the nodes call accepts, so its captured list must
                // equal started.
                return call.match(node);
            }
        };
        assertEquals(started, ASTMatchers.match(ASTRegex.many(wrapped).captureAs("calls"), length).get().getList("calls"));

        // A bare type test is rejected with IllegalArgumentException, while call, which adds a
        // where part, is accepted.
        assertThrows(IllegalArgumentException.class, () -> ASTRegex.many(ASTRegex.isA(Block.class)));
    }

    @Test
    public void manyStartsAfreshAtEachNode() {
        // the first block holds a block and the second a return: many(...) ends at once on the second,
        // which must then be looked at itself, not where an earlier attempt ended
        CompilationUnit blocks = parse("class D { void d() { { int y; } { return; } } }");
        ASTRegex<Block> nestedThenReturn = ASTRegex.many(ASTRegex.isA(Block.class).hasChild(ASTRegex.isA(Block.class)))
                .captureAs("nest").hasChild(ASTRegex.isA(ReturnStatement.class));

        List<MatchResult> matches = ASTMatchers.findAll(blocks, nestedThenReturn);
        assertEquals(1, matches.size());
        // The one match lies inside a block, so it is the inner { return; } block and not the
        // method body.
        assertTrue(matches.get(0).getMatchedNode().getParent() instanceof Block);

        MatchResult inMethod = ASTMatchers.match(ASTRegex.isA(MethodDeclaration.class)
                .hasDescendant(nestedThenReturn), ASTMatchers.findUnique(blocks, ASTRegex.methodWithName("d"))).get();
        // The list is empty because many matched that block with no repetition, as { return; }
        // holds no block.
        assertEquals(List.of(), inMethod.getList("nest"));
    }

    @Test
    public void namedAndUnnamedCaptures() {
        MatchResult match = ASTMatchers.match(ASTRegex.isA(MethodDeclaration.class).captureAs("method")
                .hasChild(ASTRegex.isA(Block.class)), f).get();

        assertSame(f, match.get("method"));
        // unnamed: the whole pattern, then its parts
        assertSame(f, match.get(0));
        // Index 1 is the node matched by the hasChild part: f's body, its only Block child.
        assertSame(f.getBody(), match.get(1));
    }

}
