package com.zalviren.synth4j.astmatchers;

import com.zalviren.shaded.org.eclipse.jdt.core.dom.ASTNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Matches a pattern some repeated number of times - similar
 * to the 'star operator' in regular expressions. 
 * 
 * This operation is greedy: each iteration continues from the
 * node where the previous iteration's pattern ended, until the
 * pattern no longer matches.
 * 
 * The nodes where each iteration started are captured as a list.
 */
public class ASTRegexRepetition<T extends ASTNode> extends ASTRegex<T> {
    
    ASTRegex<T> regex;
    List<ASTNode> matchedNodes = new ArrayList<>();
    
    ASTRegexRepetition(ASTRegex<T> regex) {
        this.regex = regex;
        // Without a successor, an iteration would never move on to a new node.
        if (lastChild(regex) == regex) {
            throw new IllegalArgumentException("Repetition requires a pattern that specifies some successor. "
                    + "Try using hasChild or similar.");
        }
    }

    @Override
    public boolean match(T node) {
        // Each call starts afresh, so nodes captured while matching an earlier node never carry
        // over.
        clearCaptures();
        // Example: for s.trim().toUpperCase().length() with call = invocation whose expression is
        // an invocation, this starts at length, goes on to toUpperCase, then stops at trim, whose
        // expression is a name.
        for (T current = node; regex.match(current); current = this.lastNode().get()) {
            // TODO: find better ways of addressing the following danger:
            // if this matches nested versions of itself, can infinite loops ensue?
            // When can they potentially throw exceptions?
            matchedNodes.add(current);
        }
        
        // Zero iterations still count as a match, since mayMatch always returns true.
        return super.match(node);
    }
    
    @Override
    protected Optional<T> lastNode() {
        // The next iteration starts from the node matched by the
        // last successor of the repeated pattern.
        ASTRegex<T> descendant = lastChild(regex);
        return descendant.matchedNode;
    }
    
    @Override
    void retrieveCaptures(MatchResult result) {
        // A copy, so the next clearCaptures does not empty a list already handed out in a result.
        result.addList(captureName, new ArrayList<>(matchedNodes));
        // The matched nodes are the results. Do not descend
        // into children, lest these be captured multiple times
        // and become ambiguous in a confusing way
    }
    
    @Override
    void clearCaptures() {
        matchedNodes.clear();
        regex.clearCaptures();
    }
    
    
    /**
     * Finds the sub-pattern whose matched node marks where this regex ends,
     * e.g. the right-hand side of a concatenation.
     * 
     * A regex without children is its own last child.
     */
    private static <T extends ASTNode> ASTRegex<T> lastChild(ASTRegex<T> regex) {

        if (regex instanceof ASTRegexConcatenation) {
            return lastChild(((ASTRegexConcatenation<?,T>) regex).right());
        }
        
        if (regex instanceof ASTRegexUnion) {
            // Find whichever of the disjunctions matched, preferring the left one.
            ASTRegexUnion union = (ASTRegexUnion) regex;
            // Each side's matchedNode records whether it matched, which tells which side of the
            // union to follow.
            if (union.left().matchedNode.isPresent()) {
                return lastChild(union.left());
            }
            return lastChild(union.right());
        }
        
        if (regex instanceof ASTRegexIntersection) {
            // Intersection models where the right hand side might be matched by or
            // captured against any nested value, typically a child of the left.
            ASTRegexIntersection intersection = (ASTRegexIntersection) regex;
            
            // Prefer the right side if it matched
            if (intersection.right().matchedNode.isPresent()) {
                return lastChild(intersection.right());
            }
            // Otherwise search underneath the left side
            return lastChild(intersection.left());
        }
        
        if (regex instanceof ASTRegexRepetition) {
            ASTRegexRepetition repetition = (ASTRegexRepetition) regex;
            return lastChild(repetition.regex);
        }

        if (regex.children.isEmpty()) {
            return regex;
        }

        // Any other pattern with children is followed through its first child, as a wrapper around
        // a single pattern is.
        return lastChild((ASTRegex<T>) regex.children.get(0));
    }

    
    
    @Override
    protected boolean mayMatch(T node) {
        return true;
    }

}
