/*
 * Pairs a compiled condition with the value it selects; ConditionChain walks these in order and
 * returns the value of the first branch that holds.
 */
package org.renvaro.utils.conditions;

import org.renvaro.utils.compilers.ConditionalCompiler.LogicalOperand;

/**
 * One condition and the value chosen when it holds.
 */
public final class ConditionBranch<T> {
    private final LogicalOperand condition;
    private final T value;

    public ConditionBranch(LogicalOperand condition, T value) {
        this.condition = condition;
        this.value = value;
    }

    public LogicalOperand getCondition() {
        return condition;
    }

    public T getValue() {
        return value;
    }
}
