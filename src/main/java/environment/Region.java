/*
 * Stamps a population type onto the hexagons lying within each region polygon. At tick 0, with
 * highest priority, the region queries the "Geography" projection for agents within distance of
 * itself. It then passes its populationType to setClassesPresent on each Hexagon found.
 * RegionStyle reads the same populationType to colour the region.
 */
package environment;

import org.apache.commons.collections.functors.InstanceofPredicate;
import org.apache.commons.collections.iterators.FilterIterator;

import repast.simphony.context.Context;
import repast.simphony.engine.schedule.ScheduledMethod;
import repast.simphony.query.space.gis.GeographyWithin;
import repast.simphony.space.gis.Geography;
import repast.simphony.util.ContextUtils;

public class Region {

	/**
	 * Held with accessors but not read by the presence query.
	 */
	int value = 0;
	int populationType;
	double distance = 0.0;



	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
	public int getPopulationType() {
		return populationType;
	}

	public void setPopulationType(int populationType) {
		this.populationType = populationType;
	}


	/**
	 * An interval of 0 is the annotation's non-repeating default, so this runs once, at tick 0.
	 */
	@ScheduledMethod(start = 0.0,interval = 0.0,priority = Double.POSITIVE_INFINITY)
	public void populationPresence(){

		Context context = ContextUtils.getContext(this);
		Geography<Region> geography = (Geography<Region>)context.getProjection("Geography");
		GeographyWithin<Region> withinTheRegion = new GeographyWithin<Region>(geography, distance, this);
		if (withinTheRegion.query() != null) {
			// This FilterIterator comes from the untyped commons-collections package, hence the
			// explicit cast to Hexagon below.
			FilterIterator iterator = new FilterIterator(withinTheRegion.query().iterator(), new InstanceofPredicate(Hexagon.class));
			while (iterator.hasNext()) {
				Hexagon hex = (Hexagon) iterator.next();
				hex.setClassesPresent(getPopulationType());
			}
			return;
		}
	}
}
