package com.melnevo.ide.commons.lang;

import com.google.common.base.MoreObjects;
import com.google.common.base.MoreObjects.ToStringHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Helpers for implementing {@link Object#toString()}. */
public class IdeToStringHelpers {

	/**
	 * Returns a {@link ToStringHelper} holding the values of all non-static fields of the given object, including
	 * those of its superclasses. Fields that cannot be read are left out.
	 */
	public static ToStringHelper toReflectiveStringHelper(Object object) {
		ToStringHelper helper = MoreObjects.toStringHelper(object);
		for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || !field.trySetAccessible()) {
					continue;
				}
				try {
					helper.add(field.getName(), field.get(object));
				} catch (IllegalAccessException e) {
					// Cannot happen for an accessible field.
					throw new AssertionError(e);
				}
			}
		}
		return helper;
	}
}
