package context;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;

import environment.GillnetFishery;
import environment.Hexagon;
import environment.RapidFishery;
import environment.Region;
import environment.Sanctuary;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

import repast.simphony.context.Context;
import repast.simphony.context.DefaultContext;
import repast.simphony.context.space.gis.GeographyFactoryFinder;
import repast.simphony.dataLoader.ContextBuilder;
import repast.simphony.space.gis.Geography;
import repast.simphony.space.gis.GeographyParameters;
import repast.simphony.util.collections.IndexedIterable;
import repast.simphony.visualization.gis3D.WWUtils;

public class ContextMain extends DefaultContext implements ContextBuilder {
	private Context context;
	private Geography geography;
	public final String fileExtension = ".shp";
	/**
	 * Relative paths here and in build are resolved against the working directory.
	 */
	public static final File mainFolder = new File ("shapefiles/grid");

	private static final String fileMigrationRules = "misc/migrationRules.csv";
	private static final String fileMortalitiesProbabilities = "misc/mortalitiesProbabilities.csv";



	///Subfunctions to load the information dynamically

	public String getFileExtension(){
		return fileExtension;
	}
	public File getMainFolder(){
		return mainFolder;
	}

	/**
	 * Loads, in order, the first grid year, six population zones, sanctuaries, rapid and gillnet
	 * fisheries, then adds the Ares and Emigrator agents. Sanctuary and fishery folders that are
	 * missing or empty are reported and skipped.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Context build(Context context) {

		// Implementation of zones using function that calculates WGS 84 for hexagons in repast Simphony.
		// This means that cells will use real coordinates on earth surface, using latitude and longitude.
		GeographyParameters geographyParameters = new GeographyParameters();
		// Every loaded agent is placed in this one geography, created on the given context.
		Geography geography = GeographyFactoryFinder.createGeographyFactory(null)
		.createGeography("Geography", context, geographyParameters);

		/**
		* Create a new {@code Kronos} object that is the timer of the simulation
		*
		* 	1) We need to load all the years that has files (hexagonal grid shapefile)
		* 	2) The first year of data
		* 	3) The last year of data
		* 	4) Number of found year folders
		* 	5) Created the temporal timer (Kronos) to keep track of spatio - temporal simulation
		* 	   add to the context of the simulation
		*/
		int firstYear = 0;
		int lastYear = 0;
		int numberOfYears = 0;
		List<Integer> yearsList = new ArrayList<Integer>();
		//To check that the folder is not empty
		if (getMainFolder().isDirectory()) {
			if (getMainFolder().list().length > 0){
				/// Take all the years of data (hexagonal grids )
				String[] folderList = mainFolder.list(new FilenameFilter() {
					@Override
					public boolean accept(File current, String name) {
						return new File(current, name).isDirectory();
					}
				});
				/// File.list() gives the names in no set order: the years go in ascending order
				Arrays.sort(folderList);

				// Only subfolders are counted, since the filter above drops plain files.
				numberOfYears = folderList.length;

				/// Collect all the years and take the first year of data
				for (String year : folderList) {
					// Every subfolder of the grid folder must be named by an integer year; any
					// other name throws NumberFormatException here and stops the build.
					yearsList.add(Integer.parseInt(year));
				}
				// Folder names are sorted as text, so index 0 holds the smallest year only when
				// all names have the same number of digits: as text, 10 sorts before 9.
				firstYear = Integer.parseInt(folderList[0]);

				/// Takes also the last year of data
				if (folderList.length == 1){
					lastYear = Integer.parseInt(folderList[0]);
				}
				else{
					lastYear = Integer.parseInt(folderList[folderList.length - 1]);
				}
				
				// The Kronos must be in the context before the grid is loaded, because
				// loadHexagonalGrid looks it up there to record the visited year.
				Kronos kronos = new Kronos ("master", firstYear, lastYear, numberOfYears, yearsList);
				context.add(kronos); 
				
				String path = getMainFolder()+"/"+ folderList[0];
				File firstYearFolder = new File(path);
				/// We will load the first year of data in the simulation
				/// First check that the directory has data (files!)
				if (firstYearFolder.isDirectory() && firstYearFolder.list().length > 0){
					/// Take the files for the shapefiles that contains the hexagonal grid information
					File[] files = firstYearFolder.listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File firstYearFolder, String name) {
							// The match ignores case, so .SHP files are taken too.
							return name.toLowerCase().endsWith(getFileExtension());
						}
					});
					/// Check that the number of hexagonal files are bigger than 1, then it is because
					/// has more than one shapefile for the grid!
					if (files.length > 1){
						System.out.println("INFO: The first year folder" +
								"is containing more than one hexagonal grid shapefile ");
					}
				
					/// Load the hexagonal grid for the first year shapefile
					try {
						/// Load the hexagonal grid shapefile containing all the data information
						/// for each hexagon of the simulation for the first year
						loadHexagonalGrid(files[0].toURI().toURL(), context, geography);

					} catch (MalformedURLException e) {
						System.out.println("ERROR: At loading the hexagonal grid shapefile " +
								"due to shapefiles.");
						e.printStackTrace();
					}
				}
				else{
					System.out.println("INFO: The main shapefiles folder " +
							" is empty!");
				}
			}
			else{
				System.out.println("ERROR: The main shapefiles folder " +
						"is not a folder.");
			}
		}


		/*--------------------------------------------------------------------------------
		//// Population Region Zero
		 ---------------------------------------------------------------------------------*/
		URL zonePopulationZero = null;		
		try {
			zonePopulationZero = new File("shapefiles/zones/solea 0/solea0.shp").toURL();
		} catch (MalformedURLException e) {
			System.out.println("INFO: Shapefile loaded for the population region " +
			"zero is does not exist in the folder");
			e.printStackTrace();
		}
		// The population index, 0 to 5, matches the zone folder and becomes the Region's
		// population type.
		loadZones(zonePopulationZero, context, geography, 0);
		
		
		/*--------------------------------------------------------------------------------
		//// Population Region One
		 ---------------------------------------------------------------------------------*/
		
		URL zonePopulationOne = null;
		try {
			zonePopulationOne = new File("shapefiles/zones/solea 1/solea1.shp").toURL();
		} catch (MalformedURLException e) {
			System.out.println("INFO: Shapefile loaded for the population region " +
			"one is does not exist in the folder");
			e.printStackTrace();
		}
		loadZones(zonePopulationOne, context, geography, 1);
		
		/*--------------------------------------------------------------------------------
		//// Population Region two
		 ---------------------------------------------------------------------------------*/
		
		URL zonePopulationTwo = null;
		try {
			zonePopulationTwo = new File("shapefiles/zones/solea 2/solea2.shp").toURL();
		} catch (MalformedURLException e) {
			System.out.println("INFO: Shapefile loaded for the population region" +
			" two is does not exist in the folder");
			e.printStackTrace();
		}
		loadZones(zonePopulationTwo, context, geography, 2);
		
		/*--------------------------------------------------------------------------------
		//// Population Region three
		 ---------------------------------------------------------------------------------*/
		
		URL zonePopulationThree = null;
		try {
			zonePopulationThree = new File("shapefiles/zones/solea 3/solea3.shp").toURL();
		} catch (MalformedURLException e) {
			System.out.println("INFO: Shapefile loaded for the population region" +
			" three is does not exist in the folder");
			e.printStackTrace();
		}
		loadZones(zonePopulationThree, context, geography, 3);
		
		/*--------------------------------------------------------------------------------
		//// Population region fourth
		 ---------------------------------------------------------------------------------*/
		
		URL zonePopulationFourth = null;
		try {
			zonePopulationFourth = new File("shapefiles/zones/solea 4/solea4.shp").toURL();
		} catch (MalformedURLException e) {
			System.out.println("INFO: Shapefile loaded for the population region " +
			"fourth is does not exist in the folder");
			e.printStackTrace();
		}
		loadZones(zonePopulationFourth, context, geography, 4);
		
		/*--------------------------------------------------------------------------------
		//// Population Region fifth
		 ---------------------------------------------------------------------------------*/
		
		URL zonePopulationFifth = null;
		try {
			// The last zone file is named solea5+.shp, unlike the others.
			zonePopulationFifth = new File("shapefiles/zones/solea 5/solea5+.shp").toURL();
		} catch (MalformedURLException e) {
			System.out.println("INFO: Shapefile loaded for the population region" +
					" fifth is does not exist in the folder");
			e.printStackTrace();
		}
		loadZones(zonePopulationFifth, context, geography, 5);
		

/*----------------------------------------------------
		  /// Check that the preservation areas  folder contaning the sanctuaries areas is not empty
 ------------------------------------------------------*/
		File folder = new File("shapefiles/sanctuaries");
		if(folder.isDirectory()){
			if(folder.list().length > 0){
				
				/// Take the files located in the sanctuaries folder and then iterate to all these files 
				File[] files = folder.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File folder, String name) {
						return name.toLowerCase().endsWith(".shp");
					}
				});
				// Every .shp file in the folder is loaded; a malformed URL for one file is printed
				// and the loop goes on with the next.
				for(int x=0; x < files.length; x++){
					try {
						loadSanctuaries(files[x].toURI().toURL(), context, geography);
					} catch (MalformedURLException e) {
						System.out.println("ERROR: Error loading the sanctuaries " +
								"zones due to the files.");
						e.printStackTrace();
					}
				}
			}
			else{
				System.out.println("INFO: Sanctuarie's directory is empty!");
			}
		}
		else{
			System.out.println("ERROR: The directory for the sanctuary folder, " +
					"is not a folder or it does not exist.");
		}
		
		 /*----------------------------------------------------
		    /// Check the rapid fisheries folder is not empty
		 ------------------------------------------------------*/
		File folderFisheriesRapid = new File("shapefiles/fisheries/rapid");
		if(folderFisheriesRapid.isDirectory()){
			if(folderFisheriesRapid.list().length >0){
				
				//Take the files located in fisheries folder and then iterate to all these files
				File[] files = folderFisheriesRapid.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File folder, String name) {
						return name.toLowerCase().endsWith(".shp");
					}
				});
				
				for(int x=0; x < files.length; x++){
					try {
						loadFisheries(files[x].toURI().toURL(), context, geography);
					} catch (MalformedURLException e) {
						System.out.println("ERROR: Error loading the rapid fisheries " +
								"zones due to the files.");
						e.printStackTrace();
					}
				}
			}
			else{
				System.out.println("INFO: Rapid Fisheries directory is empty!");
			}
		}
		else{
			System.out.println("ERROR: The directory for the rapid fishery folder, " +
					"is not a folder.");
		}
		
		/*----------------------------------------------------
		    /// Check the gillnet fisheries folder is not empty
		------------------------------------------------------ */
		
		File folderFisheriesGillnet = new File("shapefiles/fisheries/gillnet");
		if(folderFisheriesGillnet.isDirectory()){
			if(folderFisheriesGillnet.list(). length > 0){
				File[] files = folderFisheriesGillnet.listFiles(new FilenameFilter() {
					
					@Override
					public boolean accept(File folder, String name) {	
						return name.toLowerCase().endsWith(".shp");
					}
				});
				for(int x =0; x < files.length; x++){
					try {
						loadFisheriesGillnet(files[x].toURI().toURL(), context, geography);
					} catch (MalformedURLException e) {
						System.out.println("ERROR: Error loading the Gillnet fisheries " +
								"zones due to the files.");
						e.printStackTrace();
					}
				}
			}
			else{
				System.out.println("INFO: Gillnet Fisheries directory is empty!");
			}
		}else{
			System.out.println("ERROR: The Gillnet directory for the fishery folder, " +
					"is not a folder.");
		}
		

		/**
		* Create a new Ares agent for mortalities from the mortality probabilities file
		* 
		* 1) Instance the Ares agent
		* 2) Load the context with the Ares agent
		*/
		
		Ares ares = new Ares(fileMortalitiesProbabilities);
		context.add(ares);
		
		
		/*
		 * Instance of the agent emigrator that holds the migration rules read from the migration rules file.
		 */
		Emigrator emigrator = new Emigrator(fileMigrationRules);
		// The constructor above has already read the whole rules file; a read failure there throws
		// UncheckedIOException and ends the build.
		context.add(emigrator);
		
		return context;
	}

	
/*----------------------------------------------
//Population loaded
  ----------------------------------------------*/
	
	
	public void loadZones(URL url, Context context, Geography geography, int populationType) {
		// Adds one Region for each MultiPolygon feature of the zone shapefile, carrying its VALUE
		// and the given population type. Features of any other geometry type are printed and
		// skipped.
		SimpleFeatureIterator fiter = null;
		ShapefileDataStore store = null;
		
		try {
			store = new ShapefileDataStore(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		CoordinateReferenceSystem crs = null;
		try {
			crs = store.getSchema().getCoordinateReferenceSystem();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// Connecting the shapefile
		try {
			fiter = store.getFeatureSource().getFeatures().features();
		} catch (IOException e) {
			e.printStackTrace();
		}
		while (fiter.hasNext()) {
			SimpleFeature feature = fiter.next();
			Geometry geom = (Geometry)feature.getDefaultGeometry();

			if (geom instanceof MultiPolygon) {
				MultiPolygon mp =(MultiPolygon) feature.getDefaultGeometry();
				// Only the first polygon of the multipolygon is placed; any further parts are
				// dropped. VALUE, read next, must be an integer field present in every feature, or
				// the cast throws.
				geom = mp.getGeometryN(0);
				/// Retrieve the variable value from the shapefile
				int value = (Integer) feature.getAttribute("VALUE");
				/// Load the polygon to an Region object to
				//manage the algorithm in the zones of interest and also we use the this variable
				// value for calculation.
				Region region = new Region();
				// set the VALUE from the shapefile
				region.setValue(value);
				
				/// Sets the population type of this zone
				region.setPopulationType(populationType);

				// The agent joins the context before it is placed, so the geography built on this
				// context already holds it.
				context.add(region);
				if (crs != null) {
					// The return value is not used, so geom is placed as it stands after this
					// call. When there is no CRS, the coordinates are used unchanged.
					WWUtils.projectGeometryToWGS84(geom, crs);
				}
				geography.move(region, geom);

			}else {
				System.out.println("INFO: NULL agent for population reagion: " + " "+ geom);
			}			
		}
		// Closing the iterator and disposing of the store release the shapefile.
		fiter.close();
		store.dispose();
		
	}
	
	/*----------------------------------------------------
	  //Loading the sanctuaries zones
    --------------------------------------------------- */
	
	public void loadSanctuaries(URL url, Context context, Geography geography) {
		// Adds one Sanctuary for each MultiPolygon feature, identified by its rounded ide
		// attribute.
		SimpleFeatureIterator fiter = null;
		ShapefileDataStore store = null;

		try {
			store = new ShapefileDataStore(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		CoordinateReferenceSystem crs = null;
		try {
			crs = store.getSchema().getCoordinateReferenceSystem();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		//connecting the shapefile
		try {
			fiter = store.getFeatureSource().getFeatures().features();
		} catch (IOException e) {
			e.printStackTrace();
		}

		while (fiter.hasNext()) {
			SimpleFeature feature = fiter.next();
			Geometry geom = (Geometry)feature.getDefaultGeometry();
			
			
			
			if (geom instanceof MultiPolygon) {
				MultiPolygon mp =(MultiPolygon) feature.getDefaultGeometry();
				geom = mp.getGeometryN(0);
				Double latitude = 0.0;
				Double longitude = 0.0;
				boolean coordPresence = false;
				
				///Reads the ID of the hexagonal cell
				double ID = (Double) feature.getAttribute("ide");
				// ide is stored as a double and rounded to the nearest int: 41.0 gives 41 and 41.5
				// gives 42.
				int id = (int) Math.round(ID);
				
				if(feature.getAttribute("latitude") != null  &&  feature.getAttribute("longitude") != null){
					latitude = (Double)feature.getAttribute("latitude"); 
					longitude = (Double)feature.getAttribute("longitude");
					
					/// Coordinates were found!
					coordPresence = true;
				}
				
				/// Loads the polygon to a Sanctuary object.
				Sanctuary hexSanctuary = new Sanctuary();
				
				hexSanctuary.setID(id);
				// Latitude and longitude are set only when both attributes are present; otherwise
				// the Sanctuary keeps its own defaults.
				if (coordPresence) {
					hexSanctuary.setLatitude(latitude);
					hexSanctuary.setLongitude(longitude);
				}
				/// Add this instance of the sanctuary cell to the context of the simulation
				context.add(hexSanctuary);
				if (crs != null) {
					WWUtils.projectGeometryToWGS84(geom, crs);
					
				}
				geography.move(hexSanctuary, geom);
			}else {
				System.out.println("INFO: NULL agent for sanctuary hexagon: " + " "+ geom);
			}



		}
		fiter.close();
		store.dispose();
	}
	
	/*------------------------------------------------------
	      // Loads the Rapid fisheries
	  --------------------------------------------------- */
	public void loadFisheries(URL url, Context context, Geography geography) {
		// Adds one RapidFishery for each MultiPolygon feature with a non-zero TOTAL; ID and TOTAL
		// must be long fields.
		SimpleFeatureIterator fiter = null;
		ShapefileDataStore store = null;
		
		try {
			store = new ShapefileDataStore(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		CoordinateReferenceSystem crs = null;
		try {
			crs = store.getSchema().getCoordinateReferenceSystem();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		//connecting the shapefile
		try {
			fiter = store.getFeatureSource().getFeatures().features();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reads all the hexagons
		while (fiter.hasNext()) {
			SimpleFeature feature = fiter.next();
			Geometry geom = (Geometry)feature.getDefaultGeometry();

			if (geom instanceof MultiPolygon) {
				MultiPolygon mp =(MultiPolygon) feature.getDefaultGeometry();
				geom = mp.getGeometryN(0);
				
				/// Reads the ID of the Rapid Fishery 
				Long ID = (Long) feature.getAttribute("ID");
				/// Reads the total of the Rapid Fisheries 
				Long total = (Long) feature.getAttribute("TOTAL");
				/// If the Rapid total fishing is different to 0 then
				/// Loads the polygon to an RapidFishery object.
				if(total != 0){
					// A cell whose TOTAL is zero gets no agent, so it is absent from the context;
					// negative totals are kept. TOTAL is unboxed for the comparison, so it must be
					// present in every feature.
					RapidFishery rapidPolygon = new RapidFishery ();
					rapidPolygon.setId(ID);
					rapidPolygon.setTotal(total);
					/// Add this instance of the Rapid Fishery cell to the context of the simulation
					context.add(rapidPolygon);

					if (crs != null) {
						WWUtils.projectGeometryToWGS84(geom, crs);
					}
					geography.move(rapidPolygon, geom);
				}
			}else {
					System.out.println("INFO: NULL agent for rapid fishery hexagon: " + " "+ geom);
					}
		}
		fiter.close();
		store.dispose();
	}
	

	   /*------------------------------------------------------
	     // Loads the Gillnet fisheries
	 --------------------------------------------------- */
	public void loadFisheriesGillnet(URL url, Context context, Geography geography){
		// Unlike the rapid loader, this one turns every MultiPolygon feature into a
		// GillnetFishery, whatever its GRIDCODE. ID and GRIDCODE must be long fields.
		SimpleFeatureIterator fiter = null;
		ShapefileDataStore store = null;
		
		try {
			store = new ShapefileDataStore(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		CoordinateReferenceSystem crs = null;
		try {
			crs = store.getSchema().getCoordinateReferenceSystem();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		//connecting the shapefile
		try {
			fiter = store.getFeatureSource().getFeatures().features();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// reads all the hexagons
		while (fiter.hasNext()) {
			SimpleFeature feature = fiter.next();
			Geometry geom = (Geometry)feature.getDefaultGeometry();

			if (geom instanceof MultiPolygon) {
				MultiPolygon mp =(MultiPolygon) feature.getDefaultGeometry();
				geom = mp.getGeometryN(0);
				
				///Reads the ID of the Gillnet Fisheries 
				Long ID = (Long) feature.getAttribute("ID");
				///Reads the gridcode of the Gillnet Fisheries
				Long gridCode = (Long) feature.getAttribute("GRIDCODE");
			
				
				///Loads the polygon to a GillnetFishery object.
				GillnetFishery gillnettingPolygon = new GillnetFishery ();
				
				gillnettingPolygon.setId(ID);
				gillnettingPolygon.setGridCode(gridCode);
				context.add(gillnettingPolygon);
				
	            if (crs != null) {
					WWUtils.projectGeometryToWGS84(geom, crs);
				}
	            geography.move(gillnettingPolygon, geom);
			}
			else{
				System.out.println("INFO: NULL agent for rapid fishery hexagon: " + " "+ geom);
			}
		}
		fiter.close();
		store.dispose();
	}
	
	
	/*	------------------------------------
	    //Loading the hexagonal grid 
	    -------------------------------------*/

	public void loadHexagonalGrid(URL url, Context context, Geography geography) {

		// Builds one Hexagon for each MultiPolygon feature of the grid shapefile, then records the
		// grid's year on the single Kronos.
		SimpleFeatureIterator fiter = null;
		ShapefileDataStore store = null;
		
		try {
			store = new ShapefileDataStore(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		CoordinateReferenceSystem crs = null;
		try {
			crs = store.getSchema().getCoordinateReferenceSystem();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		//connecting the shapefile
		try {
			fiter = store.getFeatureSource().getFeatures().features();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reads all the hexagons
		while (fiter.hasNext()) {
			SimpleFeature feature = fiter.next();
			Geometry geom = (Geometry)feature.getDefaultGeometry();

			if (geom instanceof MultiPolygon) {
				MultiPolygon mp =(MultiPolygon) feature.getDefaultGeometry();
				geom = mp.getGeometryN(0);
				
				/// Reads the ID of the hexagonal cell
				Double ID = (Double) feature.getAttribute("ide");
				/// Reads latitude of cell centroid
				Double centroidLatitude = (Double)feature.getAttribute("latitude"); 
				/// Reads longitude of cell centroid
				Double centroidLongitude = (Double)feature.getAttribute("longitude"); 
				/// reads carrying capacity for each cell
 				Double k = (Double) feature.getAttribute("K"); 
 				
 				// A missing kr_N_max attribute leaves population N at 0.0, where N is the index
 				// passed to setPopulation below.
 				Double soleZero = 0.0;
				Double soleOne = 0.0;
				Double soleTwo = 0.0;
				Double soleThree = 0.0;
				Double soleFour = 0.0;
				Double soleFive = 0.0;
				
				if (feature.getAttribute("kr_0_max") != null) {
					soleZero = (Double)feature.getAttribute("kr_0_max"); ///sole population zero
				} else if(feature.getAttribute("kr_0_max") == null) {
					soleZero = 0.0;
				}
 				
				if(feature.getAttribute("kr_1_max")!=null){
					soleOne = (Double)feature.getAttribute("kr_1_max"); ///sole population one
				} else if(feature.getAttribute("kr_1_max")== null){
					soleOne = 0.0;
				}
				
				if(feature.getAttribute("kr_2_max")!=null){
					soleTwo = (Double)feature.getAttribute("kr_2_max"); ///sole population two
				} else if(feature.getAttribute("kr_2_max")== null){
					soleTwo = 0.0;
				}
				
				if(feature.getAttribute("kr_3_max")!=null){
					soleThree = (Double)feature.getAttribute("kr_3_max"); ///sole population three
				} else if(feature.getAttribute("kr_3_max")== null){
					soleThree = 0.0;
				}
				
				if(feature.getAttribute("kr_4_max")!=null){
					soleFour = (Double)feature.getAttribute("kr_4_max"); ///sole population four
				} else if(feature.getAttribute("kr_4_max")== null){
					soleFour = 0.0;
				}
				
				if(feature.getAttribute("kr_5_max")!=null){
					soleFive = (Double)feature.getAttribute("kr_5_max"); ///sole population five
				} else if(feature.getAttribute("kr_5_max")== null){
					soleFive = 0.0;
				}
				
				
				
				
				/// Reads the variable Sea
				Double seaFlag = (Double)feature.getAttribute("Sea");
				// Any Sea value other than exactly 1 gives IT, so 0, 2 and 0.5 all do. Sea and the
				// four direction attributes are unboxed, so each must be present in every feature.
				String sea = "IT";
				if (seaFlag == 1){
					sea = "CRO";
				}
				/// Reads North variable
				Double north = (Double)feature.getAttribute("North");
				// Each direction flag is true only for a value of exactly 1.0.
				boolean North = false;
				if (north == 1){
					North = true;
				}
				/// Reads South variable
				Double south = (Double)feature.getAttribute("South");
				boolean South = false;
				if (south == 1){
					South = true;
				}
				/// Reads East variable
				Double east = (Double)feature.getAttribute("East");
				boolean East = false;
				if (east == 1){
					East = true;
				}
				/// Reads West variable
				Double west = (Double)feature.getAttribute("West");
				boolean West = false;
				if (west == 1){
					West = true;
				}
				
				
				/**
				 * Negative populations are clamped to zero.
				 */
				
				if (soleZero < 0){
					soleZero = 0.0 ;  ///sole population zero
				}
				if (soleOne < 0){
					soleOne = 0.0 ; ///sole population one
				}
				if (soleTwo < 0){
					soleTwo = 0.0 ;  ///sole population two
				}
				if (soleThree < 0){
					soleThree = 0.0 ; ///sole population three
				}
				if (soleFour < 0){
					soleFour = 0.0 ;  //sole population four
				}
				if (soleFive < 0){
					soleFive = 0.0 ; //sole population five
				}
				
				
				/// Create the Hexagon instance with the values of the cell that were 
				/// added.
				int id = (int) Math.round(ID);
				
				Hexagon hexagon = new Hexagon();

				hexagon.setID(id);
				hexagon.setCentroidLatitude(centroidLatitude);
				hexagon.setCentroidLongitude(centroidLongitude);
				hexagon.setK(k);
				hexagon.setPopulation(soleZero, 0);
				hexagon.setPopulation(soleOne, 1);
				hexagon.setPopulation(soleTwo, 2);
				hexagon.setPopulation(soleThree, 3);
				hexagon.setPopulation(soleFour, 4);
				hexagon.setPopulation(soleFive, 5);
				hexagon.setSea(sea);
				hexagon.setNorth(North);
				hexagon.setSouth(South);
				hexagon.setEast(East);
				hexagon.setWest(West);
				
				/// The cohort population list of that is starting this year
				double[] cohort = new double[6];
				// Cohort slots follow the population index, so cohort[2] holds the same value as
				// population 2.
				cohort[0] = soleZero; cohort[1] = soleOne;
				cohort[2] = soleTwo;  cohort[3] = soleThree;
				cohort[4] = soleFour; cohort[5] = soleFive;
				
				
				// The year is the name of the shapefile's parent folder: .../grid/12/cells.shp
				// gives 12. The same year is used for the cohort and, below, for the Kronos.
				File file = new File(url.getPath());
				String val = file.getParentFile().getName();
				int year = Integer.valueOf(val);
				
				hexagon.setPopulationCohort(year, cohort);
				
				/** The initial cohort time is the year of the loaded grid.
				 */
				hexagon.setCohortTimeInitial(year);
				
				/// Adding the instance of the hexagon to the simulation
				context.add(hexagon);

				if (crs != null) {
					WWUtils.projectGeometryToWGS84(geom, crs);
				}
				geography.move(hexagon, geom);
				
				
			}else {
				System.out.println("INFO: NULL agent hexagon (geometry): " + " "+ geom);
			}			
		}
		fiter.close();
		store.dispose();
		
		
		/*
		 * Changing the visited time for the Kronos agent of the simulation
		 */
		IndexedIterable<Kronos> iter = context.getObjects(Kronos.class);
		// The visited year is set only when the context holds exactly one Kronos; build adds it
		// before calling this method.
		if(iter.size() == 1){
			Kronos timer = iter.get(0);
			File file = new File(url.getFile());
			String folderName = file.getAbsoluteFile().getParentFile().getName();
			timer.setYearVisited(Integer.parseInt(folderName));
		}
		else{
			System.out.println("INFO: Exist more than one chronos agent");
		}
	}
	
}
