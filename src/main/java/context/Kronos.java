package context;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;

import environment.Hexagon;
import environment.Stations;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

import repast.simphony.context.Context;
import repast.simphony.engine.environment.RunEnvironment;
import repast.simphony.engine.schedule.ScheduledMethod;
import repast.simphony.space.gis.Geography;
import repast.simphony.util.ContextUtils;
import repast.simphony.util.collections.IndexedIterable;
import repast.simphony.visualization.gis3D.WWUtils;

/**
 * Timer agent of the simulation. The schedule uses 24 ticks per year and 2 per month, counting
 * from tick 2. It also tracks which data years have already had their newborns loaded.
 */
public class Kronos {


	// ATTRIBUTES----------------------------
	private String ID; // Universal Identifier of the timer (only one for now)
	private int firstYear; // the start year of the time zone for the simulation
	private int lastYear; // the end year of the time zone for the simulation
	private int numberOfYears; // number of years for the time zone to run
	private List<Integer> yearsList; // list of the years that are going to be available to the simulation

	// GETTERS AND SETTERS------------------

	public List<Integer> getYearsList() {
		return yearsList;
	}
	public void setYearsList(List<Integer> yearsList) {
		this.yearsList = yearsList;
	}
	public int getFirstYear() {
		return firstYear;
	}
	public void setFirstYear(int firstYear) {
		this.firstYear = firstYear;
	}
	public int getLastYear() {
		return lastYear;
	}
	public void setLastYear(int lastYear) {
		this.lastYear = lastYear;
	}
	public int getNumberOfYears() {
		return numberOfYears;
	}
	public void setNumberOfYears(int numberOfYears) {
		this.numberOfYears = numberOfYears;
	}
	public Map<Integer, Boolean> getYearVisited() {
		return yearVisited;
	}
	
	public boolean isTheYearVisited(int year) {
		// Unboxing the map value throws for a year that is not in yearsList.
		return getYearVisited().get(year);
	}
	
	public void setYearVisited(Map<Integer, Boolean> yearVisited) {
		this.yearVisited = yearVisited;
	}


	public void setYearVisited(int year) {
		// Adds the year even when it is not in yearsList.
		yearVisited.put(year, true);


	}






	private Map<Integer, Boolean> yearVisited = new HashMap<Integer, Boolean>();



	// CONSTRUCTORS-----------------------

	/**
	 * Constructor of the Kronos type of agent that contains the universe time inofmration of the simulation
	 * @param iD UID of the agent (unique because there is only one in each simulation)
	 * @param firstYear the initial or start year of the simulation
	 * @param lastYear the end year of the simulation
	 * @param numberOfYears the number of years for the simulation
	 * @param yearsList the list containing the year that spand for the time zone
	 */
	public Kronos(String iD, int firstYear, int lastYear, int numberOfYears, List<Integer> yearsList) {
		super();
		ID = iD;
		this.firstYear = firstYear;
		this.lastYear = lastYear;
		this.numberOfYears = numberOfYears;
		this.yearsList = yearsList;
		// Replaces the map built by the field initializer, so a Kronos never shares the map with
		// another instance.
		this.yearVisited = new HashMap<Integer, Boolean>();
		initializeYearVisited();
	}

	private void initializeYearVisited() {

		// yearsList must not be null. A repeated year only writes the same key twice.
		for(int i = 0; i < yearsList.size();i++) {
			int year = yearsList.get(i);
			yearVisited.put(year, false); // setting that this year is not visited, therefore, it is not cargued
		}


	}

	// METHODS-------------------------------

	/** This method gets you the current Month based on the timer. The month ranges from 0 to 11.
	 * This method is based on the modulo operation.
	 * The simulation starts counting the months (it 0 - indexed) , after two ticks (i.e. tick 2 equals month 0). 
	 * 
	 * @return the integer value of month within the range of the schedule
	 * 
	 */
	public int getMonthFromTick() {

		// The arithmetic below is integer division, so month is always a whole number.
		double month = 0;

		// the tick when the simulation starts to count
		int tickSimulationStartsAt = 2;

		// the current tick of the simulation
		int tick = (int)RunEnvironment.getInstance().getCurrentSchedule().getTickCount();
		// the current month on the simulation
		month = (( (tick - tickSimulationStartsAt) / 2) % 12) % 24;

		// Java's % keeps the sign of the dividend, so ticks 0 and 1 give (−2/2) % 12 = −1 and
		// (−1/2) % 12 = 0; this check turns the −1 into month 0. With two ticks per month, tick 25
		// gives month 11 and tick 26 wraps back to month 0.
		if(month > 0){
			return (int) month;
		}
		else
			return 0;
	}







	/** This method gets you the current year based on the tick of the simulation. The year is the first year
	 * of the Kronos agent in the context plus the number of whole 24-tick years elapsed since the simulation started.
	 *
	 * The simulation starts counting after two ticks (i.e. tick 2 equals the first year). 
	 * 
	 * @return the integer value of the current year of the simulation.
	 * 
	 */
	// Using 24 step schedules
	public int getYearFromTick() {

		// the current year on the simulation
		int year = 0;

		// the tick when the simulation starts to count
		int tickSimulationStartsAt = 2;
		int firstYear = 0;

		// the current tick of the simulation
		int tick = (int)RunEnvironment.getInstance().getCurrentSchedule().getTickCount();

		// looking for the timer agents
		Context context = ContextUtils.getContext(this);
		// firstYear is read from the context's single Kronos; with zero or several Kronos agents
		// it stays 0, so the result is only the number of elapsed years. Example: firstYear 2000
		// at tick 26 gives 2000 + (24 / 24) = 2001, and ticks 2 to 25 all give 2000.
		IndexedIterable<Kronos>iterator = context.getObjects(Kronos.class);

		// The loop keeps the value of the only Kronos in the context; the local firstYear hides
		// the field.
		if(iterator.size() == 1){ // I know, i can get it from the attributes, but... there might be something i forgot to reset
			for (Kronos kronos: iterator){
				firstYear = kronos.firstYear;
			}
		}
		// Converting actual tick to ticks of the schedule for the simulation
		year = firstYear + ((tick - tickSimulationStartsAt) / 24);

		return year;
	}




	/**
	 * 
	 * This method is to update the layer of the hexagon (Layers = {lambda}). The method gets the data in a .shp shapefile and takes
	 *  the values of the class 0 (newborns) abundance of each hexagon.
	 *  this method is suppose to run each time the year changes (to the next one), the same years as the timer starts with,
	 *   therefore it runs every 24-steps. NOTE: the years are in ascending order, i.e. the starting year is smaller or equal to the 
	 *   final year of the model or simulation.
	 */

	// At the beginning there is not a born for there is no yearly cycle
	@ScheduledMethod(start=26,interval=24, priority=0) 
	public void updatingHexagonalGrid(){


		// updating the newborns of the hexagons based on real (from records of field work) data
		// taking the .shp for the year
		// at each step, check if the year.shp was already added, or process
		Context context = ContextUtils.getContext(this);
		int currentYear = getYearFromTick();
		IndexedIterable<Hexagon>iterator = context.getObjects(Hexagon.class);
		IndexedIterable<Stations>iterStations = context.getObjects(Stations.class);
		Map<Integer, Double> newBornsClass0 = new HashMap<Integer, Double>();
		Map<Integer, double[]> coordinateID = new HashMap<Integer, double[]>();
		List<Hexagon> hexUpdated = new ArrayList<Hexagon>();
		
		
		// hexagons with class 0 present, for updating
		for(Hexagon hex: iterator) {
			// Only hexagons already flagged with class 0 present can receive a new cohort; the
			// others are skipped even if the shapefile has newborns for them.
			if(hex.getClassesPresent()[0] == true )
					hexUpdated.add(hex);
		}
		
		
		// check  wether the current year is present in the original data.
		if(yearsList.contains(currentYear)) {
			
			// seeing if the shapefile for the year was already added or not, in case that it was not, then continue
			if(yearVisited.get(currentYear) == false){
				
				/* This section loads physically the shapefiles for the current year*/
				/* getting the folder of files for the shapefiles*/
				File folderPath = new File(ContextMain.mainFolder+"/"+currentYear);
				// Stays null when the year folder is missing or empty; the method then returns
				// before loading anything.
				File [] files = null;
				/* Get the list of shape files in the folder */
				if(folderPath.isDirectory() && folderPath.list().length > 0){
					// only the files with the extension shp (shapefiles)
					files = folderPath.listFiles(new FilenameFilter() {

						@Override
						public boolean accept(File dir, String name) {
							return name.toLowerCase().endsWith(".shp");
						}
					} );


					 // Only a message; the first file is still used.
					 if (files.length > 1) 
						System.out.println("INFO: The first year folder"
								+ "is containing more than one hexagonal grid shapefile ");					


				}else
					System.out.println("INFO: The shapefiles folder "
							+ " is empty for year: " + currentYear);

				// without a grid shapefile for the year there are no newborns to load
				if(files == null || files.length == 0)
					return;

				// creates the URL of the first shapefile in the folder
				URL url = null;

				try {
					// Only the first .shp is read, and File.listFiles gives no guaranteed order,
					// so with several grids in the folder the one chosen is not fixed.
					url = files[0].toURI().toURL();
				} catch (MalformedURLException exp) {
					exp.printStackTrace();
				}

				// Extracting the information from the shapefile
				// declaring the object to extract the information
				SimpleFeatureIterator fiter = null;
				// creates the store, which is were the shapefiles are loaded to the simulation.
				ShapefileDataStore store = null;

				// try to access the shapefile for the hexagonal grid
				try {
					store = new ShapefileDataStore(url);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();

				}
				// getting the cordinate system of the shp
				CoordinateReferenceSystem crs = null;
				try {
					crs = store.getSchema().getCoordinateReferenceSystem();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				// try to get the features and iterate them over to update the lamdbas
				try{

					fiter = store.getFeatureSource().getFeatures().features();      	
				} catch (IOException ex) {
					ex.printStackTrace();
				}


				// to save the position 
				Geometry geom;
		        
				while (fiter.hasNext()){
					
					SimpleFeature feature = fiter.next();

					geom = (Geometry) feature.getDefaultGeometry();

					// Only MultiPolygon features contribute values; any other geometry is reported
					// and skipped.
					if (geom instanceof MultiPolygon){

						// add the value just as normal Polygon, but first make cast
						MultiPolygon mp = (MultiPolygon) feature.getDefaultGeometry();
						// just as we need 1 polygon for the Hexagon, let's process and extract information of just 1
						geom = mp.getGeometryN(0);

						  // the identificator of the Hexagon
				    	Double ID = (Double) feature.getAttribute("ide");
				    	Double soleZero = 0.0;
				    	Double centroidLatitude = (Double) feature.getAttribute("latitude");
				    	Double centroidLongitude = (Double) feature.getAttribute("longitude");
						
				    	
				    	// in case that the abundance is null or negative, set to 0.0
				    	if(feature.getAttribute("kr_0_mean") != null)
				    		 soleZero = (Double) feature.getAttribute("kr_0_mean");
				    	 else if(feature.getAttribute("kr_0_mean") == null)
				    		 soleZero = 0.0;
				    	 // A negative mean is treated as no newborns.
				    	 if(soleZero < 0.0)
				    		 soleZero = 0.0;
				    	
				    	// storing the newborns and the centroid by hexagon id
						int id = (int) Math.round(ID.doubleValue());
						double[] coordinates = {centroidLatitude, centroidLongitude};
						newBornsClass0.put(id, soleZero);						
						coordinateID.put(id, coordinates);
						

					} else{
						System.out.println("INFO: NULL agent the new hexagon (geometry) that you try to add:  "+geom);
					}

				}
				fiter.close();
				store.dispose();
				
				// once we have the hexagon and the corresponding Density of the hexagon and station, updating the cohort for the year
				try {
				for(Hexagon hexagon: hexUpdated){
									
					// Station hexagons take their newborns from the station's Sole0 rather than
					// from the shapefile, but only when the shapefile has an entry for that
					// hexagon's id.
					if(newBornsClass0.get(hexagon.getID()) != null && ! hexagon.isStation() ) {
						double newborns = newBornsClass0.get(hexagon.getID());
						// Zero newborns create no cohort for the year, so setNewCohortTime is also
						// left unchanged.
						if(newborns > 0.0 ){
				    		
				    		// creating a new cohort holding only the newborns
			    			double[] cohortPopulation  = {newborns, 0.0, 0.0, 0.0, 0.0, 0.0};

			    			//creating the cohort in all the class
				    		hexagon.setPopulationCohort(getYearFromTick(), cohortPopulation);
				    		// updating the new cohort time
				    		hexagon.setNewCohortTime(getYearFromTick());
						}
					}
					else if(newBornsClass0.get(hexagon.getID()) != null && hexagon.isStation()) {//in case that the hexagon is station
						for(Stations station:iterStations) {
							if(station.getName() == hexagon.getNameStation()) {
								double newborns = station.getSole0();
								if(newborns > 0.0 ){
						    		
						    		// creating a new cohort holding only the newborns of the station
					    			double[] cohortPopulation  = {newborns, 0.0, 0.0, 0.0, 0.0, 0.0};	
					    			//creating the cohort in all the class
						    		hexagon.setPopulationCohort(getYearFromTick(), cohortPopulation);
						    		// updating the new cohort time
						    		hexagon.setNewCohortTime(getYearFromTick());
								}
							}
							
						}
					}
					
				
				}
				}catch(Exception exp) {
					System.out.println("ERROR: Like in MS (unmentionable)"
							+ "... something went wrong. Check the newborns update. Ex: "+exp);
					exp.printStackTrace();
				}
					

				// The year is marked visited even when the cohort update above threw, so a failed
				// year is never reloaded; the early return when no shapefile exists leaves it
				// unmarked.
				setYearVisited(currentYear); // setting that this year has been already added

			} else{
				System.out.println("ERROR: year that are you trying "
						+ "to add, was already added.");
			}
			
		} // int case that the simulation has run over the years available in the dataset 
		else{
			System.out.println("INFO: Data year does not exist in the "
					+ "yearsList to update the newborns for: "+ currentYear);
			// Reached when the run goes past the last data year; each later yearly call pauses
			// again. showMessageDialog is modal and blocks the scheduling thread until it is
			// closed.
			RunEnvironment.getInstance().pauseRun();
			JOptionPane.showMessageDialog(null, "The simulation was paused due to data for newborns is finished", "Simulation Paused", JOptionPane.INFORMATION_MESSAGE);
		}

	}




	/**
	 * This method adds physically the stations referenced by points in the "Geography" so far, together with
	 * the population of the stations. It runs every 24 ticks, one tick before the year changes, loading the stations of the
	 * year that starts at the next tick if their folder exists.
	 */
	@ScheduledMethod(start=1, interval=24, priority=0)
	public void addStations(){

		Context context = ContextUtils.getContext(this);
		Geography geography = (Geography) context.getProjection("Geography");

		// the year of the next tick
		String path ="shapefiles/stations/"+  (getFirstYear() + ((int) getTick() - 1) / 24);

		/* Get the list of files (points used as stations for that year) in the folder */
		File filePath = new File(path);

		// The folder is named after the year that begins at the next tick, firstYear + (tick − 1)
		// / 24: tick 1 loads firstYear and tick 25 loads firstYear + 1, which getYearFromTick
		// reports from tick 26 on. A missing folder skips that year with no message.
		if(filePath.exists()){

			URL stations = null;

			/* Get the list of shape files in the folder */
			if(filePath.isDirectory()){
				// A non-empty folder may still hold no .shp file; in that case stations stays null
				// and the method returns.
				if(filePath.list().length > 0){
					File [] files = filePath.listFiles(new FilenameFilter() {

						@Override
						public boolean accept(File dir, String name) {
							return name.toLowerCase().endsWith(".shp");
						}
					} );



					try {
						if(files.length > 0)
							stations = files[0].toURI().toURL();
					} catch (MalformedURLException exp) {
						System.out.println("ERROR: Error loading stationes due to the files.");
						exp.printStackTrace();
					}



				}else
					System.out.println("INFO: the shapefiles folder of the stations is empty! ");
			}else
				System.out.println("ERROR: The directory for the points folder, is not a folder or it does not exist.");

			// without a shapefile in the folder there are no stations to load
			if(stations == null)
				return;


			// Extracting the information from the shapefile
			// declaring the object to extract the information
			SimpleFeatureIterator fiter = null;
			// creates the store, which is were the shapefiles are loaded to the simulation.
			ShapefileDataStore store = null;

			// trying to access the shapefile for the stations
			try {
				store = new ShapefileDataStore(stations);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();

			}
			// getting the cordinate system of the shp
			CoordinateReferenceSystem crs = null;
			try {
				crs = store.getSchema().getCoordinateReferenceSystem();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try{
				// getting the features
				fiter = store.getFeatureSource().getFeatures().features();      	
			} catch (IOException ex) {
				ex.printStackTrace();
			}


			// to save the position 
			Geometry geom;

			while (fiter.hasNext()){

				SimpleFeature feature = fiter.next();

				geom = (Geometry) feature.getDefaultGeometry();

				if (geom instanceof Point){

					// The casts unbox the attribute objects, so each field must hold a Long or a
					// Double of exactly that type and must not be null, otherwise the cast throws.
					long name = (long) feature.getAttribute("F01_HAUL_N");				
					double latitude = (double) feature.getAttribute("LAT_S");
					double longitude = (double) feature.getAttribute("LON_S"); 

					// The field names, including the space before the class number, must match the
					// shapefile columns exactly.
					double popZero = (double) feature.getAttribute("SOLEVUL _0");
					double popOne = (double) feature.getAttribute("SOLEVUL _1");
					double popTwo = (double) feature.getAttribute("SOLEVUL _2");
					double popThree = (double) feature.getAttribute("SOLEVUL _3");
					double popFour = (double) feature.getAttribute("SOLEVUL _4");
					double popFive = (double) feature.getAttribute("SOLEVUL _5"); 

					double total = (double) feature.getAttribute("TOT"); 

					// creating the station as custome agent
					Stations station = new Stations();
					// The haul number is narrowed to int, so it must fit in int range to match the
					// station names of the hexagons.
					station.setName((int) name);
					station.setLat(latitude);
					station.setLon(longitude);

					station.setSole0(popZero);
					station.setSole1(popOne);
					station.setSole2(popTwo);
					station.setSole3(popThree);
					station.setSole4(popFour);
					station.setSole5Plus(popFive);
					station.setTotal(total);

					// adding the station to the context (simulation)
					context.add(station);

					// Without a reference system the geometry is used in its original coordinates.
					if(crs != null)
						// projecting the position in the WCS84 system for the geometry
						WWUtils.projectGeometryToWGS84(geom, crs);

					// moving the Geometry position to the station agent/geometry
					geography.move(station, geom);

				} else{
					System.out.println("INFO: Null agent for the station:  "+geom);
				}

			}
			fiter.close();
			store.dispose();


		}

	}

	/**
	 * This method print the header of the information printed to the console or output which is gathered from the model. The value for the priority 
	 * is +Infinity or the maximum value possible to be the first one. 
	 */
	@ScheduledMethod(start= 2, priority = Double.POSITIVE_INFINITY)
	public void printingHeader() {
		// Printed once at tick 2. With priority +Infinity it comes before that tick's data rows,
		// and its 16 columns follow the order of the dataCollector rows.
		System.out.println("year;StationID;Sole0;Sole1"
				+ ";Sole2;Sole3;Sole4;Sole5;AbundanceStation;HexSole0;HexSole1"
					+ ";HexSole2;HexSole3;HexSole4;HexSole5;"
							+ "AbundanceHex");
	}
	/**
	 * This  method collects the data of the stations and their hexagons. The priority -Infinity, the minimum value for the double,
	 * makes this execute after the other methods scheduled at the same tick. It run every 24 steps, i.e. once a year.
	 */
	@ScheduledMethod(start = 2, interval = 24, priority = Double.NEGATIVE_INFINITY)
	public void dataCollector() {

		Context context = ContextUtils.getContext(this);

		IndexedIterable<Hexagon> iterator = context.getObjects(Hexagon.class);

		IndexedIterable<Stations>iteSta = context.getObjects(Stations.class);

		// A hexagon matching several Stations with the same name, for example stations kept from
		// several years, prints one row per match. The priority −Infinity puts this after
		// updatingHexagonalGrid at ticks 26, 50 and so on, so the rows show the new cohort.
		for(Hexagon hex : iterator) {

			for(Stations station: iteSta) {
				// printing for specific stations to confirm they are being updated
				if(hex.isStation() && station.getName() == hex.getNameStation()) {

					int name = station.getName();
					double staPop0 = station.getSole0();   
					double staPop1 = station.getSole1();
					double staPop2 = station.getSole2();
					double staPop3 = station.getSole3();
					double staPop4 = station.getSole4();
					double staPop5 = station.getSole5Plus();
					double statTotal = station.getTotal();
					
					
					double class0Population = hex.getClass0Population();
					double class1Population = hex.getClass1Population();
					double class2Population = hex.getClass2Population();
					double class3Population = hex.getClass3Population();
					double class4Population = hex.getClass4Population();
					double class5Population = hex.getClass5Population();
					
					double abundance = hex.getNumberOfIndividuals();
					
					System.out.println(getYearFromTick() + ";" + name + ";" + staPop0 + ";" + staPop1+
							";" + staPop2+";" + staPop3 + ";"+ staPop4 + ";"+ staPop5 + ";" + statTotal + ";"+
							class0Population +";" + class1Population +";" + class2Population +";" + class3Population +";" + 
									class4Population +";" + class5Population+";" + abundance + ";");

				}
				
				
			}

		}

	}
	
	/**
	 * Raw double tick count of the running schedule.
	 */
	public double getTick() {
		return RunEnvironment.getInstance().getCurrentSchedule().getTickCount();
	}


	/**
	 * This method updates the hexagons on top of Stations. It runs once, at tick 2: the hexagons that contain stations
	 * take the population of the Station associated to the Hexagon as the cohort of the first year.
	 */
	@ScheduledMethod(start = 2, interval = 0, priority = 1)
	public void updateHexagonStations() {
		// Runs once, at tick 2 (interval 0). Priority 1 places it after the header and before
		// dataCollector, and after addStations has loaded the first-year stations at tick 1.
		Context context = ContextUtils.getContext(this);

		IndexedIterable<Hexagon> iterHexagon = context.getObjects(Hexagon.class);
		IndexedIterable<Stations> iterStation = context.getObjects(Stations.class);

		if(iterStation.size() > 0)
			for(Hexagon hexagon: iterHexagon) {

				if(hexagon.isStation())
					for(Stations station: iterStation) {

						if(hexagon.getNameStation() == station.getName()) {

							// updating the Hexagon to the same parameters as the station
							double[] hexNewPop = hexagon.getCohort().get(getFirstYear());

							hexNewPop[0] = station.getSole0();
							hexNewPop[1] = station.getSole1();
							hexNewPop[2] = station.getSole2();
							hexNewPop[3] = station.getSole3();
							hexNewPop[4] = station.getSole4();
							hexNewPop[5] = station.getSole5Plus();
							
							
							hexagon.getCohort().put(getFirstYear(), hexNewPop);

						}
					}

			}

	}



}
