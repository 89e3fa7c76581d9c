/*
 * Static helpers that turn schedule ticks into calendar years and read one survey value per year
 * from a fixed CSV file.
 */
package micro;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;

import repast.simphony.engine.environment.RunEnvironment;

/**
 * Utils contains helpful utility methods for the simulation.
 */

public class Utils{


	public static int getYearFromTick(){

		// One tick is one month: first year 2000 at tick 30 gives 2002.5, which is truncated to
		// 2002.
		return (int)(ParametersManager.getFirstYear()
				+ RunEnvironment.getInstance().getCurrentSchedule().getTickCount()/12d);

	}


	public static double getClass0(int year) {
		String csvFile = "misc/surveyData.csv";
		BufferedReader br = null;
		String line = "";
		String csvSplitBy = ";";

		double class0Amount = 0;
		int yearFile = 0;

		try {

			br = new BufferedReader(new FileReader(csvFile));
			// Lines are year;value, and the last line matching the year wins. No match returns 0,
			// and a line without an integer first field throws NumberFormatException.
			while ((line = br.readLine()) != null) {

				// use ; as separator
				String[] class0Indx = line.split(csvSplitBy);
				yearFile = Integer.parseInt(class0Indx[0]);
				if (year==yearFile){
					class0Amount = Double.parseDouble(class0Indx[1]);
				}

			}

		} catch (FileNotFoundException e) {
			throw new UncheckedIOException(e);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return class0Amount;
	}





}
