/* Stand-in for Repast Simphony, which no registry here serves: only the members that the model calls. */
package repast.simphony.visualization.gis3D;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

import com.vividsolutions.jts.geom.Geometry;

public class WWUtils {

	/**
	 * No served package reprojects coordinates here: the geometry is returned as it is. The model's shapefiles are
	 * in WGS84 longitude and latitude already, and the stand-in shapefile reader gives them no other system.
	 */
	public static Geometry projectGeometryToWGS84(Geometry geometry, CoordinateReferenceSystem crs) {
		return geometry;
	}
}
