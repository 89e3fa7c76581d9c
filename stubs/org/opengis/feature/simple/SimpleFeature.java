/* Stand-in for GeoTools, which no registry here serves: only the members that the model calls. */
package org.opengis.feature.simple;

import java.util.Map;

import com.vividsolutions.jts.geom.Geometry;

/** One record of a shapefile: its geometry and its attributes by name. */
public class SimpleFeature {

	private final Geometry geometry;
	private final Map<String, Object> attributes;

	public SimpleFeature(Geometry geometry, Map<String, Object> attributes) {
		this.geometry = geometry;
		this.attributes = attributes;
	}

	public Object getDefaultGeometry() {
		return geometry;
	}

	/** The value of the attribute, or null for a blank value or a name the record lacks. */
	public Object getAttribute(String name) {
		return attributes.get(name);
	}
}
