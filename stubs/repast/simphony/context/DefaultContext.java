/* Stand-in for Repast Simphony, which no registry here serves: only the members that the model calls. */
package repast.simphony.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import repast.simphony.engine.environment.RunEnvironment;
import repast.simphony.util.collections.IndexedIterable;

/**
 * A context whose agents have their {@code @ScheduledMethod}s scheduled on the current schedule when they are
 * added, and lose them when they are removed.
 */
public class DefaultContext<T> implements Context<T> {

	/** The context that holds each agent */
	private static final Map<Object, Context<?>> owners = new IdentityHashMap<Object, Context<?>>();

	private final List<T> objects = new ArrayList<T>();
	private final Map<String, Object> projections = new HashMap<String, Object>();

	public static Context<?> contextOf(Object object) {
		return owners.get(object);
	}

	@Override
	public boolean add(T object) {
		objects.add(object);
		owners.put(object, this);
		RunEnvironment.getInstance().getCurrentSchedule().schedule(object);
		return true;
	}

	@Override
	public boolean remove(Object object) {
		owners.remove(object);
		RunEnvironment.getInstance().getCurrentSchedule().remove(object);
		return objects.remove(object);
	}

	@Override
	public IndexedIterable<T> getObjects(Class<?> clazz) {
		Objects<T> found = new Objects<T>();
		for (T object : objects)
			if (clazz.isInstance(object))
				found.add(object);
		return found;
	}

	@Override
	public Object getProjection(String name) {
		return projections.get(name);
	}

	public void addProjection(String name, Object projection) {
		projections.put(name, projection);
	}

	private static class Objects<T> extends ArrayList<T> implements IndexedIterable<T> {
	}
}
