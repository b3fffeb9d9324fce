package com.zalviren.synth4j.astmatchers;

import com.zalviren.shaded.org.eclipse.jdt.core.dom.ASTNode;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Provides basic utilities for finding pattern matches in ASTs
 */
public final class ASTMatchers {

    /**
     * Finds all nodes matching a given pattern within a tree.
     */
    public static <T extends ASTNode> List<MatchResult> findAll(ASTNode root, ASTRegex<T> regex) {
        ASTMatchVisitor visitor = new ASTMatchVisitor(regex.asGenericRegex());
        root.accept(visitor);
        return visitor.getMatches();
    }
    
    public static <T extends ASTNode> List<T> findNodes(ASTNode root, ASTRegex<T> regex) {
        return findAll(root, regex).stream()
                .map(matchResult -> (T) matchResult.getMatchedNode())
                .collect(Collectors.toList());
    }
    
    /**
     * Finds a single node that matches a pattern in a given tree.
     * @throws IllegalArgumentException if the pattern is not found or is found multiple
     * times.
     */
    public static <T extends ASTNode> T findUnique(ASTNode root, ASTRegex<T> regex) {

        // Zero matches and two or more matches both throw, with no message.
        List<MatchResult> result = findAll(root, regex);
        if (result.size() != 1) {
            throw new IllegalArgumentException();
        }
        return (T) result.get(0).getMatchedNode();
    }

    /**
     * Matches an ASTRegex pattern against a single node, collecting its captures.
     */
    public static <T extends ASTNode, U extends ASTNode> Optional<MatchResult> match(ASTRegex<T> regex, U node) {
        MatchResult match = null;
        if (regex.asGenericRegex().match(node)) {
            match = new MatchResult(node);
            regex.retrieveCaptures(match);
        }
        // Runs after both success and failure, so node state left by a partially matched pattern
        // never carries into the next match.
        regex.clearCaptures();
        return Optional.ofNullable(match);
    }

    /**
     * Finds all matches for a pattern within a subtree, 
     * but only before a given "terminator" is encountered. 
     * If the limit is not encountered at any point, this method
     * will explore the entire tree.
     */
    public static <T extends ASTNode> List<MatchResult> findAllInSubtreeUntil(ASTNode parent, ASTNode limit, ASTRegex<T> pattern) {
        
        // Optionally stop descending
        Stream<ASTNode> descendants = ASTDescendants.descendants(parent);
        // The limit node is excluded, along with its subtree and every node after it in pre-order.
        // For A with children B (holding C) and D, limit C leaves only A and B.
        Stream<ASTNode> prefix = StreamFilters.takeWhile(node -> node != limit, descendants);
        // Optionally filter out missing values
        Stream<Optional<MatchResult>> results = prefix.map(node -> match(pattern, node));
        // Nodes that did not match give empty optionals and are dropped here.
        return StreamFilters.getPresent(results).collect(Collectors.toList());
    }

    /**
     * Finds all nodes within a limited subtree that match a given pattern.
     */
    public static <T extends ASTNode> List<T> findNodesInSubtreeUntil(ASTNode parent, ASTNode limit, ASTRegex<T> pattern) {
        return findAllInSubtreeUntil(parent, limit, pattern).stream()
                .map(match -> (T) match.getMatchedNode())
                .collect(Collectors.toList());
    }

    private ASTMatchers() {}

}
