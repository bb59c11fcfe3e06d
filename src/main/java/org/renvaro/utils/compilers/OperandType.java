/*
 * Lists three operand kinds; cloneValues returns a fresh copy of values().
 */
package org.renvaro.utils.compilers;

enum OperandType {
    VARIABLE,
    ARITHMETIC,
    STRING;

    public static OperandType[] cloneValues() {
        return values().clone();
    }
}
