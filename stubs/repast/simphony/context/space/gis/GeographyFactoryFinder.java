/* Stand-in for Repast Simphony, which no registry here serves: only the members that the model calls. */
package repast.simphony.context.space.gis;

import java.util.Map;

import repast.simphony.context.Context;
import repast.simphony.context.DefaultContext;
import repast.simphony.space.gis.Geography;
import repast.simphony.space.gis.GeographyParameters;

public class GeographyFactoryFinder {

	public static GeographyFactory createGeographyFactory(Map<String, Object> hints) {
		return new GeographyFactory();
	}

	public static class GeographyFactory {

		/** A new geography, added to the context under the name. */
		public <T> Geography<T> createGeography(String name, Context<T> context, GeographyParameters parameters) {
			Geography<T> geography = new Geography<T>();
			((DefaultContext<T>) context).addProjection(name, geography);
			return geography;
		}
	}
}
