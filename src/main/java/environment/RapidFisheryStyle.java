/*
 * Constant display style for rapid fisheries: a new surface polygon on each call, a light gray
 * fill at half opacity and a thin, half-opaque black outline. Every such fishery therefore looks
 * the same regardless of its id or total.
 */
package environment;

import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.render.SurfaceShape;

import java.awt.Color;

import repast.simphony.visualization.gis3D.style.SurfaceShapeStyle;

public class RapidFisheryStyle implements SurfaceShapeStyle<RapidFishery> {

	@Override
	public SurfaceShape getSurfaceShape(RapidFishery object, SurfaceShape shape) {
		return new SurfacePolygon();
	}

	@Override
	public Color getFillColor(RapidFishery obj) {
		return Color.LIGHT_GRAY;
	}

	@Override
	public double getFillOpacity(RapidFishery obj) {
		return 0.5;
	}

	@Override
	public Color getLineColor(RapidFishery obj) {
		return Color.BLACK;
	}

	@Override
	public double getLineOpacity(RapidFishery obj) {
		return 0.5;
	}

	@Override
	public double getLineWidth(RapidFishery obj) {
		return 0.3;
	}

}
