/* Stand-in for Repast Simphony, which no registry here serves: only the members that the model calls. */
package repast.simphony.dataLoader;

import repast.simphony.context.Context;

/** Fills the root context of a run with the model's agents. */
public interface ContextBuilder<T> {

	@SuppressWarnings("rawtypes")
	Context build(Context<T> context);
}
