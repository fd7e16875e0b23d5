package com.syrovia.plugin.api.request_assistant;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the fields of a row marked with {@link NumeratedFields.Index}, in its class and its
 * superclasses.
 */
public class FieldGetHelper {

    public Map<Integer, Field> getParameterFields(NumeratedFields parameter) {
        Map<Integer, Field> fields = new HashMap<>();
        for (Class<?> c = parameter.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                NumeratedFields.Index index = field.getAnnotation(NumeratedFields.Index.class);
                if (index != null) {
                    field.setAccessible(true);
                    fields.put(index.value(), field);
                }
            }
        }
        return fields;
    }
}
