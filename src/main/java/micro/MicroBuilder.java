package micro;

import org.apache.commons.math3.distribution.NormalDistribution;

import repast.simphony.context.Context;
import repast.simphony.dataLoader.ContextBuilder;
import repast.simphony.engine.environment.RunEnvironment;
import repast.simphony.engine.schedule.ScheduleParameters;
import repast.simphony.engine.schedule.ScheduledMethod;

/**
 * Builds the individual model: one agent for each sole of the survey index of the first year. One tick is one month.
 */
public class MicroBuilder implements ContextBuilder<Object> {

	private Context<Object> context;

	@Override
	public Context build(Context<Object> context) {
		this.context = context;
		float[] surveyIndex = ParametersManager.getIndexSurveyData().get(ParametersManager.getFirstYear());
		for (int ageClass = 0; ageClass < ParametersManager.getNumberOfAges(); ageClass++) {
			// The float count rounds up: an index of 2.5 gives three agents, and 0 gives none.
			for (int i = 0; i < surveyIndex[ageClass]; i++) {
				context.add(new Agent(ageClass));
			}
		}
		System.out.println("year;class0;class1;class2;class3;class4;class5");
		// Registers yearlyCycle with the schedule, so the annotated method runs every twelve
		// ticks.
		RunEnvironment.getInstance().getCurrentSchedule().schedule(this);
		return context;
	}

	/** Once a year, it prints the agents by class, then adds the newborns of the year. */
	@ScheduledMethod(start = 12, interval = 12, priority = ScheduleParameters.FIRST_PRIORITY)
	public void yearlyCycle() {
		int year = Utils.getYearFromTick();
		// Agents are counted before this year's newborns are added, so each printed line leaves
		// them out.
		int[] classes = new int[6];
		for (Object object : context.getObjects(Agent.class)) {
			Agent agent = (Agent) object;
			classes[0] += agent.isClass0();
			classes[1] += agent.isClass1();
			classes[2] += agent.isClass2();
			classes[3] += agent.isClass3();
			classes[4] += agent.isClass4();
			classes[5] += agent.isClass5();
		}
		System.out.println(year + ";" + classes[0] + ";" + classes[1] + ";" + classes[2] + ";" + classes[3] + ";"
				+ classes[4] + ";" + classes[5]);

		double newborns = Utils.getClass0(year);
		if (ParametersManager.isNewBornNumVariable())
			newborns = new NormalDistribution(newborns, ParametersManager.parser.getClass0stdev()).sample();
		for (int i = 0; i < newborns; i++) {
			context.add(new Agent(0, 0));
		}
	}
}
