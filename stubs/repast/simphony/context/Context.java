/* Stand-in for Repast Simphony, which no registry here serves: only the members that the model calls. */
package repast.simphony.context;

import repast.simphony.util.collections.IndexedIterable;

/** A collection of agents and of the projections (the geography) that place them. */
public interface Context<T> {

	boolean add(T object);

	boolean remove(Object object);

	/** The agents of the context that are instances of the class, in the order they were added. */
	IndexedIterable<T> getObjects(Class<?> clazz);

	Object getProjection(String name);
}
