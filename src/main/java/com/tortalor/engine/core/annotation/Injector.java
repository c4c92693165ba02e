/*
 * Fills fields marked with InjectView by reflection. It walks the target's class and each
 * superclass up to Object, reads the id from each annotation and assigns the view found under a
 * root; BaseFragment calls it with its created view.
 */
package com.tortalor.engine.core.annotation;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Fills the {@link InjectView} fields of an object with the views of the same id.
 */
public class Injector {

	/**
	 * A view looks in its own subtree.
	 */
	public static void injectView(Object target) {
		// The cast throws ClassCastException when target is not a View.
		injectView(target, (View) target);
	}

	/**
	 * Looks up each annotated field of target and its superclasses under root. A field whose id is
	 * not under root stays as it is.
	 */
	public static void injectView(Object target, View root) {
		// Walking the superclasses reaches fields declared in base classes, which
		// getDeclaredFields on the subclass does not return.
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				InjectView inject = field.getAnnotation(InjectView.class);
				if (inject == null) {
					continue;
				}
				View view = root.findViewById(inject.id());
				if (view != null) {
					try {
						// Needed for private fields; a field whose type cannot hold the found view
						// makes set throw IllegalArgumentException.
						field.setAccessible(true);
						field.set(target, view);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}
}
