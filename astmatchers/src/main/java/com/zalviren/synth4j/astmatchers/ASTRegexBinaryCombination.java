/*
 * Base for two-operand patterns. Storing the operands as children 0 and 1 lets the base class's
 * capture retrieval and clearing recurse into both; left() and right() cast them back.
 */
package com.zalviren.synth4j.astmatchers;

import com.zalviren.shaded.org.eclipse.jdt.core.dom.ASTNode;

public abstract class ASTRegexBinaryCombination<T extends ASTNode, U extends ASTNode, V extends ASTNode>
extends ASTRegex<V> {
    
    final ASTRegex<T> left() {
        return (ASTRegex<T>) children.get(0);
    }
    
    final ASTRegex<U> right() {
        return (ASTRegex<U>) children.get(1);
    }

    ASTRegexBinaryCombination(ASTRegex<T> left, ASTRegex<U> right) {
        // TODO: find a nice way to hide this unchecked cast
        children.add(left.asGenericRegex());
        children.add(right.asGenericRegex());
    }
    
    
}
