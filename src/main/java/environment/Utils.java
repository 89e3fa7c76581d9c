/*
 * Holds fixed model constants and two growth formulas. The constants are the bounding points of
 * the study area in longitude and latitude, length-weight coefficients, von Bertalanffy parameters
 * and length bounds per age class. vonBertalanffy turns an age and a growth rate kappa into a
 * length, and getWeightFromLength turns a length into a weight via a power law.
 */
package environment;

public class Utils {

	static final double northPointLongitude = 13.843;
	static final double northPointLatitude = 45.844;

	static final double southPointLongitude = 13.843;
	static final double southPointLatitude = 41.841;

	static final double eastPointLongitude = 16.460;
	static final double eastPointLatitude = 44.074;

	static final double westPointLongitude = 12.173;
	static final double westPointLatitude = 44.074;

	static final double aLengthWeight = 0.0070;
	static final double bLengthWeight = 3.0638;
	static final double LengthInf = 39.6;
	static final double tZero = -0.46;

	
	/**
	 * Consecutive intervals leave 0.1-wide gaps between classes, such as between 14 and 14.1.
	 */
	static final double[] age0Interval = { 0, 14 };
	static final double[] age1Interval = { 14.1, 22.5 };
	static final double[] age2Interval = { 22.6, 28.5 };
	static final double[] age3Interval = { 28.6, 32.5 };
	static final double[] age4Interval = { 32.6, 35.0 };
	static final double[] age5Interval = { 35.1, 50.0 };
	
	


	/**
	 * Example: a length of 20 gives 0.0070 × 20^3.0638, roughly 0.0070 × 9681, about 68.
	 */
	public static double getWeightFromLength(double length) {
		// length-weight relationship: a * L^b
		return aLengthWeight * Math.pow(length, bLengthWeight);
	}
	
	/**
	 * Example: age 30 and kappa 0.3 give 30/12 = 2, then 2 + 0.46 = 2.46, exp(-0.738) ≈ 0.478, and
	 * length ≈ 39.6 × 0.522 ≈ 20.7.
	 */
	public static  double vonBertalanffy(int age, double kappa){
		// von Bertalanffy growth; age / 12 is integer division
		double length = LengthInf * (1 - Math.exp(-kappa * (age/12 - tZero)));
		return length;
	}


}
