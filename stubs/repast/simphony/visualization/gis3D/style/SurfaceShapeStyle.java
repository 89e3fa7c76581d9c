/* Stand-in for Repast Simphony, which no registry here serves: only the members that the model calls. */
package repast.simphony.visualization.gis3D.style;

import java.awt.Color;

import gov.nasa.worldwind.render.SurfaceShape;

/** How a 3D GIS display draws an agent: its shape, fill and line. */
public interface SurfaceShapeStyle<T> {

	SurfaceShape getSurfaceShape(T object, SurfaceShape shape);

	Color getFillColor(T object);

	double getFillOpacity(T object);

	Color getLineColor(T object);

	double getLineOpacity(T object);

	double getLineWidth(T object);
}
