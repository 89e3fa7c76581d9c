/* Stand-in for Repast Simphony, which no registry here serves: only the members that the model calls. */
package repast.simphony.query.space.gis;

import java.util.ArrayList;
import java.util.List;

import com.vividsolutions.jts.geom.Geometry;

import repast.simphony.space.gis.Geography;

/** Finds the agents that lie within a distance, in metres, of an agent's geometry. */
public class GeographyWithin<T> {

	/** Metres in one degree of latitude */
	private static final double metresPerDegree = 111320d;

	private final Geography<T> geography;
	private final double distance;
	private final T object;

	public GeographyWithin(Geography<T> geography, double distance, T object) {
		this.geography = geography;
		this.distance = distance;
		this.object = object;
	}

	/** The other agents whose geometry intersects the agent's geometry buffered by the distance. */
	public Iterable<T> query() {
		// Both axes share this factor, so east-west the reach shrinks with latitude, unlike
		// Repast.
		Geometry area = geography.getGeometry(object).buffer(distance / metresPerDegree);
		List<T> within = new ArrayList<T>();
		for (T other : geography.getAllObjects())
			if (other != object && geography.getGeometry(other).intersects(area))
				within.add(other);
		return within;
	}
}
