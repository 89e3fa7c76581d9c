/* Stand-in for Repast Simphony, which no registry here serves: only the members that the model calls. */
package repast.simphony.engine.schedule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a method that the schedule runs at tick start, then every interval ticks (0: once); higher priority first. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ScheduledMethod {

	double start();

	double interval() default 0;

	double priority() default 0;
}
