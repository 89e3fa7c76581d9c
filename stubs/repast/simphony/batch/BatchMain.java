/* Stand-in for Repast Simphony, which no registry here serves: only the members that the model calls. */
package repast.simphony.batch;

import repast.simphony.context.Context;
import repast.simphony.context.DefaultContext;
import repast.simphony.dataLoader.ContextBuilder;
import repast.simphony.engine.environment.RunEnvironment;

/**
 * Runs a model without display: {@code BatchMain <ContextBuilder class> <last tick> [parameters.xml]}.
 */
public class BatchMain {

	public static void main(String[] args) throws Exception {
		load(args[0], args.length > 2 ? args[2] : null);
		RunEnvironment.getInstance().getCurrentSchedule().execute(Double.parseDouble(args[1]));
	}

	/** Loads the parameters, then builds a fresh root context with the named builder. */
	@SuppressWarnings("unchecked")
	public static Context<Object> load(String builder, String parametersFile) throws Exception {
		RunEnvironment.getInstance().init(parametersFile);
		Context<Object> context = new DefaultContext<Object>();
		((ContextBuilder<Object>) Class.forName(builder).getDeclaredConstructor().newInstance()).build(context);
		return context;
	}
}
