/*
 * Gives the rest of the model one static access point for settings: scalars come from the Repast
 * run parameters by name, and file-based tables come from a single InputParser. Both static fields
 * are set when the class is first loaded, so that must happen after the run environment holds its
 * parameters. The input file is parsed once per class load.
 */
package micro;

import java.util.Map;

import repast.simphony.engine.environment.RunEnvironment;
import repast.simphony.parameter.Parameters;

public class ParametersManager {

	// here I don't want to create a Parameters class instance but I want a
	// single static instance
	private static Parameters params = RunEnvironment.getInstance().getParameters();

	/**
	 * The file name comes from the surveyDataPath parameter and is resolved under misc/; a missing
	 * file makes class initialization fail.
	 */
	public static InputParser parser = new InputParser("misc/"
			+ ParametersManager.params.getValueAsString("surveyDataPath"));

	// GETTERS
	public static int getNumberOfAges() {
		return parser.getNumOfAges();
	}

	public static int getNumberOfYears() {
		return parser.getNumOfYears();
	}

	public static int getFirstYear() {
		return parser.getFirstYear();
	}

	public static boolean isVirginStock() {
		// These getters cast the raw parameter value, so a parameter that is absent or of another
		// type fails at call time.
		return (boolean) ParametersManager.params.getValue("virginStock");
	}

	public static boolean isNewBornNumVariable() {
		return (boolean) ParametersManager.params.getValue("newBornVariability");
	}

	public static int[] getSpaceSize() {
		// Order is height first, then width.
		return new int[] { (int) ParametersManager.params.getValue("worldHeight"),
				(int) ParametersManager.params.getValue("worldWidth") };
	}

	public static int getFirstYearData() {
		return (int) ParametersManager.params.getValue("firstYearData");
	}

	public static int getLastYearData() {
		return (int) ParametersManager.params.getValue("lastYearData");
	}

	public static Map<Integer, Map<Integer, float[]>> getFishingMortality() {
		return parser.getFishingMortality();
	}

	public static Map<Integer, float[]> getClassLengthData() {
		return parser.getClassLengthRange();
	}

	public static Map<Integer, float[]> getIndexSurveyData() {
		return parser.getIndexSurvey();
	}

	public static Map<Integer, Map<Integer, float[]>> getNaturalMortalityData() {
		return parser.getNaturalMortality();
	}

	public static double getL_inf() {
		return (double) ParametersManager.params.getValue("l_inf");
	}
	public static Map<Integer, Map<Integer, float[]>> getKData() {
		return parser.getKData();
	}
	public static double getT_0() {
		return (double) ParametersManager.params.getValue("t_0");
	}

	public static double getA_length_weight() {
		return (double) ParametersManager.params.getValue("a_length_weight");
	}
	public static double getB_length_weight() {
		return (double) ParametersManager.params.getValue("b_length_weight");
	}
	public static double getK_lengthGrow() {
		return (double) ParametersManager.params.getValue("k_lengthGrow");
	}
}
