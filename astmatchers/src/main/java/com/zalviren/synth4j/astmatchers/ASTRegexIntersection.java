package com.zalviren.synth4j.astmatchers;

import com.zalviren.shaded.org.eclipse.jdt.core.dom.ASTNode;

import java.util.Optional;
import java.util.function.Function;

/**
 * Implements the structural AND operation
 */

// TODO: find a nice way to hide the unchecked cast warnings inside this class
@SuppressWarnings("unchecked")
public class ASTRegexIntersection<T extends ASTNode, U extends ASTNode, V> extends ASTRegexBinaryCombination<T, U, T> {

    Optional<Function<T, V>> mappingFunction;

    ASTRegexIntersection(ASTRegex<T> left, ASTRegex<U> right) {
        this(left, null, right);
    }

    ASTRegexIntersection(ASTRegex<T> left, Function<T, V> mappingFunction, ASTRegex<U> right) {
        super(left, right);
        this.mappingFunction = Optional.ofNullable(mappingFunction);
    }

    @Override
    protected boolean mayMatch(T node) {
        if (!left().match(node)) {
            return false;
        }

        // The mapping gets the left side's end node, or the node itself if none is reported.
        T next = left().lastNode().orElse(node);
        V targetNode;
        try {
            // A mapping given as a method reference casts its argument. A node of another type
            // then throws ClassCastException, which counts as no match rather than an error.
            targetNode = mappingFunction.orElse(n -> (V) n).apply(next);
        } catch (ClassCastException e) {
            return false;
        }
        return castAndMatch(right(), targetNode);
    }

    // Continue from where the left-hand side finished matching.
    @Override
    protected Optional<T> lastNode() {
        return left().lastNode();
    }

}
