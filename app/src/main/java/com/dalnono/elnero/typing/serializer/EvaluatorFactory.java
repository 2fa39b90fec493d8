/*
 * Maps stored evaluator names to shared evaluator instances. Each kind is built lazily once in a
 * static field and then returned to every caller, so descriptors that read the same name share one
 * object.
 */
package com.dalnono.elnero.typing.serializer;

import com.dalnono.elnero.typing.Evaluator;
import com.dalnono.elnero.typing.PhoneNumberEvaluator;

public class EvaluatorFactory {
    private static Evaluator.Replacement _replacement;
    private static PhoneNumberEvaluator _phoneNumberEval;

    public static Evaluator create(String name) {
        // Comparing against the literal keeps a null name from throwing; such a name falls through
        // to null like any unknown name.
        if ("elnero.replace".equals(name)) {
            return getReplacementEvaluator();
        } else if("elnero.phonenumber".equals(name)) {
            return getPhoneNumberEvaluator();
        }
        return null;
    }

    public static Evaluator createForDefaultValue(String defaultValue) {
        if (Evaluator.Replacement.isSuitableFor(defaultValue)) {
            return getReplacementEvaluator();
        }
        return null;
    }

    /**
     * Synchronized on the class, so concurrent first calls build a single instance.
     */
    synchronized private static Evaluator getReplacementEvaluator() {
        if (_replacement == null) {
            _replacement = new Evaluator.Replacement();
        }
        return _replacement;
    }
    
    synchronized private static Evaluator getPhoneNumberEvaluator() {
        if (_phoneNumberEval == null) {
            _phoneNumberEval = new PhoneNumberEvaluator();
        }
        return _phoneNumberEval;
    }
}
