/*
 * Models one fish whose age in months, length, weight and age class are tied together by a von
 * Bertalanffy growth curve and a length–weight power law, using tables and parameters from
 * ParametersManager. Each tick Repast runs step (priority 3), then natural mortality (2), then
 * fishing mortality (1), so both mortality draws see the freshly aged state. The dead flag carries
 * a kill from the first draw into the second, and a killed agent removes itself from its context.
 */
package micro;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import repast.simphony.context.Context;
import repast.simphony.engine.schedule.ScheduledMethod;
import repast.simphony.random.RandomHelper;
import repast.simphony.util.ContextUtils;

public class Agent {

	private int currentAge;
	private int ageClass;
	private double length;
	private double weight;
	private boolean dead = false;
	public int hexagonID;

	public Agent(int ageClass) {
		this.ageClass = ageClass;
		// Length is drawn uniformly inside the class's range, and age then comes from the inverse
		// curve, truncated to whole months. Since currentAge is still 0 at this point, the month-0
		// growth rate is used.
		float[] lengthRange = ParametersManager.getClassLengthData().get(this.ageClass);
		this.length = RandomHelper.nextDoubleFromTo(lengthRange[0], lengthRange[1]);
		this.currentAge = (int) this.getAgeFromLength(this.length);
		this.weight = this.getWeightFromLength(this.length);
	}

	public Agent(int ageClass, int age) {
		this.ageClass = ageClass;
		System.out.println("age: " + this.ageClass);

		this.currentAge = age;
		System.out.println("Current age: " + this.currentAge);
		this.length = this.getLengthFromAge(age);
		this.weight = this.getWeightFromLength(this.length);
	}

	@ScheduledMethod(start = 1, interval = 1, priority = 3)
	public void step() {
		// Length is recomputed from the new age rather than incremented. ageClass is updated last,
		// so the growth rate is looked up with the previous class.
		this.currentAge++;
		this.length = this.getLengthFromAge(this.currentAge);
		this.weight = this.getWeightFromLength(this.length);
		this.ageClass = this.getClassFromLength(this.length);
	}

	@ScheduledMethod(start = 1, interval = 1, priority = 2)
	public void dieByNaturalProbability() {

		// A year missing from a table falls back to the last modeled year: for example, first year
		// 2000 with 10 years of data uses the 2009 table.
		Map<Integer, float[]> naturalMortalityTable = ParametersManager.getNaturalMortalityData().get(Utils.getYearFromTick());
		if (naturalMortalityTable == null)
			naturalMortalityTable = ParametersManager.getNaturalMortalityData().get(ParametersManager.getFirstYear()
					+ ParametersManager.getNumberOfYears() - 1);

		// currentAge % 12 picks this month's probability from the class row, and a uniform draw in
		// [0,1) at or below it kills the agent.
		float prob = naturalMortalityTable.get(this.ageClass)[this.currentAge % 12];
		if (Math.random() <= prob) {
			this.dead = true;
		}
		if (this.dead) {
			Context<Object> context = ContextUtils.getContext(this);
			context.remove(this);
		}
	}

	@ScheduledMethod(start = 1, interval = 1, priority = 1)
	public void dieByFishingProbability() {
		Context<Object> context = ContextUtils.getContext(this);
		if (context != null) {
			// The dead check keeps an agent already killed by natural mortality this tick from a
			// second draw; a virgin stock skips the fishing draw entirely.
			if (!ParametersManager.isVirginStock() && !this.dead) {
				Map<Integer, float[]> fishingMortalityTable = ParametersManager.getFishingMortality()
						.get(Utils.getYearFromTick());

				if (fishingMortalityTable == null)
					fishingMortalityTable = ParametersManager.getFishingMortality()
							.get(ParametersManager.getFirstYear() + ParametersManager.getNumberOfYears() - 1);

				float prob = fishingMortalityTable.get(this.ageClass)[this.currentAge % 12];

				if (Math.random() <= prob) {
					this.dead = true;
				}
			}
			if (this.dead) {
				context.remove(this);
			}
		}
	}

	public int getCurrentAge() {
		return this.currentAge;
	}

	public int getAgeClass() {
		return this.ageClass;
	}

	public double getLength() {
		return this.length;
	}

	public double getWeight() {
		return this.weight;
	}

	/**
	 * Returns 1 or 0 so that summing over agents counts the class; isClass5 also counts any class
	 * above 5.
	 */
	public int isClass0() {
		return (this.ageClass == 0) ? 1 : 0;
	}

	public int isClass1() {
		return (this.ageClass == 1) ? 1 : 0;
	}

	public int isClass2() {
		return (this.ageClass == 2) ? 1 : 0;
	}

	public int isClass3() {
		return (this.ageClass == 3) ? 1 : 0;
	}

	public int isClass4() {
		return (this.ageClass == 4) ? 1 : 0;
	}

	public int isClass5() {
		return (this.ageClass >= 5) ? 1 : 0;
	}

	// inverse von Bertalanffy growth equation, age in months
	private double getAgeFromLength(double l) {

		Map<Integer, float[]> kvbfTable = ParametersManager.getKData().get(Utils.getYearFromTick());
		if (kvbfTable == null)
			kvbfTable = ParametersManager.getKData()
					.get(ParametersManager.getFirstYear() + ParametersManager.getNumberOfYears() - 1);

		float kvbf = kvbfTable.get(this.ageClass)[this.currentAge % 12];

		// For example, with t_0 = 0, k = 0.5 and l = 0.632 × l_inf, ln(0.368) = -1, divided by k
		// gives -2, so age = 12 × 2 = 24 months.
		double formula = 12 * (ParametersManager.getT_0() - Math.log(1 - l / ParametersManager.getL_inf()) / kvbf);

		return formula;
	}

	// von Bertalanffy growth equation, age given in months
	private double getLengthFromAge(double a) {
		Map<Integer, float[]> kvbfTable = ParametersManager.getKData().get(Utils.getYearFromTick());
		if (kvbfTable == null)
			kvbfTable = ParametersManager.getKData()
					.get(ParametersManager.getFirstYear() + ParametersManager.getNumberOfYears() - 1);
		float kvbf = kvbfTable.get(this.ageClass)[this.currentAge % 12];
		// Forward version of the same example: a = 24, t_0 = 0 and k = 0.5 give l_inf × (1 - e^-1)
		// ≈ 0.632 × l_inf.
		double nextLength = ParametersManager.getL_inf()
				* (1 - Math.exp(-kvbf * ((a / 12) - ParametersManager.getT_0())));
		return nextLength;

	}

	private double getWeightFromLength(double l) {
		return ParametersManager.getA_length_weight() * Math.pow(l, ParametersManager.getB_length_weight());
	}

	private int getClassFromLength(double l) {
		Set<Map.Entry<Integer, float[]>> lengthRange = ParametersManager.getClassLengthData().entrySet();
		Iterator<Map.Entry<Integer, float[]>> it = lengthRange.iterator();
		// Iterate each length interval
		while (it.hasNext()) {
			Map.Entry<Integer, float[]> currentEntry = it.next();
			float[] temp = currentEntry.getValue();
			// Intervals are open below and closed above, and they are tried in map iteration
			// order, so ranges (0,100] and (100,200] put 150 in the second range's class. A length
			// in no interval gets class numberOfAges - 1.
			if (l > temp[0] && l <= temp[1])
				return currentEntry.getKey();
		}
		return ParametersManager.getNumberOfAges() - 1;
	}

	public double getAppearanceLength() {
		return this.length / 1000;
	}

	public int isSolea() {
		return 1;
	}

}
