package com.zalviren.synth4j.astmatchers;

import com.zalviren.shaded.org.eclipse.jdt.core.dom.ASTNode;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.MethodDeclaration;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A representation of a regular expression pattern over the structural
 * properties of an AST, used to match and capture parts of real ASTs.
 *
 * This class is abstract; basic patterns are provided by static members.
 */
public abstract class ASTRegex<T extends ASTNode> {
    
    // Local capture information
    protected Optional<String> captureName = Optional.empty();
    /**
     * Set by a successful match and reset by clearCaptures, so it means something only between the
     * two. One pattern instance must finish a match before it starts another.
     */
    protected Optional<T> matchedNode = Optional.empty();
    private final List<Predicate<T>> constraints = new ArrayList<>();
    
    // Children, for capturing purposes
    protected final List<ASTRegex<ASTNode>> children = new ArrayList<>();

    /**
     * Marks this node for capture with a given name. Once this regex is matched,
     * the captured node can be retrieved via the get method of the
     * resulting @see MatchResult object.
     *
     * @param name the name under which to capture the data
     */
    public ASTRegex<T> captureAs(String name) {
        // Changes and returns this instance, so every composed pattern that shares it sees the
        // name.
        captureName = Optional.of(name);
        return this;
    }

    /**
     * Determines whether this regexp pattern specifies a potential tree
     * starting from a given node.
     */
    public boolean match(T node) {
        // Constraints run in the order they were added and before mayMatch, stopping at the first
        // failure. In isA(...).and(...), the type check therefore guards the later predicates.
        boolean success = constraints.stream().allMatch(
                c -> c.test(node)) && mayMatch(node);
        if (success) {
            matchedNode = Optional.of(node);
        }
        return success;
    }

    /**
     * Subclasses can add further matching conditions via this method.
     */
    protected abstract boolean mayMatch(T node);

    /**
     * Generalized structural field representing a match against any AST node.
     */
    private static class MatchAny<T extends ASTNode> extends ASTRegex<T> {

        @Override
        protected boolean mayMatch(T node) {
            return true;
        }

    }

    public static <T extends ASTNode> ASTRegex<T> any() {
        return new MatchAny();
    }

    public static <U extends ASTNode> ASTRegex<U> isA(Class<U> clazz) {
        // The type test is the first constraint, so constraints added later may assume the node is
        // a U.
        return new MatchAny().and(node -> clazz.isInstance(node));
    }

    public ASTRegex<T> and(Predicate<T> predicate) {
        // Adds to this instance rather than building a new pattern, unlike the regex-taking and.
        constraints.add(predicate);
        return this;
    }

    public <U extends ASTNode> ASTRegex<T> and(ASTRegex<U> other) {
        return new ASTRegexIntersection<>(this, other);
    }

    public final <U extends ASTNode> ASTRegexUnion<T, U> or(ASTRegex<U> other) {
        return new ASTRegexUnion<>(this, other);
    }

    public <U extends ASTNode, V> ASTRegex<T> where(Function<T, V> mappingFunction, ASTRegex<U> targetPattern) {
        return new ASTRegexIntersection<>(this, mappingFunction, targetPattern);
    }

    // TODO: find out why Java cannot correctly infer type arguments to this method
    public <U extends ASTNode> ASTRegex<T> where(Function<T, U> mappingFunction, Predicate<U> predicate) {
        return and(node -> predicate.test(mappingFunction.apply(node)));
    }

    public <U extends ASTNode> ASTRegex<T> hasChild(ASTRegex<U> regex) {
        return new ASTRegexConcatenation<>(ASTRegexConcatenation.Kind.ANY_CHILD, this, regex);
    }
    
    public ASTRegex<T> hasChild() {
        return hasChild(ASTRegex.any());
    }
    
    public <U extends ASTNode> ASTRegex<T> hasDescendant(ASTRegex<U> regex) {
        return new ASTRegexConcatenation<>(ASTRegexConcatenation.Kind.ANY_DESCENDANT, this, regex);
    }

    public <U extends ASTNode> ASTRegex<T> noDescendant(ASTRegex<U> regex) {
        return new ASTRegexConcatenation<>(ASTRegexConcatenation.Kind.NO_DESCENDANT, this, regex);
    }
    
    public <U extends ASTNode, V extends ASTNode> ASTRegex<T> hasAdjacentChildren(
            ASTRegex<U> left, ASTRegex<V> right) {
        // The adjacency pattern is tried against each child of this node.
        return this.hasChild(new ASTRegexConcatenation<>(ASTRegexConcatenation.Kind.ADJACENT_SIBLINGS, left, right).asGenericRegex());
    }

    public static <T extends ASTNode> ASTRegex<T> many(ASTRegex<T> regex) {
        return new ASTRegexRepetition<>(regex);
    }

    // TODO: find a nice way to hide this unchecked cast
    public ASTRegex<ASTNode> asGenericRegex() {
        return (ASTRegex<ASTNode>) this;
    }

    /**
     * The cast is unchecked, so a node of the wrong type only fails inside a constraint or
     * mayMatch. That ClassCastException is reported as no match.
     */
    static <U extends ASTNode, T> boolean castAndMatch(ASTRegex<U> regex, T node) {
        try {
            return regex.match((U) node);
        } catch (ClassCastException e) {
            return false;
        }
    }

    protected Optional<T> lastNode() {
        return matchedNode;
    }

    public static ASTRegex<MethodDeclaration> methodWithName(String name) {
        // getName is reached only after the isA check passes.
        return isA(MethodDeclaration.class).and(method -> method.getName().getIdentifier().equals(name));
    }

    // Captured state handling
    void retrieveCaptures(MatchResult result) {
        // Every matched pattern node is captured, and unnamed ones go in as anonymous captures.
        // The pattern itself comes before its children, so an unnamed top pattern's node is
        // anonymous capture 0.
        matchedNode.ifPresent(node -> result.add(captureName, node));
        children.forEach(child -> child.retrieveCaptures(result));
    }

    void clearCaptures() {
        matchedNode = Optional.empty();
        children.forEach(child -> child.clearCaptures());
    }

}
