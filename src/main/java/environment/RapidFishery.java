/*
 * Flags the hexagon cells covered by a RapidFishery geometry, once at the first tick with top
 * priority. It first runs a within-distance query around this agent in the "Geography" projection
 * and calls setRapidPresence(true) on each Hexagon found. Only when that query yields null does it
 * fall back to the geometry's bounding box. The total field is kept as plain data with accessors
 * and is not read here.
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

public class RapidFishery {

	private double id = 0.0;
	/**
	 * Radius for the within query, zero by default; it is package-private, so other classes in the
	 * package can change it.
	 */
	double distance = 0.0;
	private double total = 0.0;
	
	public double getId() {
		return id;
	}
	public void setId(double id) {
		this.id = id;
	}
	public double getTotal() {
		return total;
	}
	public void setTotal(double total) {
		this.total = total;
	}
	@ScheduledMethod(start = 0.0, priority = Double.POSITIVE_INFINITY)
	public void setRapidPresence(){
		
		Context context = ContextUtils.getContext(this);
		Geography<RapidFishery> geography = (Geography<RapidFishery>)context.getProjection("Geography");
		Geometry rapidGeometry = geography.getGeometry(this);
		GeographyWithin<Hexagon> within = new GeographyWithin(geography, distance, this);
		if (within.query() != null) {
			// Non-hexagon agents in the same geography are skipped before the cast.
			FilterIterator<Hexagon> filter = new FilterIterator(within.query().iterator(), new InstanceofPredicate(Hexagon.class));
			while (filter.hasNext()) {
				Hexagon hexagon = filter.next();
				hexagon.setRapidPresence(true);
			}
			return;
		}

		// In this bounding-box branch, every hexagon inside the box is flagged without an exact
		// intersection test against the fishery polygon.
		Envelope envelope = rapidGeometry.getEnvelopeInternal();
		if(envelope != null){
			for(Object obj : geography.getObjectsWithin(envelope, Hexagon.class)){
				Hexagon hexagon = (Hexagon)obj;
				hexagon.setGillPresence(true);
			}
			return;
		}
	}
	
}
