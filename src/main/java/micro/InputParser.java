/*
 * Reads the model's semicolon-separated input file into scalar settings, a survey index per year,
 * a length range per age class, and year-by-class monthly tables of natural mortality, fishing
 * mortality and growth rate k. The constructor parses eagerly, so a built instance is fully
 * loaded. parse scans for header lines that begin with '%' and hands the reader to a section
 * parser. That parser consumes data lines up to the next header and then rewinds so the outer loop
 * sees that header. Getters return the live maps themselves.
 */
package micro;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

public class InputParser {

	private String path;
	private int firstYear;
	private int numOfAges;
	private int numOfYears;
	private Map<Integer, float[]> indexSurvey; //<year, value for each age class>
	/**
	 * Population standard deviation of the survey's first column, filled in by parseIndexSurvey;
	 * it stays 0.0 if the file has no survey section.
	 */
	private double class0stdev = 0.0;
	
	public double getClass0stdev() {
		return class0stdev;
	}

	private Map<Integer, float[]> classLengthRange; //<age class, min and max length range>
	private Map<Integer, Map<Integer, float[]>> naturalMortality; // first key is the year, second key is the age class, float[] are the monthly values
	private Map<Integer, Map<Integer, float[]>> kvbf; // first key is the year, second key is the age class, float[] are the monthly values
	private Map<Integer, Map<Integer, float[]>> fishingMortality; // first key is the year, second key is the age class, float[] are the monthly values

	// constructor of an instance of this class
	public InputParser(String path) {

		this.path = path;

		this.indexSurvey = new HashMap<Integer, float[]>();
		this.classLengthRange = new HashMap<Integer, float[]>();
		this.naturalMortality = new HashMap<Integer, Map<Integer, float[]>>();
        
		this.fishingMortality = new HashMap<Integer, Map<Integer, float[]>>();
		this.kvbf = new HashMap<Integer, Map<Integer, float[]>>();
		
		this.parse();
	}

	 // function that parses the csv file and store all the data
	private void parse() {

		LineNumberReader lNr = null;

		try {
			lNr = new LineNumberReader(new FileReader(this.path));

			String line;
			
			// Headers are matched by prefix and may come in any order, except that %Number of ages
			// must precede %Survey Index, because survey rows are sized by numOfAges. Each scalar
			// is read from the line right after its header, and lines matching no header are
			// skipped.
			while ((line = lNr.readLine()) != null) {
				
				if (line.startsWith("%First year")) // read first year data
					this.firstYear = Integer.parseInt(lNr.readLine());
				else if (line.startsWith("%Number of ages")) // read number of ages
					this.numOfAges = Integer.parseInt(lNr.readLine());
				else if (line.startsWith("%Number of years")) // read number of years
					this.numOfYears = Integer.parseInt(lNr.readLine());
				else if (line.startsWith("%Survey Index")) // read index survey data
					this.parseIndexSurvey(lNr);
				else if (line.startsWith("%Age Classes Length")) // read length range for each class
					this.parseClassLengthRange(lNr);
				else if (line.startsWith("%Monthly probability of natural mortality")) // read probabilities of natural mortality
					this.parseNaturalMortality(lNr);
				else if (line.startsWith("%Monthly probability of fishing mortality")) // read probabilities of fishing mortality
					this.parseFishingMortality(lNr);
				else if (line.startsWith("%k")) // read k values for von Bertalanffy equation
					this.parseKvbf(lNr);

			}

		} catch (FileNotFoundException fnfe) {
			throw new UncheckedIOException(fnfe);
		} catch (IOException ioe) {
			throw new UncheckedIOException(ioe);
		} catch (NumberFormatException nfe) {
			// A malformed number in any section is reported and rethrown, ending the parse, while
			// I/O errors inside a section parser are only printed.
			System.out.println("Generic parsing error");
			throw nfe;
		} finally {
			try {
				// The reader is closed on every path; a failure to close is printed, not thrown.
				if (lNr != null)
					lNr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the map outright without recomputing class0stdev.
	 */
	public void setIndexSurvey(Map<Integer, float[]> indexSurvey) {
		this.indexSurvey = indexSurvey;
	}
	
	private void parseIndexSurvey(LineNumberReader lNr) {
		
		String line = null;

		try {
			// Reading stops at end of file or at the next '%' header. Lines starting with '#' and
			// blank lines are skipped, but the mark still moves past them.
			while ((line = lNr.readLine()) != null && !line.startsWith("%")) {
				if (!line.startsWith("#") && line.replaceAll("\\s+", "").length() > 0) {
					String[] field = line.split(";");
					// Row layout is year;v0;v1;..., where values beyond numOfAges are ignored and
					// missing ones stay 0.
					float[] f = new float[numOfAges];

					for (int i = 0; i < f.length && i < field.length - 1; i++) {
						f[i] = Float.parseFloat(field[i + 1]);
					}
					this.indexSurvey.put(Integer.parseInt(field[0]), f);
				}

				// Marking after every consumed line leaves the mark just before the next line, so
				// the reset below lands in front of the header that ended the section. The
				// 1024-character limit must cover that header line for the reset to succeed.
				lNr.mark(1024);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		 // resets to previous marked position
		try {
			lNr.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//compute standard deviation of class0 given the survey
		float sum = 0;
		for (float[] survey : this.indexSurvey.values()){
			sum = sum+survey[0];
		}
		// For example, first-column values 2 and 4 give a mean of 3 and squared residuals 1 + 1 =
		// 2; divided by the count that is 1, so the stdev is 1. An empty survey map makes this
		// 0/0, so the result is NaN.
		float avg = sum / this.indexSurvey.size();
		float sqresiduals = 0;
		for (float[] survey : this.indexSurvey.values()){
			sqresiduals = (float) (sqresiduals + Math.pow(survey[0] - avg, 2));
		}
		this.class0stdev = Math.sqrt(sqresiduals/this.indexSurvey.size());
	}

	private void parseFishingMortality(LineNumberReader lNr) {

		String line = null;

		try {
			while ((line = lNr.readLine()) != null && !line.startsWith("%")) {
				if (!line.startsWith("#") && line.replaceAll("\\s+", "").length() > 0) {
					String[] field = line.split(";");
					// Each row is class;year;twelve monthly values. The year (field 1) is the
					// outer key and the class (field 0) the inner one, and months not given stay
					// 0.
					float[] f = new float[12];

					for (int i = 0; i < f.length && i < field.length - 2; i++) {
						f[i] = Float.parseFloat(field[i + 2]);
					}
					// A later row for the same year and class overwrites the earlier one, while
					// rows for new classes are added to that year's map.
					Map<Integer, float[]> tmp = this.fishingMortality.get(Integer.parseInt(field[1]));
					if (tmp == null)
						tmp = new HashMap<Integer, float[]>();
					tmp.put(Integer.parseInt(field[0]), f);
					this.fishingMortality.put(Integer.parseInt(field[1]), tmp);
				}

				lNr.mark(1024);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			lNr.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void parseClassLengthRange(LineNumberReader lNr) {

		String line = null;

		try {
			while ((line = lNr.readLine()) != null && !line.startsWith("%")) {
				if (!line.startsWith("#") && line.replaceAll("\\s+", "").length() > 0) {
					String[] field = line.split(";");
					// Row layout is class;min;max, which Agent uses as that class's length
					// interval.
					float[] f = new float[2];

					for (int i = 0; i < f.length && i < field.length - 1; i++) {
						f[i] = Float.parseFloat(field[i + 1]);
					}
					this.classLengthRange.put(Integer.parseInt(field[0]), f);
				}

				lNr.mark(1024);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			lNr.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses exactly like parseFishingMortality, storing the rows in naturalMortality.
	 */
	private void parseNaturalMortality(LineNumberReader lNr) {

		String line = null;

		try {
			while ((line = lNr.readLine()) != null && !line.startsWith("%")) {
				if (!line.startsWith("#") && line.replaceAll("\\s+", "").length() > 0) {
					String[] field = line.split(";");
					float[] f = new float[12];

					for (int i = 0; i < f.length && i < field.length - 2; i++) {
						f[i] = Float.parseFloat(field[i + 2]);
					}
					Map<Integer, float[]> tmp = this.naturalMortality.get(Integer.parseInt(field[1]));
					if (tmp == null)
						tmp = new HashMap<Integer, float[]>();
					tmp.put(Integer.parseInt(field[0]), f);
					this.naturalMortality.put(Integer.parseInt(field[1]), tmp);
				}

				lNr.mark(1024);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			lNr.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Same layout again, stored in kvbf, the growth-rate table behind Agent's growth curve.
	 */
	private void parseKvbf(LineNumberReader lNr) {

		String line = null;

		try {
			while ((line = lNr.readLine()) != null && !line.startsWith("%")) {
				if (!line.startsWith("#") && line.replaceAll("\\s+", "").length() > 0) {
					String[] field = line.split(";");
					float[] f = new float[12];

					for (int i = 0; i < f.length && i < field.length - 2; i++) {
						f[i] = Float.parseFloat(field[i + 2]);
					}
					Map<Integer, float[]> tmp = this.kvbf.get(Integer.parseInt(field[1]));
					if (tmp == null)
						tmp = new HashMap<Integer, float[]>();
					tmp.put(Integer.parseInt(field[0]), f);
					this.kvbf.put(Integer.parseInt(field[1]), tmp);
				}

				lNr.mark(1024);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			lNr.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	//getters
	public String getPath() {
		return this.path;
	}

	public int getFirstYear() {
		return this.firstYear;
	}

	public int getNumOfAges() {
		return this.numOfAges;
	}

	public int getNumOfYears() {
		return this.numOfYears;
	}

	public Map<Integer, float[]> getIndexSurvey() {
		return this.indexSurvey;
	}

	public Map<Integer, float[]> getClassLengthRange() {
		return this.classLengthRange;
	}

	public Map<Integer, Map<Integer, float[]>> getNaturalMortality() {
		return this.naturalMortality;
	}

	public Map<Integer, Map<Integer, float[]>> getFishingMortality() {
		return this.fishingMortality;
	}

	public Map<Integer, Map<Integer, float[]>> getKData() {
		return this.kvbf;
	}
	
	public static void main(String[] args) {
		 // Parses a file under misc/ relative to the working directory and prints its first year.
		 InputParser p = new InputParser("misc/input DISPAS.csv");
		 System.out.println(p.getFirstYear());
	}
}
