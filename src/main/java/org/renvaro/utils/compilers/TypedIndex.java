/*
 * Pairs an operand kind with an int index; the constructor is private.
 */
package org.renvaro.utils.compilers;

final class TypedIndex {
    final OperandType type;
    final int index;

    private TypedIndex(OperandType type, int index) {
        this.type = type;
        this.index = index;
    }
}
