/* Stand-in for Repast Simphony, which no registry here serves: only the members that the model calls. */
package repast.simphony.random;

import java.util.Random;

public class RandomHelper {

	private static final Random generator = new Random();

	/** A uniform draw between the two values */
	public static double nextDoubleFromTo(double from, double to) {
		return from + (to - from) * generator.nextDouble();
	}
}
