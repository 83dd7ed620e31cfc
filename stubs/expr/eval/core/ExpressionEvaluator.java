// Stand-in for expr.eval.core.ExpressionEvaluator: evaluates a boolean condition such as "130 >= 120"
// with Apache Commons JEXL.
package expr.eval.core;

import org.apache.commons.jexl3.JexlBuilder;

public class ExpressionEvaluator {
    public boolean evaluateBoolean(String expression) {
        Object result = new JexlBuilder().create().createExpression(expression).evaluate(null);
        if (!(result instanceof Boolean)) {
            throw new IllegalArgumentException("not a condition: " + expression);
        }
        return (Boolean) result;
    }
}
