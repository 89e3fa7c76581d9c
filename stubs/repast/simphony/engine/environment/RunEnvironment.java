/* Stand-in for Repast Simphony, which no registry here serves: only the members that the model calls. */
package repast.simphony.engine.environment;

import repast.simphony.engine.schedule.Schedule;
import repast.simphony.parameter.Parameters;

/** The environment of the current run: its schedule and its parameters. */
public class RunEnvironment {

	private static final RunEnvironment instance = new RunEnvironment();

	private final Parameters parameters = new Parameters();
	private Schedule schedule = new Schedule();

	public static RunEnvironment getInstance() {
		return instance;
	}

	/** A fresh schedule for a new run, with the parameters of the file (none when it is null). */
	public void init(String parametersFile) throws Exception {
		schedule = new Schedule();
		if (parametersFile != null)
			parameters.load(parametersFile);
	}

	public Schedule getCurrentSchedule() {
		return schedule;
	}

	public Parameters getParameters() {
		return parameters;
	}

	/** The run stops after the current tick. */
	public void pauseRun() {
		schedule.pause();
	}
}
