/*
 * Collects a MatchResult for each node the visitor reaches under the accepted root. The regex is
 * tested at each node before that node's children are visited, and results accumulate in visit
 * order.
 */
package com.zalviren.synth4j.astmatchers;

import com.zalviren.shaded.org.eclipse.jdt.core.dom.ASTNode;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.ASTVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects matches against an ASTRegex pattern by visiting nodes via
 * the Visitor pattern
 */
public class ASTMatchVisitor extends ASTVisitor {
    
    private final ASTRegex<ASTNode> regex;
    private final List<MatchResult> matches = new ArrayList<>();

    ASTMatchVisitor(ASTRegex<ASTNode> regex) {
        this.regex = regex;
    }
    
    @Override
    public void preVisit(ASTNode node) {
        ASTMatchers.match(regex, node).ifPresent(match -> matches.add(match));
    }
    
    List<MatchResult> getMatches() {
        return matches;
    }

}
