/* Stand-in for Repast Simphony, which no registry here serves: only the members that the model calls. */
package repast.simphony.visualizationOGL2D;

import java.awt.Color;

/** How a 2D display draws an agent: by default, blue. */
public class DefaultStyleOGL2D {

	public Color getColor(Object object) {
		return Color.BLUE;
	}
}
