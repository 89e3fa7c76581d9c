/*
 * Colors each Agent in the 2D OpenGL display by its age class, with one fixed color for each class
 * 0 through 5 and null for any other.
 */
package micro;

import java.awt.Color;

import repast.simphony.visualizationOGL2D.DefaultStyleOGL2D;

public class AgentStyle2D extends DefaultStyleOGL2D {

	public Color getColor(Object o) {
		Agent agent = (Agent) o;
		if (agent.getAgeClass() == 0)
			return Color.RED;
		if (agent.getAgeClass() == 1)
			return Color.BLUE;
		if (agent.getAgeClass() == 2)
			return Color.GREEN;
		if (agent.getAgeClass() == 3)
			return Color.CYAN;
		if (agent.getAgeClass() == 4)
			return Color.ORANGE;
		if (agent.getAgeClass() == 5)
			return Color.BLACK;
		return null;
	}

}
