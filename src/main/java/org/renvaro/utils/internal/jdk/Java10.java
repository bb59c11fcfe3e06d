package org.renvaro.utils.internal.jdk;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Optional;

/**
 * Stack inspection through the StackWalker API.
 */
public final class Java10 {
    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private Java10() {
    }

    /**
     * Depth 0 is getMethodOfCaller itself, 1 the method calling it, 2 that method's caller, and so on. Returns null when
     * the stack is shorter, or when the frame's method cannot be found by name and parameter
     * types (lambdas and constructors).
     */
    public static Method getMethodOfCaller(int depth) {
        Optional<StackWalker.StackFrame> frame = WALKER.walk(frames -> frames.skip(depth).findFirst());
        if (!frame.isPresent()) return null;
        StackWalker.StackFrame stackFrame = frame.get();
        Class<?> declaring = stackFrame.getDeclaringClass();
        String name = stackFrame.getMethodName();
        Class<?>[] parameters = stackFrame.getMethodType().parameterArray();
        return Arrays.stream(declaring.getDeclaredMethods())
                .filter(m -> m.getName().equals(name) && Arrays.equals(m.getParameterTypes(), parameters))
                .findFirst().orElse(null);
    }
}
