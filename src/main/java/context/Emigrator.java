package context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds migration rules read from a semicolon-separated file, keyed by each line's first field.
 */
public class Emigrator {

	String path;
	private Map<String, double[]> rules;
	final String csvSplitBy = ";"; 
	/**
	 * Parser for the parameter file for the simulation. This file contains the rules for allow the fish populations
	 * migrate.
	 * 1) Take the path and the creates a new HashMap for the rules
	 *   each one for the sole populations. And the read rules from the CSV file
	 */
	public Emigrator(String path) {
       this.path = path;
       this.rules = new HashMap<String,double[]>();
       
       this.parser(path);
	}
	 public void parser(String filePath){
		 //First variable that will be containg the line in the stream. 
	        String line = null;

	        BufferedReader br = null;
	        try {
	            br = new BufferedReader(new FileReader(filePath));
	            // Lines starting with ## and blank lines are skipped. Every other line needs a
	            // code followed by six numbers, such as A;1;0;0;0;0;0. Extra fields are ignored,
	            // and a line with fewer fields throws.
	            while ((line = br.readLine()) != null) {

	                // Commented or blank line: it will be ignored.
	                if (line.startsWith("##") || line.trim().isEmpty()){
	                    continue;
	                }
	                // Use semicolon as separator
	               String[] field = line.split(csvSplitBy);
	              

	               
	               

	               
	            	   double[] values = new double[6];
	               
		                String code = null;
		                for (int i = 0; i < values.length; i++) {
		                    values[i] = Double.parseDouble(field[i+1]);
		                }
		                
		                code = field[0];
		                // A repeated code replaces the values from the earlier line.
		                this.rules.put(code, values);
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
	        
	    }
	 public Map<String, double[]> getRules(){
		 // This is the live map, not a copy.
		 return this.rules;
	 }
	 /** Sets the new value of the rules HashMap
	  * 
	  * @param rules
	  */
	 public void setRules(Map<String, double[]> rules){
		 this.rules =rules;
	 }
}
