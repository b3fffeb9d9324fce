/*
 * Walks an Eclipse JDT AST lazily as streams. children reads every structural property of the
 * node's type and concatenates the node-valued ones in property order. descendants then prepends
 * each node to its children's descendants, which gives a pre-order stream.
 */
package com.zalviren.synth4j.astmatchers;

import com.zalviren.shaded.org.eclipse.jdt.core.dom.ASTNode;
import com.zalviren.shaded.org.eclipse.jdt.core.dom.StructuralPropertyDescriptor;

import java.util.List;
import java.util.stream.Stream;

/**
 * Provides stream-based capabilities to explore the AST.
 */
public final class ASTDescendants {
    
    /**
     * Obtains all children of a node as a stream.
     */
    static Stream<ASTNode> children(ASTNode node) {
        return ((List<StructuralPropertyDescriptor>) node.structuralPropertiesForType()).stream()
                .map(property -> childrenForProperty(node, property))
                .reduce(Stream.empty(), (a, b) -> Stream.concat(a, b));
    }
    
    /**
     * Child-list properties yield their non-null elements and single-child properties yield zero
     * or one node. Simple properties hold plain values rather than nodes, so they yield nothing.
     */
    static Stream<ASTNode> childrenForProperty(ASTNode node, StructuralPropertyDescriptor descriptor) {

        Object childObject = node.getStructuralProperty(descriptor);

        if (descriptor.isChildListProperty()) {
            List<ASTNode> childList = (List<ASTNode>) childObject;
            return childList.stream().filter(child -> child != null);
        }
        
        if (descriptor.isChildProperty()) {
            ASTNode child = (ASTNode) childObject;
            return child == null ? Stream.empty() : Stream.of(child);
        }

        return Stream.empty();
    }
    
    /**
     * Obtains all descendants of a node as a stream, 
     * including the node itself.
     */
    public static Stream<ASTNode> descendants(ASTNode node) {        
        // The node itself comes first, so callers that want only proper descendants skip one
        // element.
        return Stream.concat(
                Stream.of(node),
                children(node).flatMap(child -> descendants(child))
        );        
    }

    private ASTDescendants() {}

}
