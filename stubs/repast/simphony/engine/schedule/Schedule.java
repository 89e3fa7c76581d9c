/* Stand-in for Repast Simphony, which no registry here serves: only the members that the model calls. */
package repast.simphony.engine.schedule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * The schedule of a run: the {@code @ScheduledMethod}s of its agents, run tick by tick, higher priority first and,
 * at equal priority, in the order they were scheduled.
 */
public class Schedule {

	private final PriorityQueue<Action> queue = new PriorityQueue<Action>();
	private final Map<Object, List<Action>> actions = new IdentityHashMap<Object, List<Action>>();
	private double tick = 0;
	private long scheduled = 0;
	private boolean paused = false;

	/** The tick being run */
	public double getTickCount() {
		return tick;
	}

	/** Schedules the annotated methods of the agent at the next tick, from now on, that fits start + k * interval. */
	public void schedule(Object agent) {
		for (Method method : agent.getClass().getMethods()) {
			ScheduledMethod annotation = method.getAnnotation(ScheduledMethod.class);
			if (annotation == null)
				continue;
			double next = annotation.start();
			if (next < tick) {
				if (annotation.interval() <= 0)
					continue;
				next += Math.ceil((tick - next) / annotation.interval()) * annotation.interval();
			}
			Action action = new Action(agent, method, annotation, next, scheduled++);
			queue.add(action);
			actions.computeIfAbsent(agent, key -> new ArrayList<Action>()).add(action);
		}
	}

	/** Drops the pending actions of the agent. */
	public void remove(Object agent) {
		List<Action> removed = actions.remove(agent);
		if (removed != null)
			for (Action action : removed)
				action.removed = true;
	}

	/** The run stops after the current tick. */
	public void pause() {
		paused = true;
	}

	/**
	 * Runs the actions up to the last tick, unless the run is paused. An exception thrown by an action ends the run,
	 * with its stack trace printed.
	 */
	public void execute(double lastTick) {
		while (!queue.isEmpty() && queue.peek().tick <= lastTick) {
			Action action = queue.poll();
			if (action.removed)
				continue;
			if (paused && action.tick > tick) {
				queue.add(action);
				return;
			}
			tick = action.tick;
			try {
				action.method.invoke(action.agent);
			} catch (InvocationTargetException e) {
				e.getCause().printStackTrace();
				queue.clear();
				return;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			if (action.interval > 0 && !action.removed) {
				action.tick += action.interval;
				queue.add(action);
			}
		}
	}

	private static class Action implements Comparable<Action> {
		final Object agent;
		final Method method;
		final double interval;
		final double priority;
		final long order;
		double tick;
		boolean removed = false;

		Action(Object agent, Method method, ScheduledMethod annotation, double tick, long order) {
			this.agent = agent;
			this.method = method;
			this.interval = annotation.interval();
			this.priority = annotation.priority();
			this.tick = tick;
			this.order = order;
		}

		@Override
		public int compareTo(Action other) {
			if (tick != other.tick)
				return Double.compare(tick, other.tick);
			if (priority != other.priority)
				return Double.compare(other.priority, priority);
			// At equal tick and priority, scheduling order decides here, whereas Repast runs such
			// actions in random order.
			return Long.compare(order, other.order);
		}
	}
}
