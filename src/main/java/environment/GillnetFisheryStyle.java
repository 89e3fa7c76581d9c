/*
 * Gives every gillnet fishery in the 3D GIS view the same fixed look, whatever the fishery's
 * state: an orange fill at 40% opacity and a thin, half-opaque black outline.
 */
package environment;

import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.render.SurfaceShape;

import java.awt.Color;

import repast.simphony.visualization.gis3D.style.SurfaceShapeStyle;

public class GillnetFisheryStyle implements SurfaceShapeStyle<GillnetFishery>{

	@Override
	public SurfaceShape getSurfaceShape(GillnetFishery object, SurfaceShape shape) {
		// A fresh polygon is returned on each call; the shape passed in is not reused.
		return new SurfacePolygon();
	}

	@Override
	public Color getFillColor(GillnetFishery obj) {
		return Color.ORANGE;
	}

	@Override
	public double getFillOpacity(GillnetFishery obj) {
		return 0.4;
	}

	@Override
	public Color getLineColor(GillnetFishery obj) {
		return  Color.BLACK;
	}

	@Override
	public double getLineOpacity(GillnetFishery obj) {
		return 0.5;
	}

	@Override
	public double getLineWidth(GillnetFishery obj) {
		return 0.3;
	}

}
