/* Stand-in for Repast Simphony, which no registry here serves: only the members that the model calls. */
package repast.simphony.space.gis;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/** A projection that places each agent on a JTS geometry, in longitude and latitude (WGS84). */
public class Geography<T> {

	private final Map<T, Geometry> geometries = new LinkedHashMap<T, Geometry>();

	public void move(T object, Geometry geometry) {
		geometries.put(object, geometry);
	}

	public Geometry getGeometry(T object) {
		return geometries.get(object);
	}

	public Iterable<T> getAllObjects() {
		return geometries.keySet();
	}

	/** The agents of the class whose geometry intersects the envelope. */
	public <E> List<E> getObjectsWithin(Envelope envelope, Class<E> clazz) {
		Geometry box = new GeometryFactory().toGeometry(envelope);
		List<E> within = new ArrayList<E>();
		for (Map.Entry<T, Geometry> entry : geometries.entrySet())
			if (clazz.isInstance(entry.getKey()) && entry.getValue().intersects(box))
				within.add(clazz.cast(entry.getKey()));
		return within;
	}
}
