/*
 * Holds one match: the node the whole pattern matched, plus the captures the patterns filled in.
 * Single nodes and node lists live in two separate Captures stores, so a name used for a list is
 * not found by get, and a name used for a single node is not found by getList.
 */
package com.zalviren.synth4j.astmatchers;

import com.zalviren.shaded.org.eclipse.jdt.core.dom.AST;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.ASTNode;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.CompilationUnit;

import java.util.List;
import java.util.Optional;

/**
 * Stores information resulting from matching an ASTRegex.
 */
public class MatchResult {
    
    private final ASTNode matchedNode;
    
    public MatchResult(ASTNode matchedNode) {
        this.matchedNode = matchedNode;
    }
    
    public ASTNode getMatchedNode() {
        return matchedNode;
    }
    
    /**
     * The cast holds only when the matched node's tree is rooted at a compilation unit; otherwise
     * it throws ClassCastException.
     */
    public CompilationUnit getCompilationUnit() {
        return (CompilationUnit) matchedNode.getRoot();
    }
    
    public AST getAST() {
        return matchedNode.getAST();
    }

    private final Captures<ASTNode> nodes = new Captures<>();
    private final Captures<List<ASTNode>> nodeLists = new Captures<>();
    
    public ASTNode get(String name) {
        return nodes.get(name);
    }

    public ASTNode get(int index) {
        return nodes.get(index);
    }

    public List<ASTNode> getList(String name) {
        return nodeLists.get(name);
    }

    public List<ASTNode> getList(int index) {
        return nodeLists.get(index);
    }
    
    void add(Optional<String> name, ASTNode node) {
        nodes.add(name, node);
    }

    /**
     * Anonymous lists get their own index sequence, separate from the indexes of anonymous single
     * nodes.
     */
    void addList(Optional<String> name, List<ASTNode> nodes) {
        nodeLists.add(name, nodes);
    }

}
