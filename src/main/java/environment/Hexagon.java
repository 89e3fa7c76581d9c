package environment;

import context.Ares;
import context.Emigrator;
import context.Kronos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javolution.context.ConcurrentException;

import org.apache.commons.collections.functors.InstanceofPredicate;
import org.apache.commons.collections.iterators.FilterIterator;
import org.apache.commons.math3.distribution.BinomialDistribution;

import repast.simphony.context.Context;
import repast.simphony.engine.environment.RunEnvironment;
import repast.simphony.engine.schedule.ScheduleParameters;
import repast.simphony.engine.schedule.ScheduledMethod;
import repast.simphony.query.space.gis.GeographyWithin;
import repast.simphony.random.RandomHelper;
import repast.simphony.space.gis.Geography;
import repast.simphony.util.ContextUtils;
import repast.simphony.util.collections.IndexedIterable;

/**
 * One cell of the hexagonal sea grid. It keeps cohorts of a population split into six age classes.
 * Its scheduled methods run in Repast priority order, where a higher value runs first. On even
 * ticks from 2 the order is: cohort ageing (FIRST_PRIORITY), then Collision (5), fishingMortality
 * (4), naturalMortality (3), and biomassCalculus last. Propagation runs on odd ticks from 3.
 * Neighbour discovery runs once, at tick 1.
 */
public class Hexagon {

	/** Identification parameters */
	private int ID;

	/** This values is about the coordinates of the hexagon  */
	private double centroidLatitude = 0.0d;
	private double centroidLongitude = 0.0d;

	/** Parameter of the growth formula  */
	private double k = 0.0d;

	/** Natural and fishing mortality  */
	private double M = 0.0d;  // M probability of dying only for natural reasons
	private double F = 0.0d;  // F mean probability of dying due to fishing activity 

	/** Status of a sanctuary hexagon, by default is false  */
	private boolean sanctuary = false;

	/** Fishing probability for the gears deployed in Italy and Croatia*/
	private double fRapid = 0.0d;
	private double fGill = 0.0d;

	/** Station catch-data hexagons  */
	private boolean isStation;
	private double latStation;
	private double longStation;
	private int nameStation;

	// check hexagons neighbour

	private double distance = 1500d;

	// precision parameter
	private static final int precision = 11;

	// *** directional DELTAs between this point and others (6 neighbours) ***

	private static final double nordLatitude = round(-0.04711180393179859, precision);
	/**
	 * Each constant is this centroid minus the neighbour's centroid, rounded to 11 decimals. A
	 * north neighbour has the larger latitude, so its delta is negative. NE and NW differ only in
	 * the sign of the longitude delta.
	 */
	private static final double nordLongitude = 0.0d;
	private static final double nordEstLatitude = round(-0.023555901965899295, precision);
	private static final double nordEstLongitude = round(-0.040800019023100376, precision);
	private static final double nordWestLatitude = round(-0.023555901965899295, precision);
	private static final double nordWestLongitude = round(0.04080001902299912, precision);
	private static final double southLatitude = round(0.04711180393179859, precision);
	private static final double southLongitude = 0.0d;
	private static final double southEstLatitude = round(0.023555901965899295, precision);
	private static final double southEstLongitude = round(-0.040800019023100376, precision);
	private static final double southWestLatitude = round(0.023555901965899295, precision);
	private static final double southWestLongitude = round(0.04080001902299912, precision);

	// the direction of each position of a migration vector, as in neighborInDirection
	private static final String[] vectorDirections = {"N", "NE", "NW", "S", "SE", "SW"};

	// directional map
	Map<Integer,String> directionOfNeighbor = new HashMap<Integer, String>();
	/**
	 * The keys are the codes in vectorDirections. Position j of a migration vector and case j of
	 * the switch in Propagation both refer to vectorDirections[j].
	 */
	Map<String, Integer> neighborInDirection = new HashMap<String, Integer>();

	// list of neighboor objects and IDs
	private List<Hexagon> neighbors = new ArrayList<Hexagon>();
	private List<Integer> idList = new ArrayList<Integer>();
	private Map<Integer, double[]> centroids = new HashMap<Integer, double[]>();

	/** Current population values  */
	private double[] population = new double[6];   // six elements vector with age 0, 1, 2, 3, 4, 5
	private Map<Hexagon,float[]> inIndividualsData;
	private Map<Hexagon, float[]> outIndividualsData;
	boolean[] classesPresent = new boolean[6];
	private boolean rapidPresence = false;
	private boolean gillPresence = false;
	private double[] biomass = new double[6];	
	private float[] populationEmigrated = new float[6];

	/** Sea Map ("IT" for Italian waters, otherwise Croatian)  */
	private String sea;

	/** Catch records from gear presence, age classes (Fishing performance)*/
	Map<Integer,double[]> catchesRapidItaly = new HashMap<Integer,double[]>();
	Map<Integer,double[]> catchesGillItaly = new HashMap<Integer,double[]>();
	Map<Integer,double[]> catchesGillCroatia = new HashMap<Integer,double[]>();

	/** catch total of dead individuals counter per fishing gear (Fishing performance)*/
	double rapidItalyCatches = 0d; // total dead of rapids in Italian waters
	double gillItalyCatches = 0d;  // total dead of gill-nets in Italian waters
	double gillCroatiaCatches = 0d; // total dead of gill-nets in Croatian waters

	/**
	 * Cohorts: the key identifies the cohort, the values are the population in each class age.
	 * */
	private Map<Integer, double[]> cohort = new HashMap<Integer, double[]>();
	/**
	 * Every key in cohort must also have an entry here. IncrementingCohortTime and Collision unbox
	 * cohortAge.get(key), and a missing age throws NullPointerException. Collision also iterates
	 * these keys and reads cohort.get(key), so an age without a cohort fails there.
	 */
	private Map<Integer, Integer> cohortAge  = new HashMap<Integer, Integer>();

	/** Percentage of the class population passing to the next class, by month */
	private final int[] growthVector = new int[12];

	/** Hexagons of north borders */
	boolean north = false;
	/** Hexagons of south borders */
	boolean south = false;
	/** Hexagons of east borders */
	boolean east = false;
	/** Hexagons of west borders */
	boolean west = false;

	/**
	 * growthVector is indexed by the month from Kronos, so that month must be 0..11. Only index 3
	 * is 100 and every other month is 0. In the other months Collision computes a transfer of zero
	 * and no class changes.
	 */
	public Hexagon(){

		// only the month with index 3 lets individuals pass to the next class
		growthVector[3] =  100;	
		
		north = false;
		south = false;
		east = false;
		west = false;
		
		/* The populations array will contain the number of individual by class age  
		 * classes = {T0, T1, T2, T3, T4, T5};
		 */
		
		this.isStation = false;
		this.sanctuary = false;
		
		// All class presences start as false
		this.initializeClassesPresence();
	}

	/** Ecological boundary condition of the hexagon grid of sea (Ecology Purpose)  */
	@ScheduledMethod(
			start = 1d, 
			interval = 0d,
			priority = 1d)
	public void BoundaryCondition(){

		// returns current context
		Context context = ContextUtils.getContext(this);

		// returns geography hexagon
		Geography<Hexagon> geography = (Geography<Hexagon>) context.getProjection("Geography");
		geography.getGeometry(this);

		// start neighboor environment
		GeographyWithin<Hexagon> within = new GeographyWithin<Hexagon>(geography, this.distance, this);

		// A null result prints the error. An empty result leaves neighbors empty without any
		// message.
		if(within.query() != null){

			// retriving hexagon list
			FilterIterator iterNeigh = new FilterIterator(within.query().iterator(),new InstanceofPredicate(Hexagon.class));

			while(iterNeigh.hasNext()){

				Hexagon obj = (Hexagon)iterNeigh.next();

				// The method is scheduled once (interval 0). Running it again would append
				// duplicate neighbours and ids.
				neighbors.add(obj);	

				idList.add(obj.ID);
				double[] centroidsNeigh = new double[2];
				centroidsNeigh[0] = obj.centroidLatitude;
				centroidsNeigh[1] = obj.centroidLongitude;
				centroids.put(obj.ID, centroidsNeigh);
			}
		}
		else{
			System.out.println("ERROR: Hexagon " + this.ID + " has not neighbors! ");
		}

		// Calculating Delta between hexagon centroid coordinates and Directing neighbours hexagon.
		// The idea is calculate which one of the neigbors hexagon is in the direction north, east, south, west 
		// respectively to this hexagon. 
		for(Hexagon neigh : neighbors){

			// LATITUDE delta between the two hexagon centroid coordinates
			double calcLatitude = this.round(calculateDeltaCoor(this.centroidLatitude, neigh.getCentroidLatitude()), precision);
			// LONGITUDE  delta between the two hexagon centroid coordinates
			double calcLongitude = this.round(calculateDeltaCoor(this.centroidLongitude, neigh.getCentroidLongitude()), precision);

			// *** TEST FOR DIRECTIONAL NEIGHBOR HEXAGON ***

			// Direction north
			if(calcLatitude == nordLatitude && calcLongitude == nordLongitude){
				// Exact == matches work only because the constants and the delta are both rounded
				// with the same precision. A neighbour that fits none of the six deltas is kept in
				// neighbors but gets no direction, so migration never targets it.
				directionOfNeighbor.put(neigh.getID(),"North");
				neighborInDirection.put("N",neigh.getID());	
			}
			// Direction northEast
			else if (calcLatitude == nordEstLatitude && calcLongitude == nordEstLongitude){
				directionOfNeighbor.put(neigh.getID(),"NorthEast");
				neighborInDirection.put("NE",neigh.getID());
			}
			// Direction northWest
			else if (calcLatitude == nordWestLatitude && calcLongitude == nordWestLongitude){
				directionOfNeighbor.put(neigh.getID(),"NorthWest");	
				neighborInDirection.put("NW",neigh.getID());
			}
			// Direction south
			else if (calcLatitude == southLatitude && calcLongitude == southLongitude){
				directionOfNeighbor.put(neigh.getID(),"South");
				neighborInDirection.put("S",neigh.getID());
			}
			// Direction southEast
			else if (calcLatitude == southEstLatitude && calcLongitude == southEstLongitude){
				directionOfNeighbor.put(neigh.getID(),"SouthEast");	
				neighborInDirection.put("SE",neigh.getID());
			}
			// Direction southWest
			else if (calcLatitude == southWestLatitude && calcLongitude == southWestLongitude){
				directionOfNeighbor.put(neigh.getID(),"SouthWest");
				neighborInDirection.put("SW",neigh.getID());
			}
			else
				System.out.println("ERROR: You should check your shapefile, it is having some features problems. Dueto the hexagon cannot find its neigbours. " + neigh.getID());
		}
	}

	/** The population of the classes not present in a hexagon is set to zero, in this method */
	@ScheduledMethod(
			start = 1d, 
			interval = 0d,
			priority = ScheduleParameters.FIRST_PRIORITY)
	public void SettingTheSolePresence(){
		// returns current context
		Context context = ContextUtils.getContext(this);

		// Every hexagon runs this over all hexagons in the context. The zeroing is idempotent, so
		// the repetition only costs time.
		IndexedIterable<Hexagon> iterator = context.getObjects(Hexagon.class);
		if(iterator != null){
			for(Hexagon h : iterator){
				for(int x = 0 ; x < h.classesPresent.length; x++){
					for(Integer key : h.cohort.keySet()){
						double[] population = h.cohort.get(key);
						// A class marked absent is cleared in every cohort of that hexagon,
						// whatever its count was.
						if(h.classesPresent[x] == false){
							population[x] = 0d;
							this.setPopulationEmigratedInCohort(key, population[x], x);
						}
					}
				}
			}
		}
	}

	/** Incrementing with +1 the age of each cohort, for the control in the individual age */ 
	@ScheduledMethod(
			start = 2d, 
			interval = 2d,
			priority = ScheduleParameters.FIRST_PRIORITY)
	public void IncrementingCohortTime(){
		// Every cohort ages by one step every two ticks. Collision reads this age to compute the
		// von Bertalanffy length.
		if(this.cohort != null){
			for (Integer key : this.cohort.keySet()){
				Integer cohortTime = this.cohortAge.get(key);
				int nextAge = cohortTime.intValue() + 1;
				this.cohortAge.put(key, nextAge);
			}
		}
	}

	/** When the von Bertalanffy length of the cohort exceeds the upper limit of its class, a proportion of the 
	 * 	class population passes to the successive age class */
	@ScheduledMethod(
			start = 2d, 
			interval = 2d,
			priority = 5d)
	public void Collision(){
		// returns current context
		Context context = ContextUtils.getContext(this);
		// Access the Kronos agent in the current context	
		IndexedIterable<Kronos> iter = context.getObjects(Kronos.class);
		// Kronos must be present in the context; get(0) takes the first one found. Every cohort
		// uses one age, and so one von Bertalanffy length, for all its classes. Only the upper
		// bound of each class interval differs.
		Kronos kronos = iter.get(0);
		int month = kronos.getMonthFromTick();
		for (Integer key : this.cohortAge.keySet()){
			double[] population = this.cohort.get(key);
			// The loop stops before the last index, so class 5 never passes on. Classes are
			// handled in ascending order. Individuals moved from x to x+1 are tested again in the
			// x+1 pass of the same call, so in month 3 a cohort whose length exceeds both limits
			// moves on two classes at once.
			for(int x = 0; x < population.length - 1; x++){ 
				if(population[x] > 0d){
					switch(x) { 
					case 0:													
						double[] ageZeroLength = Utils.age0Interval; 
						double upperLimit = ageZeroLength[1];
						int age = this.cohortAge.get(key);
						double length = Utils.vonBertalanffy(age, this.k);
						if(length > upperLimit){
							// growthVector holds a percentage. In month 3, popToChange is the
							// whole class, for example 200 of 200. The else branch then sets the
							// class to exactly 0 rather than to a rounding remainder.
							double popToChange = population[0] * (growthVector[month]/100d);
							population[1] +=  popToChange;
							if((population[0] - popToChange) > 0){
								population[0] -= popToChange;
							} else population[0] = 0d; 	 	
						} 
						age = 0; length = 0d;
						break; 
					case 1: 												 
						double[] ageOneLength = Utils.age1Interval; 
						double upperOneLimit = ageOneLength[1];
						int ageOne = this.cohortAge.get(key);
						double lengthCohortOne = Utils.vonBertalanffy(ageOne, this.k);
						if(lengthCohortOne > upperOneLimit){
							double popToChange = population[1] * (growthVector[month] /100d);
							population[2] +=  popToChange;
							if((population[1] - popToChange) > 0){
								population[1] -= popToChange;
							} else population[1] = 0d; 	 	
						} 
						ageOne = 0; lengthCohortOne = 0d;									 
						break; 
					case 2: 
						double[] ageTwoLength = Utils.age2Interval; 
						double upperTwoLimit = ageTwoLength[1];
						int ageTwo = this.cohortAge.get(key);
						double lengthCohortTwo = Utils.vonBertalanffy(ageTwo, this.k);
						if(lengthCohortTwo > upperTwoLimit){
							double popToChange = population[2] * (growthVector[month] /100d);
							population[3] +=  popToChange;
							if((population[2] - popToChange) > 0){
								population[2] -= popToChange;
							} else population[2] = 0d; 	 	
						} 
						ageTwo = 0; lengthCohortTwo = 0d;						
						break; 
					case 3:		
						double[] ageThreeLength = Utils.age3Interval; 
						double upperThreeLimit = ageThreeLength[1];
						int ageThree = this.cohortAge.get(key);
						double lengthCohortThree = Utils.vonBertalanffy(ageThree, this.k);
						if(lengthCohortThree > upperThreeLimit){
							double popToChange = population[3] * (growthVector[month]/100d);
							population[4] +=  popToChange;
							if((population[3] - popToChange) > 0){
								population[3] -= popToChange;
							} else population[3] = 0d; 	 	
						} 
						ageThree = 0; lengthCohortThree = 0d;
						break; 
					case 4:		
						double[] ageFourLength = Utils.age4Interval; 
						double upperFourLimit = ageFourLength[1];
						int ageFour = this.cohortAge.get(key);
						double lengthCohortFour = Utils.vonBertalanffy(ageFour, this.k);
						if(lengthCohortFour > upperFourLimit){
							double popToChange = population[4] * (growthVector[month]/ 100d);
							population[5] +=  popToChange;
							if((population[4] - popToChange) > 0){
								population[4] -= popToChange;
							} else population[4] = 0d; 	 	
						} 
						ageFour = 0; lengthCohortFour = 0d;	
						break; 
					default: 										
					} // end switch
				} //end if
			} // end of x loop
			if(population != this.cohort.get(key)){
				this.cohort.put(key, population);
			}
		}
	}// end of method

	/** Cleaning cohorts which has population < 1 individual */
	@ScheduledMethod(
			start = 26d, 
			interval = 24d,
			priority = ScheduleParameters.FIRST_PRIORITY)
	public void cleaningCohorts(){
		Map<Integer,double[]> cohort = this.cohort; 
		List<Integer> toBeDeleted = new ArrayList<Integer>();
		for(Integer year : cohort.keySet()){
			double[] population = cohort.get(year);
			double countPopulation = 0d;
			for(int i = 0; i < population.length; i++)
				countPopulation += population[i];
			// Only cohorts with a total strictly between 0 and 1 are removed. A cohort that has
			// reached exactly 0 is kept.
			if(countPopulation > 0d && countPopulation < 1d)
				toBeDeleted.add(year);
		}
		// Keys are collected first and removed afterwards, because removing them while iterating
		// the key set would throw ConcurrentModificationException.
		for(Integer year : toBeDeleted)
			this.cohort.remove(year);
		// the cleaned cohorts lose their age too, or Collision would look for them
		this.cohortAge.keySet().retainAll(this.cohort.keySet());
	}

	/** Natural mortality for each age class populations */
	@ScheduledMethod(
			start = 2d, 
			interval = 2d,
			priority = 3d)
	public void naturalMortality(){
		// Context loading
		Context context = ContextUtils.getContext(this);
		// Access the Ares agent in the current context	
		IndexedIterable<Ares> iterator = context.getObjects(Ares.class);
		// returns the agent Ares managing
		Ares ares = iterator.get(0);
		// Access the Kronos agent in the current context	
		IndexedIterable<Kronos> tempoIter = context.getObjects(Kronos.class);
		Kronos kronos = tempoIter.get(0);
		int year = kronos.getYearFromTick();
		int month = kronos.getMonthFromTick();
		Map<Integer,double[]> cohort = this.cohort;
		StringBuffer yearMonthKeySB = new StringBuffer();
		// elaborating the date key
		if(month < 10)
			yearMonthKeySB.append(year).append("0").append(month);
		else
			yearMonthKeySB.append(year).append(month);
		// The key is year and two-digit month joined as digits. Year 2010 in month 3 gives 201003,
		// and month 11 gives 201011.
		int yearMonthKey = Integer.valueOf(yearMonthKeySB.toString());
		// loading probability table of die/survive
		Map<Integer,float[]> naturalProbTable = ares.getNaturalMortality();

		// verify if the table is not null and if the key exist
		if(naturalProbTable != null && naturalProbTable.containsKey(yearMonthKey)){			
			// loading probability vector
			float[] mProbabilities = naturalProbTable.get(yearMonthKey);
			// Looping the cohort (classes populations)
			for (Integer key : cohort.keySet()){ 
				// loading size population
				double[] population = cohort.get(key);
				// looping the class population 
				for(int x = 0; x < population.length; x++){
					// if exists some individual
					if(population[x] > 0d){
						// construction binomial probability distribution
						BinomialDistribution binomialDistribution = new BinomialDistribution((int)population[x], 1 - mProbabilities[x]);
						// perform random sample of survivors
						double nextPopulationClass = binomialDistribution.sample();
						// The trial count is the population truncated to an int, and the survival
						// chance is 1 - m. For example, 10.7 individuals with m = 0.2 give
						// Binomial(10, 0.8), so the 0.7 is lost on every draw. Each probability
						// must lie in [0, 1], or Commons Math rejects the distribution.
						population[x] = nextPopulationClass;
					}
				}
				// updating the matrix of cohorts and classes
				cohort.put(key, population);
			}
		}
		else{
			// setting last valid year
			StringBuffer yearLastYearKeySB = new StringBuffer();
			// If the current year has no row, the same month of Kronos's last year is tried
			// instead. If that key is also missing, mortality is skipped for this tick.
			int lastYear = kronos.getLastYear();
			// elaborating the date key
			if(month < 10)
				yearLastYearKeySB.append(lastYear).append("0").append(month);
			else
				yearLastYearKeySB.append(lastYear).append(month);
			yearMonthKey = Integer.valueOf(yearLastYearKeySB.toString());
			Map<Integer,float[]> lastYearNatProbTable = ares.getNaturalMortality(); 
			if(lastYearNatProbTable.containsKey(yearMonthKey)){
				float[] mProbabilities = naturalProbTable.get(yearMonthKey);
				for (Integer key : cohort.keySet()){ 
					double[] population = cohort.get(key);
					for(int x = 0; x < population.length; x++){
						if(population[x] > 0d){
							BinomialDistribution distro = new BinomialDistribution((int)population[x], 1 - mProbabilities[x]);
							double nextPopulation = distro.sample();
							population[x] = nextPopulation;
						}
					}
					cohort.put(key, population);
				}
			}
			else
				System.out.println("ERROR: when you dont have data even the key with the last year is wrong!");
		}

		try {
			// update of whole map values
			for(Integer yearKey : cohort.keySet()){
				double[] population = cohort.get(yearKey);
				this.cohort.put(yearKey, population);
			}
		}catch(ConcurrentException exp){
			System.out.println("ERROR: Concurrent exception on:" + this.ID);
		}
	}

	/** Fishing mortality for each age class populations */
	@ScheduledMethod(
			start = 2d, 
			interval = 2d,
			priority = 4d)
	public void fishingMortality(){
		// if the hexagon cell is not marked as sanctuary
		if(!this.isSanctuary()){
			// Context loading
			Context context = ContextUtils.getContext(this);
			// Access the Ares agent in the current context	
			IndexedIterable<Ares> iterator = context.getObjects(Ares.class);
			// returns the agent Ares manageing
			Ares ares = iterator.get(0);
			// Access the Kronos agent in the current context	
			IndexedIterable<Kronos> tempoIter = context.getObjects(Kronos.class);
			// Sanctuary cells skip all fishing, and their catch fields keep whatever they held
			// before.
			Kronos kronos = tempoIter.get(0);
			int year = kronos.getYearFromTick();
			int month = kronos.getMonthFromTick();
			StringBuffer yearMonthKeySB = new StringBuffer();
			if(month < 10)
				yearMonthKeySB.append(year).append("0").append(month);
			else
				yearMonthKeySB.append(year).append(month);
			int yearMonthKey = Integer.valueOf(yearMonthKeySB.toString());
			// Instanciating counters for fisihing mortality for each gears
			double deathCountRapid = 0d;
			double deathCountGillItaly = 0d;
			double deathCountGillCroatia = 0d;
			// Actual number of individuals for each classes of the population
			Map<Integer,double[]> cohort = this.cohort;
			// Italian location has classes for rapid & gill net
			if("IT".equals(this.getSea())){
				// taking fDegree table rapid
				Map<Integer, float[]> rapidFisheryTable = ares.getRapidItaly(); 
				// verify if the table is not null and if the key exist
				if(rapidFisheryTable != null && rapidFisheryTable.containsKey(yearMonthKey)){
					// loading probability vector at months time
					float[] rapidFProbabilities = rapidFisheryTable.get(yearMonthKey);
					// Looping the cohort (classes populations)
					for (Integer key : cohort.keySet()){ 
						// loading size population
						double[] population = cohort.get(key);
						// looping the class population 
						for(int x = 0; x < population.length; x++){
							// if exists some individual
							if(population[x] > 0d){
								// construction binomial probability distribution
								BinomialDistribution distribution = new BinomialDistribution((int)population[x], 1 - rapidFProbabilities[x]);
								// perform random sample of survivors
								double nextPopulation = distribution.sample();
								// Deaths are counted against the untruncated population. For
								// example, 10.7 individuals with 8 survivors count as 2.7 deaths,
								// so catches include the fraction dropped by the int cast.
								double dead = population[x]-nextPopulation;
								population[x] = nextPopulation;
								deathCountRapid += dead;
							}
						}
						// updating the matrix of cohorts and classes
						cohort.put(key, population);
						// updating rapid dead counter
						this.rapidItalyCatches = deathCountRapid;
					}
				}
				// In Italian waters the gill-net draw is applied to the survivors of the rapid
				// draw, so the order of the two gears changes the result.
				Map<Integer, float[]> gillNetFisheryTable = ares.getGillNetItaly(); 
				// verify if the table is not null and if the key exist
				if(gillNetFisheryTable != null && gillNetFisheryTable.containsKey(yearMonthKey)){
					float[] gillNetProbabilities = gillNetFisheryTable.get(yearMonthKey);
					for (Integer key : cohort.keySet()){ 
						double[] population = cohort.get(key);
						for(int x = 0; x < population.length; x++){
							if(population[x] > 0d){
								BinomialDistribution distro = new BinomialDistribution((int)population[x], 1 - gillNetProbabilities[x]);
								double nextPopulation = distro.sample();
								double dead = population[x] - nextPopulation;
								population[x] = nextPopulation;
								deathCountGillItaly += dead;
							}
						}
						cohort.put(key, population);
						this.gillItalyCatches = deathCountGillItaly;
					}
				}
			}
			// Croatian location has classes for gill net only
			else{
				// Any sea value other than "IT", null included, is treated as Croatian waters and
				// gets gill nets only.
				Map<Integer, float[]> gillNetFisheryTable = ares.getGillNetCroatia(); 
				// verify if the table is not null and if the key exist
				if(gillNetFisheryTable != null && gillNetFisheryTable.containsKey(yearMonthKey)){
					float[] gillNetProbabilities = gillNetFisheryTable.get(yearMonthKey);
					for (Integer key : cohort.keySet()){ 
						double[] population = cohort.get(key);
						for(int x = 0; x < population.length; x++){
							if(population[x] > 0d){
								BinomialDistribution distro = new BinomialDistribution((int)population[x], 1 - gillNetProbabilities[x]);
								double nextPopulation = distro.sample();
								double dead = population[x]-nextPopulation;
								population[x] = nextPopulation;
								deathCountGillCroatia += dead;
							}
						}
						cohort.put(key, population);
						this.gillCroatiaCatches = deathCountGillCroatia;
					}
				}
			}
			try {
				// update of whole map values
				for(Integer yearKey : cohort.keySet()){
					double[] population = cohort.get(yearKey);
					this.cohort.put(yearKey, population);
				}
			}catch(ConcurrentException exp){
				System.out.println("ERROR: Concurrent exception on:" + this.ID);
			}
		}
	}

	/** Migration of the class populations towards the neighbour hexagons, following the emigration rules
	 * */
	@ScheduledMethod(
			start = 3d, 
			interval = 2d,
			priority = ScheduleParameters.LAST_PRIORITY )
	public void Propagation(){
		TupleSpace messenger = new TupleSpace();
		Context context = ContextUtils.getContext(this);
		// Access the Emigrator agent in the current context	
		IndexedIterable<Emigrator> iterator = context.getObjects(Emigrator.class);
		// returns the agent Emigrator manageing
		Emigrator emigrator = iterator.get(0);
		// loading migration vectors
		Map<String, double[]> migrationVectors = emigrator.getRules();
		// Actual number of individuals for each classes of the population
		Map<Integer,double[]> cohort = this.cohort;
		// Only the four diagonal combinations of border flags give a location. With none of them,
		// location stays null, the key becomes "null-0" and so on, no vector is found, and nothing
		// of this cell moves.
		String location = null;
		// considering the direction of propagation
		if(this.north && this.east){
			location = "NE";			 
		}
		else if(this.north && this.west){
			location = "NW";
		}
		else if(this.south && this.east){
			location = "SE";
		}
		else if(this.south && this.west){
			location = "SW";
		}
		else
			System.out.println("ERROR: this occures when the location (variables North, South, West, East) from the shapefile was not loaded");
		// Looping the cohorts in the matrix of data
		for(Integer key : cohort.keySet()){
			// array of populations for each class
			double[] population = cohort.get(key);
			// taking all classes of individuals
			for(int i = 0; i < population.length; i++){
				if(population[i] > 0){
					// buidling key to retrive migration's vector in (0: north, 1: nordEast,
					//                                                2: nordWest, 
					//                                                3: south, 
					//                                                4: southEast, 
					//                                                5: southWest
					// Zero (0d) value position alerts of no emigration for that tentative direction, for e.g a vector like 
					// {0d, 1.5d, 2.5, 0d, 5.5, 0}
					String code = location + "-" + i;
					// obtain migration probability vector
					double[] vector = migrationVectors.get(code);
					if(vector != null){
						// this value must not exceed 100
						double moveProbability = 0d;
						// sum all probabilities
						for(int j = 0; j < vector.length; j++){
							moveProbability +=vector[j];
						}
						// Migration vector entries are percentages, and their sum is the chance
						// that any one individual leaves. For example, {0, 1.5, 2.5, 0, 5.5, 0}
						// sums to 9.5, so 200 individuals give Binomial(200, 0.095) movers. An
						// all-zero vector samples 0 movers and never reaches the divisions by
						// moveProbability below.
						if(moveProbability <= 100){
							// using binomial distribution to attain the number of individuals that move
							BinomialDistribution distro = new BinomialDistribution((int)population[i], moveProbability/100d);
							// obtain the return
							double populationSample = distro.sample();	
							/** Move proportionally to probability in all directions */
							// initialize variable of individuals that move in X direction
							double popThatMigratesDirections = 0d;
							if(populationSample > 0d){
								// remaining individuals
								population[i] -= populationSample;
								popThatMigratesDirections = populationSample;
								// apportioning individuals into the each directions
								for(int j = 0; j < vector.length; j++){
									// A share heading to a direction with no neighbour is put back
									// into this cohort here, and the switch case below then does
									// nothing for it. So each share is either posted or returned
									// exactly once.
									if(vector[j] != 0){
										// the migrants towards a border without neighbour stay in the cohort
										if(!neighborInDirection.containsKey(vectorDirections[j]))
											this.setPopulationEmigratedInCohort(key, (vector[j]/moveProbability) * popThatMigratesDirections, i);
										// switch for probability with 6 possible results
										switch(j){
										// Going North
										case 0:
											if(neighborInDirection.containsKey("N")){
												// taking the hexagon number
												Integer idNeighborNorth = neighborInDirection.get("N");
												// calculating proportion
												double moveProbabilityProportion0 = (vector[j]/moveProbability) * 100d;
												// calculating population values
												double populationProportion0 = moveProbabilityProportion0 * popThatMigratesDirections / 100d;
												for(Hexagon neighbor : neighbors){
													if(idNeighborNorth == neighbor.ID){
														// The share leaves only if the neighbour holds age
														// class i and already has this cohort key. Otherwise
														// it is added back here. Arrivals are posted to the
														// messenger rather than written into the neighbour's
														// arrays.
														if(neighbor.getPopulationPresence(i) == true && neighbor.cohort.containsKey(key))
															messenger.postValue(neighbor, key, populationProportion0, i);
														else{
															// individuals that didn't migrate (their class or their cohort is not in the neighbour) go back into the staying number of the cohort
															this.setPopulationEmigratedInCohort(key, populationProportion0, i);
														}
													}
												}
											}											
											break;
											// Going NordEast
										case 1:
											if(neighborInDirection.containsKey("NE")){
												Integer idNeighborNorthEast = neighborInDirection.get("NE");
												double moveProportion1 = (vector[j]/moveProbability) * 100d;
												double populationProportion1 = moveProportion1 * popThatMigratesDirections / 100d;
												for(Hexagon neighbor : neighbors){
													if(idNeighborNorthEast == neighbor.ID){ 
														if(neighbor.getPopulationPresence(i) == true && neighbor.cohort.containsKey(key))
															messenger.postValue(neighbor, key, populationProportion1, i);
														else{
															this.setPopulationEmigratedInCohort(key, populationProportion1, i);
														}
													}
												}
											}											
											break;
											// Going Nordwest
										case 2:
											if(neighborInDirection.containsKey("NW")){
												Integer idNeighborNorthWest = neighborInDirection.get("NW");
												double moveProportion2 = (vector[j]/moveProbability) * 100d;
												double populationProportion2 = moveProportion2 * popThatMigratesDirections / 100d;
												for(Hexagon neighbor : neighbors){
													if(idNeighborNorthWest == neighbor.ID){
														if(neighbor.getPopulationPresence(i) == true && neighbor.cohort.containsKey(key))
															messenger.postValue(neighbor, key, populationProportion2, i);
														else{
															this.setPopulationEmigratedInCohort(key, populationProportion2, i);
														}
													}
												}
											}											
											break;
											// Going South	
										case 3:
											if(neighborInDirection.containsKey("S")){
												Integer idNeighborSouth = neighborInDirection.get("S");
												double moveProportion3 = (vector[j]/moveProbability) * 100d;
												double populationProportion3 = moveProportion3 * popThatMigratesDirections / 100d;
												for(Hexagon neighbor : neighbors){
													if(idNeighborSouth == neighbor.ID){
														if(neighbor.getPopulationPresence(i) == true && neighbor.cohort.containsKey(key))
															messenger.postValue(neighbor, key, populationProportion3, i);
														else{
															this.setPopulationEmigratedInCohort(key, populationProportion3, i);
														}
													}
												}
											}											
											break;
											// Going SouthEast
										case 4:
											if(neighborInDirection.containsKey("SE")){
												Integer idNeighborSouthEast = neighborInDirection.get("SE");
												double moveProportion4 = (vector[j]/moveProbability) * 100d;
												double populationProportion4 = moveProportion4 * popThatMigratesDirections / 100d;
												for(Hexagon neighbor : neighbors){
													if(idNeighborSouthEast == neighbor.ID){
														if(neighbor.getPopulationPresence(i) == true && neighbor.cohort.containsKey(key))
															messenger.postValue(neighbor, key, populationProportion4, i);
														else{
															this.setPopulationEmigratedInCohort(key, populationProportion4, i);
														}
													}
												}
											}											
											break;
											// Going SouthWest
										case 5:
											if(neighborInDirection.containsKey("SW")){
												Integer idNeighborSouthWest = neighborInDirection.get("SW");
												double moveProportion5 = (vector[j]/moveProbability) * 100d;
												double populationProportion5 = moveProportion5 * popThatMigratesDirections / 100d;
												for(Hexagon neighbor : neighbors){
													if(idNeighborSouthWest == neighbor.ID){
														if(neighbor.getPopulationPresence(i) == true && neighbor.cohort.containsKey(key))
															messenger.postValue(neighbor, key, populationProportion5, i);
														else{
															this.setPopulationEmigratedInCohort(key, populationProportion5, i);
														}
													}
												}
											}
											break;
										} // end switch	
									}
								}
							}
						}
						else System.out.println("ERROR: The probability vector exceds the 100%. key: " + code);
					}
					else System.out.println("ERROR: Migration vector returns null. Probably bad code formation.");				
				}
			}	
		}
	}

	/** Biomass calculus for each class and for whole population   */
	@ScheduledMethod(
			start = 2d, 
			interval = 1d,
			priority = ScheduleParameters.LAST_PRIORITY)
	public void biomassCalculus(){
		// This runs every tick, including the odd ticks after Propagation, so biomass reflects the
		// latest cohort values.
		Map<Integer, double[]> cohort = this.cohort;
		// each class sums the weights of its individuals in every cohort
		Arrays.fill(this.biomass, 0d);
		for(Integer key : cohort.keySet()){
			double[] population = cohort.get(key);
			for(int i = 0; i < population.length; i++){
				switch(i){
				case 0:
					double[] lengthInterval = Utils.age0Interval;
					// One random length is drawn per individual, uniform within the class
					// interval, and converted to a weight. A fractional count rounds up, so 2.3
					// individuals give three draws. Cost grows with the population on every tick.
					for(int j = 0; j < population[0]; j++ ){ 
						double length = RandomHelper.nextDoubleFromTo(lengthInterval[0], lengthInterval[1]);
						double weight = Utils.getWeightFromLength(length);
						this.biomass[0] += weight;
					}
					break;
				case 1:
					double[] lengthIntervalOne = Utils.age1Interval;
					for(int j = 0; j < population[1]; j++){
						double length = RandomHelper.nextDoubleFromTo(lengthIntervalOne[0], lengthIntervalOne[1]);
						double weight = Utils.getWeightFromLength(length);
						this.biomass[1] += weight;
					}
					break;
				case 2:
					double[] lengthIntervalTwo = Utils.age2Interval;
					for(int j = 0; j < population[2]; j++ ){ 
						double length = RandomHelper.nextDoubleFromTo(lengthIntervalTwo[0], lengthIntervalTwo[1]);
						double weight = Utils.getWeightFromLength(length);
						this.biomass[2] += weight;
					}
					break;
				case 3:
					double[] lengthIntervalThree = Utils.age3Interval;
					for(int j = 0; j < population[3]; j++ ){
						double length = RandomHelper.nextDoubleFromTo(lengthIntervalThree[0], lengthIntervalThree[1]);
						double weight = Utils.getWeightFromLength(length);
						this.biomass[3] += weight;
					}
					break;
				case 4:
					double[] lengthIntervalFour = Utils.age4Interval;
					for(int j = 0; j < population[4]; j++ ){ 
						double length = RandomHelper.nextDoubleFromTo(lengthIntervalFour[0], lengthIntervalFour[1]);
						double weight = Utils.getWeightFromLength(length);
						this.biomass[4] += weight;
					}
					break;
				case 5:
					double[] lengthIntervalFive = Utils.age5Interval;
					for(int j = 0; j < population[5]; j++ ){ 
						double length = RandomHelper.nextDoubleFromTo(lengthIntervalFive[0], lengthIntervalFive[1]);
						double weight = Utils.getWeightFromLength(length);
						this.biomass[5] += weight;
					}
					break;
				default:
					break;
				}
			}
		}	
	}

	/** All ecology class presence are set one by one to false as default value, in this method */
	private void initializeClassesPresence(){
		for(int x = 0; x < this.classesPresent.length; x++){
			this.classesPresent[x] = false;
		}
	}

	/**
	 * Getters and Setters
	 * 
	 */
	public double getCentroidLatitude() {
		return centroidLatitude;
	}

	public void setCentroidLatitude(double centroidLatitude) {
		this.centroidLatitude = centroidLatitude;
	}

	public double getCentroidLongitude() {
		return centroidLongitude;
	}

	public void setCentroidLongitude(double centroidLongitude) {
		this.centroidLongitude = centroidLongitude;
	}

	public double getK() {
		return k;
	}

	public void setK(double k) {
		this.k = k;
	}

	public double getM() {
		return M;
	}

	public void setM(double m) {
		M = m;
	}

	public double getF() {
		return F;
	}

	public void setF(double fProbability) {
		this.F = fProbability;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public double[] getPopulation() {
		return population;
	}

	public void setPopulation(double[] population) {
		this.population = population;
	}

	/**
	 * This overload adds to the class count instead of replacing it. classAge must be 0..5.
	 */
	public void setPopulation(double population, int classAge) {
		this.population[classAge] += population;
	}

	public boolean[] getClassesPresent() {
		return classesPresent;
	}

	/**
	 * type must be 0..5. Propagation uses this to decide whether migrants can enter.
	 */
	public boolean getPopulationPresence(int type) {
		return classesPresent[type];
	}

	public void setClassesPresent(boolean[] classesPresent) {
		this.classesPresent = classesPresent;
	}

	public void setClassesPresent(int classAge) {
		this.classesPresent[classAge] = true;
	}

	public boolean isSanctuary() {
		return sanctuary;
	}

	public void setSanctuary(boolean sanctuary) {
		this.sanctuary = sanctuary;
	}

	public boolean isRapidPresence() {
		return rapidPresence;
	}

	public void setRapidPresence(boolean rapidPresence) {
		this.rapidPresence = rapidPresence;
	}

	public boolean isGillPresence() {
		return gillPresence;
	}

	public void setGillPresence(boolean gillPresence) {
		this.gillPresence = gillPresence;
	}

	public String getSea() {
		return sea;
	}

	public void setSea(String sea) {
		this.sea = sea;
	}

	/**
	 * Utils functions
	 * 
	 */
	public double calculateDeltaCoor(double coordOne, double coordTwo){
		// The order of the arguments matters: the delta constants assume this cell's coordinate
		// minus the neighbour's.
		return coordOne - coordTwo;
	}

	/**
	 * Math.round returns a long. Scaling by 10^11 saturates for magnitudes above about 9.2e7,
	 * which is far above any coordinate delta. For example, -0.04711180393179859 becomes
	 * -0.04711180393.
	 */
	public static double round(double number, int precision){
		return Math.round(number * Math.pow(10, precision)) / Math.pow(10, precision);
	}

	/************************************************
	 *
	 * Outputs 
	 *
	 **/
	public double getClass0Population() {
		// The class totals read only the cohort map, never the population array. Each cohort array
		// needs at least six entries.
		double popClassZero = 0d;
		for(Integer key : this.cohort.keySet()){
			popClassZero += this.cohort.get(key)[0];
		}
		return popClassZero;
	}

	public double getClass1Population() {
		double popClassOne = 0d;
		for(Integer key : this.cohort.keySet()){
			popClassOne += this.cohort.get(key)[1];
		}
		return popClassOne;
	}

	public double getClass2Population() {
		double popClassTwo = 0d;
		for(Integer key : this.cohort.keySet()){
			popClassTwo += this.cohort.get(key)[2];
		}
		return popClassTwo;
	}

	public double getClass3Population() {
		double popClassThree = 0d;
		for(Integer key : this.cohort.keySet()){
			popClassThree += this.cohort.get(key)[3];
		}
		return popClassThree;
	}

	public double getClass4Population() {
		double popClassFour = 0d;
		for(Integer key : this.cohort.keySet()){
			popClassFour += this.cohort.get(key)[4];
		}
		return popClassFour;
	}

	public double getClass5Population() {
		double popClassFive = 0d;
		for(Integer key : this.cohort.keySet()){
			popClassFive += this.cohort.get(key)[5];
		}
		return popClassFive;
	}

	public double getNumberOfIndividuals(){
		double popTotal = 0d;
		for(Integer key : this.cohort.keySet()){
			double[] population = this.cohort.get(key);
			for(int i = 0; i < population.length; i++)
				popTotal += population[i];
		}
		return popTotal;
	}

	/**
	 * Returns the sum computed by the last biomassCalculus run, not a fresh calculation.
	 */
	public double getBiomass(){
		double biomassValue = 0d;
		for(double value : this.biomass)
			biomassValue += value;
		return biomassValue;
	}

	public void setBiomass(double[] biomass) {
		this.biomass = biomass;
	}

	public double getRapidItalyCatches() {
		return rapidItalyCatches;
	}

	public void setRapidItalyCatches(double rapidItalyCatches) {
		this.rapidItalyCatches = rapidItalyCatches;
	}

	public double getGillItalyCatches() {
		return gillItalyCatches;
	}

	public void setGillItalyCatches(double gillItalyCatches) {
		this.gillItalyCatches = gillItalyCatches;
	}

	public double getGillCroatiaCatches() {
		return gillCroatiaCatches;
	}

	public void setGillCroatiaCatches(double gillCroatiaCatches) {
		this.gillCroatiaCatches = gillCroatiaCatches;
	}

	public Map<Integer, double[]> getCohort() {
		return cohort;
	}

	public void setCohort(Map<Integer, double[]> cohort) {
		this.cohort = cohort;
	}

	public void setPopulationCohort(Integer year, double[] population) {
		this.cohort.put(year, population);
	}

	/**
	 * The amount is added to the stored array in place. If the cohort key is absent, the amount is
	 * dropped without notice.
	 */
	public void setPopulationEmigratedInCohort(Integer year, double emigratedPopulation, int age) {
		if(this.cohort.containsKey(year)){
			double[] population = this.cohort.get(year);
			population[age] += emigratedPopulation;
			this.cohort.put(year, population);
		}
	}

	public Map<Integer, Integer> getCohortAge() {
		return cohortAge;
	}

	/**
	 * New cohorts start at age 9, while cohorts set through setCohortTimeInitial start at 0. One
	 * of the two must be called for every cohort key.
	 */
	public void setNewCohortTime(Integer key) {
		this.cohortAge.put(key, 9);
	}

	public void setCohortTimeInitial(Integer key) {
		this.cohortAge.put(key, 0);
	}

	public boolean isNorth() {
		return north;
	}

	public void setNorth(boolean north) {
		this.north = north;
	}

	public boolean isSouth() {
		return south;
	}

	public void setSouth(boolean south) {
		this.south = south;
	}

	public boolean isEast() {
		return east;
	}

	public void setEast(boolean east) {
		this.east = east;
	}

	public boolean isWest() {
		return west;
	}

	public void setWest(boolean west) {
		this.west = west;
	}

	public boolean isStation() {
		return isStation;
	}

	public void setStation(boolean isStation) {
		this.isStation = isStation;
	}

	/** this monitor is set for debug and check */
	public void dataCollector(){
		System.out.println("tick; Station; latitude; longitude; ");
		// The header is printed on every call. Only station cells add a data row, and cleanStation
		// clears that flag every 24 ticks.
		if(this.isStation){
			double tick = RunEnvironment.getInstance().getCurrentSchedule().getTickCount();
			this.getNumberOfIndividuals();
			this.getClass0Population();
			this.getClass1Population();
			this.getClass2Population();
			this.getClass3Population();
			this.getClass4Population();
			this.getClass5Population();
			this.getBiomass();

			System.out.println(tick + ";" + this.getID() + ";" +
					this.latStation + ";" + this.longStation + ";");
		}		
	}

	@ScheduledMethod(
			start = 24d,
			interval = 24d,
			priority = ScheduleParameters.LAST_PRIORITY 
			)
	public void cleanStation(){
		// From tick 24 on, every cell stops being a station unless setStation is called again.
		if(this.isStation)
			this.isStation = false;
	}

	public double getLatStation() {
		return latStation;
	}

	public void setLatStation(double latStation) {
		this.latStation = latStation;
	}

	public double getLongStation() {
		return longStation;
	}

	public void setLongStation(double longStation) {
		this.longStation = longStation;
	}

	public int getNameStation() {
		return nameStation;
	}

	public void setNameStation(int nameStation) {
		this.nameStation = nameStation;
	}
}
