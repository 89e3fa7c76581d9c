/*
 * Colours each region by its populationType, using the same class-to-colour mapping as the
 * dominant-class hexagon style (0 blue through 5 cyan). A region and the hexagons dominated by
 * that class therefore share a colour. Outline colour, width and opacity are fixed.
 */
package environment;

import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.render.SurfaceShape;

import java.awt.Color;

import repast.simphony.visualization.gis3D.style.SurfaceShapeStyle;

public class RegionStyle implements SurfaceShapeStyle<Region> {

	@Override
	public SurfaceShape getSurfaceShape(Region object, SurfaceShape shape) {
		return new SurfacePolygon();
	}

	@Override
	public Color getFillColor(Region obj) {
		int populationType = obj.getPopulationType();
		
		switch (populationType) {
		case 0:
			return Color.BLUE;
		case 1:
			return Color.RED;
		case 2:
			return Color.GREEN;
		case 3:
			return Color.MAGENTA;
		case 4:
			return Color.YELLOW;
		case 5:
			return Color.CYAN;
		// Any type outside 0 to 5, such as a negative value or 6, falls through to white.
		default:
			break;
		}
		
		return Color.WHITE;
	}

	@Override
	public double getFillOpacity(Region obj) {
		return 0.3;
	}

	@Override
	public Color getLineColor(Region obj) {
		return Color.LIGHT_GRAY;
	}

	@Override
	public double getLineOpacity(Region obj) {
		return 1;
	}

	@Override
	public double getLineWidth(Region obj) {
		return 2;
	}

}
