/*
 * Fixed style for sanctuaries: each is drawn as a new surface polygon with a mostly opaque yellow
 * fill and a faint, thin yellow outline, independent of its ID or position.
 */
package environment;

import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.render.SurfaceShape;

import java.awt.Color;

import repast.simphony.visualization.gis3D.style.SurfaceShapeStyle;

public class SanctuaryStyle implements SurfaceShapeStyle<Sanctuary> {

	@Override
	public SurfaceShape getSurfaceShape(Sanctuary object, SurfaceShape shape) {
		return new SurfacePolygon();
	}

	@Override
	public Color getFillColor(Sanctuary obj) {
		return Color.YELLOW;
	}

	@Override
	public double getFillOpacity(Sanctuary obj) {
		return 0.8;
	}

	@Override
	public Color getLineColor(Sanctuary obj) {
		return Color.YELLOW;
	}

	@Override
	public double getLineOpacity(Sanctuary obj) {
		return 0.1;
	}

	@Override
	public double getLineWidth(Sanctuary obj) {
		return 0.1;
	}

}
