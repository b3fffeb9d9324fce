package com.zalviren.synth4j.astmatchers;

import com.zalviren.shaded.org.eclipse.jdt.core.dom.ASTNode;

import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Implements the matching of recursively defined structural patterns.
 */
public class ASTRegexConcatenation<T extends ASTNode, U extends ASTNode> 
extends ASTRegexBinaryCombination<T, U, T>
{

    private final Kind kind;

    enum Kind {
        ANY_CHILD, ANY_DESCENDANT, NO_DESCENDANT, ADJACENT_SIBLINGS,
    }

    ASTRegexConcatenation(Kind kind, ASTRegex<T> left, ASTRegex<U> right) {
        super(left, right);
        this.kind = kind;
    }

    @Override
    protected boolean mayMatch(T node) {
        if (!left().match(node)) {
            return false;
        }

        // we are going to look at children or descendants, not the node itself
        Supplier<ASTNode> next = () -> left().lastNode().orElse(node);
        Supplier<Predicate<ASTNode>> predicate
                = () -> child -> castAndMatch(right(), child);

        // Look into children or descendants
        switch (kind) {
            case ANY_CHILD:
                return ASTDescendants.children(next.get())
                        .anyMatch(predicate.get());
            case ANY_DESCENDANT:
                // The descendants stream starts with the node itself in pre-order, so without
                // skip(1) a right side could match the start node.
                return ASTDescendants.descendants(next.get())
                        // skip the node itself
                        .skip(1)
                        .anyMatch(predicate.get());
            case NO_DESCENDANT:
                boolean noneMatch = ASTDescendants.descendants(next.get())
                        // skip the node itself
                        .skip(1)
                        .noneMatch(predicate.get());
                // no descendant matched the whole pattern, so none of its parts is captured
                right().clearCaptures();
                return noneMatch;
            case ADJACENT_SIBLINGS:
                // Adjacency looks at the node itself, not where the left side ended. Siblings are
                // compared by identity, and a node with no sibling after it fails.
                Stream<ASTNode> siblings = ASTDescendants.children(node.getParent());
                Optional<ASTNode> rightSibling = StreamFilters.dropWhile(sibling -> sibling != node, siblings)
                        .skip(1).findFirst();
                return rightSibling.map(sibling -> right().match((U) sibling)).orElse(false);
            default:
                // Only reached if a new Kind is added without a case here.
                throw new IllegalArgumentException();
        }
    }

}
