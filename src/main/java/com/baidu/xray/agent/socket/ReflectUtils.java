package com.baidu.xray.agent.socket;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reflection helpers for the socket and SSL hooks: fields found by their type, walking the class
 * hierarchy.
 */
public class ReflectUtils {

    /** The first field declared with the given type in clazz or its superclasses. */
    public static Field findField(Class<?> clazz, Class<?> fieldType) throws AgentException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // The match is exact: a field declared as a supertype or subtype is skipped.
                // Subclass fields are searched before superclass ones. Within one class the
                // getDeclaredFields order is unspecified, so with two fields of this type either
                // may come back.
                if (field.getType() == fieldType) {
                    return field;
                }
            }
        }
        throw new AgentException("No field of type " + fieldType.getName() + " in " + clazz.getName());
    }

    public static Field findFieldByType(Class<?> clazz, Class<?> fieldType) throws AgentException {
        return findField(clazz, fieldType);
    }

    /** The field's value in target (null for a static field). */
    public static Object getFieldValue(Field field, Object target) throws AgentException {
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (RuntimeException | IllegalAccessException e) {
            throw new AgentException("Cannot read " + field.getName(), e);
        }
    }

    public static void makeAccessible(AccessibleObject[] objects) {
        AccessibleObject.setAccessible(objects, true);
    }

    /** Copies every instance field that clazz declares from one object to the other. */
    public static void copyFields(Class<?> clazz, Object from, Object to) throws AgentException {
        // Only the fields clazz itself declares. Superclass fields and static fields are not
        // copied.
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    field.setAccessible(true);
                    // A shallow copy: both objects end up pointing at the same referenced objects.
                    field.set(to, field.get(from));
                } catch (RuntimeException | IllegalAccessException e) {
                    throw new AgentException("Cannot copy " + field.getName(), e);
                }
            }
        }
    }
}
