/*
 * Colours each hexagon by its dominant age class, read from the six per-class population getters.
 * Cells holding at most one individual stay white. Otherwise the class with the largest population
 * picks the colour: 0 blue, 1 red, 2 green, 3 magenta, 4 yellow, 5 cyan. Black is used when even
 * the largest class holds no more than one individual. Outline colour, opacity and width are
 * constant.
 */
package environment;

import gov.nasa.worldwind.render.SurfacePolygon;
import gov.nasa.worldwind.render.SurfaceShape;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import repast.simphony.visualization.gis3D.style.SurfaceShapeStyle;

public class HexagonStyle implements SurfaceShapeStyle<Hexagon> {

	@Override
	public SurfaceShape getSurfaceShape(Hexagon object, SurfaceShape shape) {
		return new SurfacePolygon();
	}

	@Override
	public Color getFillColor(Hexagon obj) {
		double popZero = obj.getClass0Population();
		double popOne = obj.getClass1Population();
		double popTwo = obj.getClass2Population();
		double popThree = obj.getClass3Population();
		double popFourth = obj.getClass4Population();
		double popFifth = obj.getClass5Population();
		Color color = Color.WHITE;
		//the color represents the age class which present more population.
		List<Double> values = new ArrayList<Double>();
		values.add(popZero);
		values.add(popOne);
		values.add(popTwo);
		values.add(popThree);
		values.add(popFourth);
		values.add(popFifth);
		Collections.sort(values);
		// After the ascending sort, index 5 holds the largest of the six values.
		double max = values.get(5);
		
		// Ties on the maximum go to the lowest class index because the branches are tested in
		// order; for example, populations 3, 7, 7, 0, 0, 0 give red for class 1. If the total
		// exceeds one but the top class holds, say, 0.8, no class branch matches and the cell
		// turns black.
		if(obj.getNumberOfIndividuals() <= 1.0)
			color = Color.WHITE;
		else if(max == popZero && popZero > 1.0)
			color = Color.BLUE;
		else if(max == popOne && popOne > 1.0)
			color = Color.RED;
		else if(max == popTwo && popTwo > 1.0)
			color = Color.GREEN;
		else if(max == popThree && popThree > 1.0)
			color = Color.MAGENTA;
		else if(max == popFourth && popFourth > 1.0)
			color = Color.YELLOW;
		else if(max == popFifth && popFifth > 1.0)
			color = Color.CYAN;
		else 
			color = Color.black;
		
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
