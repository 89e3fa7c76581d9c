/*
 * Runs the spatial model from start to end. Each test builds a fresh context with BatchMain.load
 * of context.ContextMain, with standard output and error captured into one buffer, then advances
 * the schedule with runTo and checks hexagons, stations, fisheries and printed tables. The helpers
 * find a singleton agent by class or a hexagon by ID. noDeaths zeroes every Ares table in place,
 * which works because the Ares getters return the maps that Ares itself holds. Tests that add year
 * folders under shapefiles delete them in finally blocks, so the next tests load the usual two
 * years.
 */
package environment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import context.Ares;
import context.Emigrator;
import context.Kronos;
import gov.nasa.worldwind.render.SurfacePolygon;
import repast.simphony.batch.BatchMain;
import repast.simphony.context.Context;
import repast.simphony.engine.environment.RunEnvironment;
import repast.simphony.space.gis.Geography;

/** The spatial model, built by BatchMain from the project's shapefiles and run tick by tick. */
public class SpatialModelTest {

	/**
	 * Collects everything printed to System.out and System.err during one test, so the assertions
	 * can search for error messages and the yearly station table.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * The real streams are kept so that restore can put them back; without that, every later test
	 * would print into the buffer of a finished test.
	 */
	private final PrintStream console = System.out;
	private final PrintStream errors = System.err;
	private Context<Object> context;

	@Before
	public void build() throws Exception {
		// The redirection comes before the load, so messages printed while the world is built are
		// captured too; autoflush makes them visible to the assertions at once.
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(out, true));
		context = BatchMain.load("context.ContextMain", null);
	}

	@After
	public void restore() {
		System.setOut(console);
		System.setErr(errors);
	}

	/**
	 * The tests call this with growing ticks, reading the state between two calls to see what one
	 * tick changed.
	 */
	private void runTo(double tick) {
		RunEnvironment.getInstance().getCurrentSchedule().execute(tick);
	}

	/**
	 * Returns the first object of that class that the context holds; used for the single Ares,
	 * Kronos and Emigrator agents.
	 */
	private <T> T the(Class<T> clazz) {
		return clazz.cast(context.getObjects(clazz).get(0));
	}

	/**
	 * A linear search over all hexagons; an ID that no hexagon has gives null, so a wrong ID fails
	 * in the caller as a NullPointerException.
	 */
	private Hexagon hexagon(int id) {
		for (Object hexagon : context.getObjects(Hexagon.class))
			if (((Hexagon) hexagon).getID() == id)
				return (Hexagon) hexagon;
		return null;
	}

	private double[] cohort2015(int id) {
		// Cloned so that a snapshot taken before a tick keeps its values even if the model later
		// writes into the same array.
		return hexagon(id).getCohort().get(2015).clone();
	}

	/** The individuals of the hexagon as the binomial draws take them: whole ones */
	private double wholeIndividuals(int id) {
		double individuals = 0;
		// Each class is floored on its own: a cohort of {341, 239.25, 0, 0, 0, 0} counts 341 + 239
		// = 580.
		for (double population : cohort2015(id))
			individuals += Math.floor(population);
		return individuals;
	}

	/** The individuals of every cohort of every hexagon */
	private double allIndividuals() {
		double individuals = 0;
		// Sums getNumberOfIndividuals over every hexagon, so a test can check that a step neither
		// creates nor loses individuals.
		for (Object hexagon : context.getObjects(Hexagon.class))
			individuals += ((Hexagon) hexagon).getNumberOfIndividuals();
		return individuals;
	}

	/** Every probability of every table of Ares set to 0 */
	private void noDeaths() {
		Ares ares = the(Ares.class);
		// The arrays are filled in place rather than replaced, so the zeros reach the tables that
		// the model reads on later ticks.
		for (Map<Integer, float[]> table : Arrays.asList(ares.getNaturalMortality(), ares.getRapidItaly(),
				ares.getGillNetItaly(), ares.getGillNetCroatia()))
			for (float[] probabilities : table.values())
				Arrays.fill(probabilities, 0f);
	}

	@Test
	public void buildsTheWorldOfTheFirstYear() {
		assertEquals(16, context.getObjects(Hexagon.class).size());
		// Before any tick, hexagon 1 holds the grid values of the first year with their fractions,
		// and its 2015 cohort has age 0.
		assertArrayEquals(new double[] {341, 239.25, 165.5, 93, 52.5, 42}, hexagon(1).getCohort().get(2015), 0);
		assertEquals(0, hexagon(6).getCohort().get(2015)[1], 0); // negative in the grid
		assertEquals(0, hexagon(11).getCohort().get(2015)[3], 0); // blank in the grid
		assertEquals(Integer.valueOf(0), hexagon(1).getCohortAge().get(2015));
		assertEquals("IT", hexagon(1).getSea());
		assertEquals("CRO", hexagon(16).getSea());
		assertTrue(hexagon(1).isSouth() && hexagon(1).isWest() && hexagon(16).isNorth() && hexagon(16).isEast());

		Kronos kronos = the(Kronos.class);
		// Kronos lists both year folders in order, and before the first tick only 2015 counts as
		// visited.
		assertEquals(Arrays.asList(2015, 2016), kronos.getYearsList());
		assertTrue(kronos.isTheYearVisited(2015));
		assertFalse(kronos.isTheYearVisited(2016));
		assertEquals(56, context.getObjects(Region.class).size());
		assertEquals(2, context.getObjects(Sanctuary.class).size());
		assertEquals(2, context.getObjects(RapidFishery.class).size()); // the one of TOTAL 0 is skipped
		assertEquals(2, context.getObjects(GillnetFishery.class).size());
		// both files begin with a ## line
		assertEquals(24, the(Emigrator.class).getRules().size());
		assertEquals(24, the(Ares.class).getGillNetCroatia().size());
	}

	/** The year folders in ascending order, whatever order the file system lists them in */
	@Test
	public void startsFromTheFirstYearFolder() throws Exception {
		// A copy of the 2016 folder as 2017 adds a third year; the finally block removes it even
		// when the load fails.
		File later = new File("shapefiles/grid/2017");
		later.mkdir();
		try {
			for (File file : new File("shapefiles/grid/2016").listFiles())
				Files.copy(file.toPath(), new File(later, file.getName()).toPath());
			context = BatchMain.load("context.ContextMain", null);
		} finally {
			for (File file : later.listFiles())
				file.delete();
			later.delete();
		}
		// The first and last years must come from the sorted folder names: 2015 and 2017.
		assertEquals(2015, the(Kronos.class).getFirstYear());
		assertEquals(2017, the(Kronos.class).getLastYear());
		assertTrue(hexagon(1).getCohort().containsKey(2015));
	}

	/** A year folder without a shapefile, of the grid or of the stations, loads nothing */
	@Test
	public void yearFoldersWithoutShapefiles() throws Exception {
		// An empty grid folder and a stations folder that holds only a text file, for the same
		// added year 2017.
		File grid = new File("shapefiles/grid/2017");
		File stations = new File("shapefiles/stations/2017");
		grid.mkdir();
		stations.mkdir();
		File note = new File(stations, "note.txt");
		try {
			note.createNewFile();
			context = BatchMain.load("context.ContextMain", null);
			// Tick 51 lies past the two data years; the test expects the run to get there without
			// failing and with no Stations agent left in the context.
			runTo(51);
		} finally {
			note.delete();
			stations.delete();
			grid.delete();
		}
		assertEquals(51, RunEnvironment.getInstance().getCurrentSchedule().getTickCount(), 0);
		assertEquals(0, context.getObjects(Stations.class).size());
	}

	@Test
	public void zonesMarkTheHexagonsAtTickZero() {
		// Tick 0 is when the zones mark each hexagon's classes present and its rapid and gillnet
		// presence.
		runTo(0);
		assertArrayEquals(new boolean[] {true, true, false, false, false, false}, hexagon(1).getClassesPresent());
		assertArrayEquals(new boolean[] {false, false, true, true, true, true}, hexagon(9).getClassesPresent());
		assertArrayEquals(new boolean[] {true, true, true, true, false, false}, hexagon(6).getClassesPresent());
		assertArrayEquals(new boolean[] {false, false, true, true, true, true}, hexagon(16).getClassesPresent());
		assertTrue(hexagon(1).isRapidPresence() && hexagon(9).isRapidPresence());
		assertFalse(hexagon(12).isRapidPresence()); // under the fishery of TOTAL 0
		assertTrue(hexagon(4).isGillPresence() && hexagon(14).isGillPresence());
		assertFalse(hexagon(1).isGillPresence());
		// Only hexagons 6 and 11 lie under the two sanctuaries.
		for (Object hexagon : context.getObjects(Hexagon.class))
			assertEquals(Arrays.asList(6, 11).contains(((Hexagon) hexagon).getID()), ((Hexagon) hexagon).isSanctuary());
	}

	/** A gillnet fishery marks the hexagons that it meets, not all those of its envelope */
	@Test
	public void gillnetFisheryAlongTheDiagonal() {
		// A thin triangle near the diagonal of the grid, given to every gillnet fishery; its
		// envelope also covers hexagons 4, 13 and 14, which the polygon itself does not reach.
		Coordinate[] sliver = {new Coordinate(13.6, 43.6), new Coordinate(13.7224, 43.7649),
				new Coordinate(13.72, 43.7649), new Coordinate(13.6, 43.6)};
		for (Object fishery : context.getObjects(GillnetFishery.class))
			((Geography<Object>) context.getProjection("Geography")).move(fishery,
					new GeometryFactory().createPolygon(sliver));
		runTo(0);
		assertTrue(hexagon(1).isGillPresence() && hexagon(16).isGillPresence());
		assertFalse(hexagon(4).isGillPresence() || hexagon(13).isGillPresence() || hexagon(14).isGillPresence());
	}

	@Test
	public void neighboursAndAbsentClassesAtTickOne() {
		// By tick 1 each hexagon knows its neighbours by direction: hexagon 6, inside the grid,
		// has all six, and hexagon 1, in the corner, only two.
		runTo(1);
		Map<String, Integer> directions = new HashMap<String, Integer>();
		directions.put("N", 7);
		directions.put("S", 5);
		directions.put("NE", 11);
		directions.put("SE", 10);
		directions.put("NW", 3);
		directions.put("SW", 2);
		assertEquals(directions, hexagon(6).neighborInDirection);
		assertEquals(2, hexagon(1).neighborInDirection.size());
		// At tick 1, classes that the zones marked absent in hexagon 16 (0 and 1) are set to zero;
		// the others keep their grid values.
		assertArrayEquals(new double[] {0, 0, 179.5, 114.25, 54.25, 45}, hexagon(16).getCohort().get(2015), 0);
		// The neighbour search and the clearing must not print any ERROR line.
		assertFalse(out.toString().contains("ERROR"));
	}

	@Test
	public void stationsOfTheYearGiveTheirCatchToTheirHexagons() {
		// At tick 2 the stations of 2015 name their hexagons, and hexagon 2's cohort takes the
		// station's catch in place of its grid values.
		runTo(2);
		assertEquals(1501, hexagon(2).getNameStation());
		assertEquals(1502, hexagon(14).getNameStation());
		assertTrue(hexagon(2).isStation() && !hexagon(1).isStation());
		assertArrayEquals(new double[] {420, 260, 130, 70, 35, 12}, hexagon(2).getCohort().get(2015), 0);
		// the next year's stations, one tick before the year changes
		runTo(25);
		List<Integer> names = new ArrayList<Integer>();
		for (Object station : context.getObjects(Stations.class))
			names.add(((Stations) station).getName());
		// The 2015 stations are gone by tick 25, and the two 2016 ones are in the context in this
		// order.
		assertEquals(Arrays.asList(1601, 1602), names);
		assertEquals(1601, hexagon(7).getNameStation());
	}

	@Test
	public void cohortsGrowIntoTheNextClassInTheFourthMonth() {
		// Deaths are cancelled so that only growth changes the cohort between ticks 31 and 32.
		noDeaths();
		runTo(31);
		double[] before = cohort2015(1);
		runTo(32);
		assertEquals(Integer.valueOf(16), hexagon(1).getCohortAge().get(2015));
		// After the change, class 1 holds what classes 0 and 1 held before, e.g. {a, b, 0, 0, 0,
		// 0} becomes {0, a + b, 0, 0, 0, 0}; the tolerance covers the rounding of the sum.
		assertArrayEquals(new double[] {0, before[0] + before[1], 0, 0, 0, 0}, hexagon(1).getCohort().get(2015), 1e-9);
	}

	@Test
	public void naturalMortalityOfTheMonth() {
		noDeaths();
		// Only the natural table of key 201500 is set to certainty; hexagon 6 is a sanctuary and
		// still empties, because natural deaths reach it too.
		Arrays.fill(the(Ares.class).getNaturalMortality().get(201500), 1f);
		runTo(2);
		assertEquals(0, hexagon(1).getNumberOfIndividuals(), 0);
		assertEquals(0, hexagon(6).getNumberOfIndividuals(), 0);
	}

	@Test
	public void naturalMortalityOfTheLastYearWhenTheYearHasNone() {
		noDeaths();
		// With 201500 removed, the test expects the model to use the 201600 table, whose certain
		// deaths empty hexagon 1.
		the(Ares.class).getNaturalMortality().remove(201500);
		Arrays.fill(the(Ares.class).getNaturalMortality().get(201600), 1f);
		runTo(2);
		assertEquals(0, hexagon(1).getNumberOfIndividuals(), 0);
	}

	/** Rapid and gillnet in Italian waters, but not in the sanctuaries, nor in Croatian waters */
	@Test
	public void fishingByTheItalianGears() throws Exception {
		for (String gear : new String[] {"rapid", "gillnet"}) {
			// Each gear gets a freshly built context, so the deaths of the first gear do not
			// change the counts of the second.
			context = BatchMain.load("context.ContextMain", null);
			noDeaths();
			Ares ares = the(Ares.class);
			Arrays.fill(("rapid".equals(gear) ? ares.getRapidItaly() : ares.getGillNetItaly()).get(201500), 1f);
			runTo(1);
			// The counts are read at tick 1, as whole individuals, because the draws of tick 2
			// work on whole ones; the hexagons that are not fished must keep exactly these counts.
			double sanctuary = wholeIndividuals(6);
			double croatia = wholeIndividuals(13);
			runTo(2);
			assertEquals(gear, 0, hexagon(1).getNumberOfIndividuals(), 0);
			assertEquals(gear, sanctuary, hexagon(6).getNumberOfIndividuals(), 0);
			assertEquals(gear, croatia, hexagon(13).getNumberOfIndividuals(), 0);
		}
	}

	@Test
	public void fishingByTheCroatianGillnetsInCroatianWaters() {
		// Every table is zeroed before the Croatian gillnet table is set to certainty, so hexagon
		// 13 empties and Italian hexagon 1 keeps its whole individuals.
		noDeaths();
		Arrays.fill(the(Ares.class).getGillNetCroatia().get(201500), 1f);
		runTo(1);
		double italy = wholeIndividuals(1);
		runTo(2);
		assertEquals(0, hexagon(13).getNumberOfIndividuals(), 0);
		assertEquals(italy, hexagon(1).getNumberOfIndividuals(), 0);
	}

	/** The rules send the migrants towards the middle of the grid, so that none is lost */
	@Test
	public void migrantsMoveToTheirNeighbours() {
		runTo(2);
		Map<Integer, double[]> before = new HashMap<Integer, double[]>();
		double[] totalBefore = new double[6];
		// The totals of each class over all 16 hexagons, taken at tick 2 before the migration of
		// tick 3.
		for (int id = 1; id <= 16; id++) {
			before.put(id, cohort2015(id));
			for (int i = 0; i < 6; i++)
				totalBefore[i] += before.get(id)[i];
		}
		runTo(3);
		double[] totalAfter = new double[6];
		boolean arrived = false;
		for (int id = 1; id <= 16; id++)
			for (int i = 0; i < 6; i++) {
				totalAfter[i] += cohort2015(id)[i];
				arrived |= cohort2015(id)[i] > before.get(id)[i];
			}
		// The class totals must match within 1e-6, while at least one hexagon gains in some class,
		// so migrants did move.
		assertArrayEquals(totalBefore, totalAfter, 1e-6);
		assertTrue(arrived);
	}

	/** The migrants without a neighbour in their direction, or without their cohort there, stay */
	@Test
	public void migrantsWithoutAPlaceStay() {
		// Adds a rule that hexagon 1 can't follow; the test expects its migrants to stay put.
		the(Emigrator.class).getRules().put("SW-1", new double[] {50, 0, 0, 0, 0, 50}); // hexagon 1 has no SW neighbour
		runTo(2);
		// A 2014 cohort that only hexagon 1 has, so its migrants find no cohort of their own in
		// any neighbour.
		hexagon(1).setPopulationCohort(2014, new double[] {0, 100, 0, 0, 0, 0}); // a cohort of hexagon 1 alone
		hexagon(1).setCohortTimeInitial(2014);
		double before = allIndividuals();
		runTo(3);
		assertEquals(before, allIndividuals(), 1e-6);
	}

	@Test
	public void migrationVectorOverOneHundredIsRefused() {
		// The two entries of this vector sum to 120; the test expects the move to be refused,
		// class 1 of hexagon 1 to stay as it was and the ERROR line to name the key.
		the(Emigrator.class).getRules().put("SW-1", new double[] {60, 60, 0, 0, 0, 0});
		runTo(2);
		double before = cohort2015(1)[1];
		runTo(3);
		assertEquals(before, cohort2015(1)[1], 0);
		assertTrue(out.toString().contains("ERROR: The probability vector exceds the 100%. key: SW-1"));
	}

	/** Every class of every cohort, in hexagon 1 with a second cohort, in hexagon 16 without class 0 */
	@Test
	public void biomassOfLengthsDrawnInTheClasses() {
		runTo(1);
		// A second, large cohort added at tick 1, so the biomass of tick 2 spans two cohorts in
		// hexagon 1.
		hexagon(1).setPopulationCohort(2014, new double[] {5000, 5000, 0, 0, 0, 0});
		hexagon(1).setCohortTimeInitial(2014);
		runTo(2);
		// The length interval of each class, from class 0 to class 5, used for the lowest and
		// highest weight of an individual.
		double[][] intervals = {Utils.age0Interval, Utils.age1Interval, Utils.age2Interval, Utils.age3Interval,
				Utils.age4Interval, Utils.age5Interval};
		for (int id : new int[] {1, 16}) {
			double lightest = 0, heaviest = 0;
			for (double[] population : hexagon(id).getCohort().values())
				for (int i = 0; i < 6; i++) {
					// The bounds count each class as a whole number of individuals and weigh them
					// at the two ends of that class's length interval; the biomass must lie
					// between them.
					lightest += Math.ceil(population[i]) * Utils.getWeightFromLength(intervals[i][0]);
					heaviest += Math.ceil(population[i]) * Utils.getWeightFromLength(intervals[i][1]);
				}
			assertTrue(id + ": " + hexagon(id).getBiomass(),
					hexagon(id).getBiomass() >= lightest && hexagon(id).getBiomass() <= heaviest);
		}
	}

	@Test
	public void newbornsEachYearUntilTheDataYearsEnd() {
		runTo(25);
		// A 2014 cohort of half an individual, added just before the year changes at tick 26.
		hexagon(1).setPopulationCohort(2014, new double[] {0.5, 0, 0, 0, 0, 0});
		hexagon(1).setCohortTimeInitial(2014);
		runTo(26);
		// The half-individual cohort is gone after tick 26, and a 2016 cohort of newborns begins.
		assertFalse(hexagon(1).getCohort().containsKey(2014));
		assertArrayEquals(new double[] {238.5, 0, 0, 0, 0, 0}, hexagon(1).getCohort().get(2016), 0);
		assertEquals(Integer.valueOf(9), hexagon(1).getCohortAge().get(2016));
		assertEquals(380, hexagon(7).getCohort().get(2016)[0], 0); // a station's hexagon: the station's class 0
		assertEquals(161.5, hexagon(2).getCohort().get(2016)[0], 0); // the station of 2015 left it
		assertFalse(hexagon(16).getCohort().containsKey(2016)); // no class 0 there
		// The schedule stops at tick 50, and the run prints that it has no newborns for 2017.
		runTo(100);
		assertEquals(50, RunEnvironment.getInstance().getCurrentSchedule().getTickCount(), 0);
		assertTrue(out.toString().contains("to update the newborns for: 2017"));
	}

	@Test
	public void printsTheTableOfTheStationsEachYear() {
		// Tick 49 is after both years' station tables have been printed.
		runTo(49);
		List<String> rows = new ArrayList<String>();
		// Keeps the first 10 characters of the header and of each line that starts with a year, in
		// the order printed.
		for (String line : out.toString().split("\\R"))
			if (line.matches("\\d{4};.*|year;.*"))
				rows.add(line.substring(0, 10));
		assertTrue(out.toString().contains(
				"\n2015;1501;420.0;260.0;130.0;70.0;35.0;12.0;927.0;420.0;260.0;130.0;70.0;35.0;12.0;927.0;"));
		assertEquals(Arrays.asList("year;Stati", "2015;1501;", "2015;1502;", "2016;1601;", "2016;1602;"), rows);
	}

	@Test
	public void displayColours() {
		runTo(1);
		// HexagonStyle fills by the dominant class, HexagonStylePresence by presence.
		assertEquals(Color.BLUE, new HexagonStyle().getFillColor(hexagon(1))); // class 0 dominates
		assertEquals(Color.GREEN, new HexagonStyle().getFillColor(hexagon(16))); // class 2 dominates
		assertEquals(Color.RED, new HexagonStylePresence().getFillColor(hexagon(1)));
		assertEquals(Color.WHITE, new HexagonStylePresence().getFillColor(hexagon(16)));
		// Every region of population type 3 is drawn magenta.
		for (Object region : context.getObjects(Region.class))
			if (((Region) region).getPopulationType() == 3)
				assertEquals(Color.MAGENTA, new RegionStyle().getFillColor((Region) region));
		assertTrue(new HexagonStyle().getSurfaceShape(hexagon(1), null) instanceof SurfacePolygon);
	}
}
