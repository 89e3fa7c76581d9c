/*
 * Marks the hexagon cells covered by a gillnet fishery polygon. It runs once at the first tick,
 * ahead of other actions scheduled at that tick. The fishery's own geometry in the "Geography"
 * projection is matched against Hexagon agents, and each match receives setGillPresence(true). The
 * flag is only set here, never cleared.
 */
package environment;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;

import org.apache.commons.collections15.functors.InstanceofPredicate;
import org.apache.commons.collections15.iterators.FilterIterator;

import repast.simphony.context.Context;
import repast.simphony.engine.schedule.ScheduledMethod;
import repast.simphony.query.space.gis.GeographyWithin;
import repast.simphony.space.gis.Geography;
import repast.simphony.util.ContextUtils;

public class GillnetFishery {

	private double id;
	private double gridCode;
	/**
	 * Radius for the within-distance query used when no envelope is available; it stays zero
	 * because this class has no setter for it.
	 */
	private double distance = 0.0;


	public double getId() {
		return id;
	}
	public void setId(double id) {
		this.id = id;
	}
	public double getGridCode() {
		return gridCode;
	}
	public void setGridCode(double gridCode) {
		this.gridCode = gridCode;
	}
	@ScheduledMethod(start = 0.0, priority = Double.POSITIVE_INFINITY)
	public void setGillFisheryPresence(){

		Context context = ContextUtils.getContext(this);
		Geography<GillnetFishery> geography = (Geography<GillnetFishery>)context.getProjection("Geography");
		Geometry gillGeometry = geography.getGeometry(this);
		// The bounding box acts as a cheap spatial prefilter before the exact intersection test
		// below.
		Envelope envelope = gillGeometry.getEnvelopeInternal();

		if(envelope != null){
			for(Object obj : geography.getObjectsWithin(envelope, Hexagon.class)){
				Hexagon hexagon = (Hexagon)obj;
				// the envelope only narrows the search: the hexagon must meet the fishery itself
				if(((Geography) geography).getGeometry(hexagon).intersects(gillGeometry))
					hexagon.setGillPresence(true);
			}
			
			return;
		}
		
		// This branch is reached only when no envelope was obtained; it uses the distance field as
		// the radius around this agent.
		GeographyWithin<Hexagon> within = new GeographyWithin(geography, distance, this);
		if (within.query() != null) {
			// The query can return agents of other classes in the same geography, so non-hexagons
			// are filtered out before the cast.
			FilterIterator<Hexagon> filter = new FilterIterator(within.query().iterator(), new InstanceofPredicate(Hexagon.class));
			while (filter.hasNext()) {
				Hexagon hexagon = filter.next();
				hexagon.setGillPresence(true);
			}
			return;
		}
	}
}
