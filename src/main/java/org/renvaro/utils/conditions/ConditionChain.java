package org.renvaro.utils.conditions;

import java.util.List;

import org.renvaro.locale.compiler.placeholders.PlaceholderContextProvider;

/**
 * Branches tried in order; the first whose condition holds gives the value.
 */
public final class ConditionChain<T> {
    private final List<ConditionBranch<T>> branches;

    public ConditionChain(List<ConditionBranch<T>> branches) {
        this.branches = branches;
    }

    public List<ConditionBranch<T>> getBranches() {
        return branches;
    }

    /**
     * Returns the value of the first branch whose condition is true for the provider, or null
     * when none is.
     */
    public T evaluate(PlaceholderContextProvider provider) {
        for (ConditionBranch<T> branch : branches) {
            if (ConditionProcessor.process(branch.getCondition(), provider)) return branch.getValue();
        }
        return null;
    }
}
