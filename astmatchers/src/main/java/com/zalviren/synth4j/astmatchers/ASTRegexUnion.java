/*
 * Matches a node when either operand matches it, testing the left operand first. The right operand
 * is tried only if the left one fails or rejects the node's type.
 */
package com.zalviren.synth4j.astmatchers;

import com.zalviren.shaded.org.eclipse.jdt.core.dom.ASTNode;

/**
 * Implements the structural OR operation
 */
public class ASTRegexUnion<T extends ASTNode, U extends ASTNode> 
extends ASTRegexBinaryCombination<T, U, ASTNode>
{

    ASTRegexUnion(ASTRegex<T> left, ASTRegex<U> right) {
        super(left, right);
    }

    
    @Override
    public boolean mayMatch(ASTNode node) {
        return ASTRegex.castAndMatch(left(), node) || castAndMatch(right(), node);
    }

}
