/*
 * Runs the individual model: each test builds a context with BatchMain.load of micro.MicroBuilder
 * and its parameters file, with System.out captured so the yearly class table that MicroBuilder
 * prints can be checked. The mortality tables are served by ParametersManager through the shared
 * static parser, and setProbabilities overwrites them in place. For that reason restore puts a
 * newly read InputParser into ParametersManager.parser after every test; without it, changed
 * probabilities would carry over into the next test.
 */
package micro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import repast.simphony.batch.BatchMain;
import repast.simphony.context.Context;
import repast.simphony.engine.environment.RunEnvironment;
import repast.simphony.util.ContextUtils;

/** The individual model, built by BatchMain with its parameters and run month by month. */
public class MicroModelTest {

	/**
	 * Collects what the model prints, above all the header and the yearly lines of agents by
	 * class.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream console = System.out;
	private Context<Object> context;

	@Before
	public void build() throws Exception {
		System.setOut(new PrintStream(out, true));
		context = BatchMain.load("micro.MicroBuilder", "micro.rs/parameters.xml");
	}

	@After
	public void restore() {
		System.setOut(console);
		// the tables that a test changed, read again
		ParametersManager.parser = new InputParser("misc/input DISPAS.csv");
	}

	/** Every monthly probability of the tables of every year set to the value */
	private static void setProbabilities(Map<Integer, Map<Integer, float[]>> tables, float probability) {
		// Fills every array of every inner map, in place, so the model reads the new value from
		// the same tables.
		for (Map<Integer, float[]> year : tables.values())
			for (float[] months : year.values())
				Arrays.fill(months, probability);
	}

	@Test
	public void parsesTheInputFile() {
		InputParser parser = new InputParser("misc/input DISPAS.csv");
		assertEquals(6, parser.getNumOfAges());
		assertEquals(3, parser.getNumOfYears());
		assertArrayEquals(new float[] {100, 85, 55, 32, 18, 9}, parser.getIndexSurvey().get(2016), 0);
		assertEquals(16.3299, parser.getClass0stdev(), 1e-4); // class 0 of 120, 100 and 140
		assertArrayEquals(new float[] {35.1f, 50f}, parser.getClassLengthRange().get(5), 0);
		assertEquals(0.02f, parser.getNaturalMortality().get(2016).get(1)[11], 0);
		assertEquals(0.025f, parser.getFishingMortality().get(2017).get(3)[0], 0);
		assertEquals(0.35f, parser.getKData().get(2016).get(0)[6], 0);
		// main prints the parsed file; the test only checks that its output ends with a line
		// holding 2015.
		InputParser.main(new String[0]);
		assertTrue(out.toString().endsWith(System.lineSeparator() + "2015" + System.lineSeparator()));
	}

	@Test
	public void servesTheParametersAndTheTables() {
		assertFalse(ParametersManager.isVirginStock());
		assertEquals(39.6, ParametersManager.getL_inf(), 0);
		assertArrayEquals(new int[] {50, 50}, ParametersManager.getSpaceSize());
		assertEquals(2015, ParametersManager.getFirstYear());
		assertEquals(0.015f, ParametersManager.getNaturalMortalityData().get(2017).get(5)[3], 0);
	}

	@Test
	public void agentsAgeGrowAndChangeClass() {
		// An agent built in class 2 draws a length within that class's range; an agent built with
		// two arguments starts on the growth curve, and twelve steps add one year to its age and
		// one to the time in the length formula.
		Agent adult = new Agent(2);
		assertTrue(adult.getLength() >= 22.6 && adult.getLength() <= 28.5);
		Agent newborn = new Agent(0, 0);
		assertEquals(39.6 * (1 - Math.exp(-0.34 * 0.46)), newborn.getLength(), 1e-6);
		for (int month = 0; month < 12; month++)
			newborn.step();
		assertEquals(12, newborn.getCurrentAge());
		assertEquals(39.6 * (1 - Math.exp(-0.34 * 1.46)), newborn.getLength(), 1e-6);
		assertEquals(0.0070 * Math.pow(newborn.getLength(), 3.0638), newborn.getWeight(), 1e-9);
		assertEquals(1, newborn.getAgeClass());
	}

	/** Each month, a virgin stock is not fished */
	@Test
	public void agentsDieByNaturalOrFishingProbability() {
		// Natural deaths are off and fishing is certain: with virginStock true all 335 agents live
		// through tick 1, and once it is false they all die at tick 2.
		setProbabilities(ParametersManager.getNaturalMortalityData(), 0f);
		setProbabilities(ParametersManager.getFishingMortality(), 1f);
		RunEnvironment.getInstance().getParameters().setValue("virginStock", true);
		RunEnvironment.getInstance().getCurrentSchedule().execute(1);
		assertEquals(335, context.getObjects(Agent.class).size());
		RunEnvironment.getInstance().getParameters().setValue("virginStock", false);
		RunEnvironment.getInstance().getCurrentSchedule().execute(2);
		assertEquals(0, context.getObjects(Agent.class).size());

		// Natural deaths certain and fishing off: an agent added after tick 2 is taken out of the
		// context at tick 3.
		setProbabilities(ParametersManager.getNaturalMortalityData(), 1f);
		setProbabilities(ParametersManager.getFishingMortality(), 0f);
		Agent agent = new Agent(3);
		context.add(agent);
		RunEnvironment.getInstance().getCurrentSchedule().execute(3);
		assertNull(ContextUtils.getContext(agent));
	}

	@Test
	public void yearOfTheTickAndClassZeroOfTheSurvey() {
		// Ticks 0 to 11 belong to 2015 and tick 12 starts 2016; a year with no survey gives 0
		// newborns.
		assertEquals(2015, Utils.getYearFromTick());
		RunEnvironment.getInstance().getCurrentSchedule().execute(12);
		assertEquals(2016, Utils.getYearFromTick());
		assertEquals(100, Utils.getClass0(2016), 0);
		assertEquals(0, Utils.getClass0(2030), 0);
	}

	/** With no deaths, each year's line counts the agents of the last one and the newborns of the survey */
	@Test
	public void runsYearByYearWithTheNewborns() {
		assertEquals(335, context.getObjects(Agent.class).size()); // the survey index of 2015
		setProbabilities(ParametersManager.getNaturalMortalityData(), 0f);
		setProbabilities(ParametersManager.getFishingMortality(), 0f);
		// Sixty ticks run the yearly cycle at ticks 12, 24, 36, 48 and 60, each printing the
		// agents and then adding that year's newborns.
		RunEnvironment.getInstance().getCurrentSchedule().execute(60);
		List<String> years = new ArrayList<String>();
		for (String line : out.toString().split("\\R"))
			if (line.matches("\\d{4};.*")) {
				int agents = 0;
				for (String count : line.substring(5).split(";"))
					agents += Integer.parseInt(count);
				years.add(line.substring(0, 4) + ":" + agents);
			}
		assertTrue(out.toString().startsWith("year;class0;class1;class2;class3;class4;class5"));
		// every sole of 2015 has grown out of class 0 by 2016
		assertTrue(out.toString().contains(System.lineSeparator() + "2016;0;"));
		// Each year prints before adding newborns: 335 in 2016, 335 + 100 = 435 in 2017, 435 + 140
		// = 575 in 2018, and no survey after that keeps 575.
		assertEquals(Arrays.asList("2016:335", "2017:435", "2018:575", "2019:575", "2020:575"), years);
	}

	@Test
	public void coloursByClass() {
		// AgentStyle2D picks the colour by age class.
		assertEquals(Color.RED, new AgentStyle2D().getColor(new Agent(0)));
		assertEquals(Color.CYAN, new AgentStyle2D().getColor(new Agent(3)));
	}
}
