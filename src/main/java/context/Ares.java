package context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

public class Ares {

	String path;
	private Map<String, Map<Integer, float[]>> tables;
	final String csvSplitBy = ";";
	/**
	 * Parser for the mortality probabilities file of the simulation. Each line holds the monthly probabilities of
	 * dying, one for each age class, of a table (natural, rapidItaly, gillNetItaly, gillNetCroatia) and a month.
	 * 1) Take the path and create a HashMap for each table, keyed by year and month (e.g. 201503).
	 *   And then read the probabilities from the CSV file
	 */
	public Ares(String path) {
       this.path = path;
       this.tables = new HashMap<String, Map<Integer, float[]>>();
       // The four tables exist before parsing, so a line that names any other table finds no map
       // and throws a NullPointerException.
       for (String table : new String[] {"natural", "rapidItaly", "gillNetItaly", "gillNetCroatia"}) {
    	   this.tables.put(table, new HashMap<Integer, float[]>());
       }
       this.parser(path);
	}
	 public void parser(String filePath){
	        String line = null;
	        try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
	            while ((line = br.readLine()) != null) {

	                // Commented or blank line: it will be ignored.
	                if (line.startsWith("##") || line.trim().isEmpty()){
	                    continue;
	                }
	                // Use semicolon as separator: table;yearMonthKey;p0;p1;p2;p3;p4;p5
	                String[] field = line.split(csvSplitBy);
	                // Only fields 2 to 7 are read. A line with fewer than eight fields throws, and
	                // any extra fields are ignored.
	                float[] values = new float[6];
	                for (int i = 0; i < values.length; i++) {
	                    values[i] = Float.parseFloat(field[i+2]);
	                }
	                // If a table and key appear twice, the later line replaces the values of the
	                // earlier one.
	                this.tables.get(field[0]).put(Integer.valueOf(field[1]), values);
	            }
	        } catch (IOException e) {
	            throw new UncheckedIOException(e);
	        }
	    }
	 /**
	  * The getters hand out the live maps, so a caller that changes them changes what the model
	  * reads.
	  */
	 public Map<Integer, float[]> getNaturalMortality(){
		 return this.tables.get("natural");
	 }
	 public Map<Integer, float[]> getRapidItaly(){
		 return this.tables.get("rapidItaly");
	 }
	 public Map<Integer, float[]> getGillNetItaly(){
		 return this.tables.get("gillNetItaly");
	 }
	 public Map<Integer, float[]> getGillNetCroatia(){
		 return this.tables.get("gillNetCroatia");
	 }
}
