// Stand-in for the Afinal library (net.tsz.afinal), written for this project.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field to be set to the view with the given id; optional click / item-click handler method names. */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	String click() default "";

	/**
	 * Afinal also offers long-click and select handlers, which are absent here.
	 */
	String itemClick() default "";
}
