/* Stand-in for Repast Simphony, which no registry here serves: only the members that the model calls. */
package repast.simphony.engine.schedule;

public class ScheduleParameters {

	/** Runs before everything else of its tick */
	public static final double FIRST_PRIORITY = Double.POSITIVE_INFINITY;

	/** Runs after everything else of its tick */
	public static final double LAST_PRIORITY = Double.NEGATIVE_INFINITY;
}
