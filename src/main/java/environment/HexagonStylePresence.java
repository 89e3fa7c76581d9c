/*
 * Alternative hexagon style that shows only whether population index 0 is present. Such cells are
 * filled red and all others white, with the same fixed green outline settings as the age-class
 * style.
 */
package environment;

import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.render.SurfaceShape;

import java.awt.Color;

import repast.simphony.visualization.gis3D.style.SurfaceShapeStyle;

public class HexagonStylePresence implements SurfaceShapeStyle<Hexagon> {

	@Override
	public SurfaceShape getSurfaceShape(Hexagon object, SurfaceShape shape) {
		return new SurfacePolygon();
	}

	@Override
	public Color getFillColor(Hexagon obj) {
		Color color = Color.WHITE;
		// Only index 0 is checked, so presence at any other index leaves the cell white.
		if(obj.getPopulationPresence(0))
			color = Color.RED;
		return color;
	}

	@Override
	public double getFillOpacity(Hexagon obj) {
		return 0.5;
	}

	@Override
	public Color getLineColor(Hexagon obj) {
		return Color.GREEN;
	}

	@Override
	public double getLineOpacity(Hexagon obj) {
		return 0.3;
	}

	@Override
	public double getLineWidth(Hexagon obj) {
		return 3;
	}

}
