/* Stand-in for Repast Simphony, which no registry here serves: only the members that the model calls. */
package repast.simphony.util;

import repast.simphony.context.Context;
import repast.simphony.context.DefaultContext;

public class ContextUtils {

	/** The context that holds the agent, or null once the agent is removed from it. */
	@SuppressWarnings("rawtypes")
	public static Context getContext(Object object) {
		return DefaultContext.contextOf(object);
	}
}
