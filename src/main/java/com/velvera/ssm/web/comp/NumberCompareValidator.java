/*
 * Form-level validator that compares the second value to the first as doubles. On failure it
 * reports an error on the second field under the key "<resourceKey>.<TYPE>", with the two field
 * labels as label0 and label1.
 */
package com.velvera.ssm.web.comp;

import java.util.HashMap;
import java.util.Map;

import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.markup.html.form.validation.AbstractFormValidator;

/**
 * Checks two number fields against each other: the second must compare to the first as the compare type says
 * (e.g. GREATER: the second is greater than the first). The error goes to the second field.
 */
public class NumberCompareValidator extends AbstractFormValidator {

    private static final long serialVersionUID = 1L;

    public enum CompareType {
        GREATER, GREATER_EQUAL, LESS, LESS_EQUAL
    }

    private final FormComponent<? extends Number> mFirst;
    private final FormComponent<? extends Number> mSecond;
    private final CompareType mType;

    public NumberCompareValidator(FormComponent<? extends Number> aFirst, FormComponent<? extends Number> aSecond,
            CompareType aType) {
        mFirst = aFirst;
        mSecond = aSecond;
        mType = aType;
    }

    @Override
    public FormComponent<?>[] getDependentFormComponents() {
        // Listing both fields makes Wicket call validate only when both have converted their input
        // without error.
        return new FormComponent<?>[] { mFirst, mSecond };
    }

    @Override
    public void validate(Form<?> aForm) {
        Number first = mFirst.getConvertedInput();
        Number second = mSecond.getConvertedInput();
        // An empty optional field has null converted input. Nothing is compared then, so requiring
        // a value is left to the fields themselves.
        if (first == null || second == null) {
            return;
        }
        // Double.compare(second, first) is positive when the second value is larger. For example,
        // first 10 and second 5 give a negative result, which is valid only for LESS and
        // LESS_EQUAL.
        int result = Double.compare(second.doubleValue(), first.doubleValue());
        boolean valid;
        switch (mType) {
        case GREATER:
            valid = result > 0;
            break;
        case GREATER_EQUAL:
            valid = result >= 0;
            break;
        case LESS:
            valid = result < 0;
            break;
        // Covers LESS_EQUAL, the only constant left.
        default:
            valid = result <= 0;
            break;
        }
        if (!valid) {
            Map<String, Object> vars = new HashMap<>();
            // Falls back to the component id when the field has no label model.
            vars.put("label0", mFirst.getLabel() != null ? mFirst.getLabel().getObject() : mFirst.getId());
            vars.put("label1", mSecond.getLabel() != null ? mSecond.getLabel().getObject() : mSecond.getId());
            // resourceKey defaults to the class's simple name, giving keys such as
            // NumberCompareValidator.GREATER.
            error(mSecond, resourceKey() + "." + mType.name(), vars);
        }
    }
}
