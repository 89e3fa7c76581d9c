/* Stand-in for GeoTools, which no registry here serves: only the members that the model calls. */
package org.opengis.feature.simple;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

/** The schema of a shapefile. */
public class SimpleFeatureType {

	/** None: the model's shapefiles are WGS84 longitude and latitude, and carry no .prj file. */
	public CoordinateReferenceSystem getCoordinateReferenceSystem() {
		return null;
	}
}
