/* Stand-in for GeoTools, which no registry here serves: only the members that the model calls. */
package org.geotools.data.simple;

import java.util.List;

import org.opengis.feature.simple.SimpleFeature;

/** The records of a shapefile, as a source and as the collection of all its features. */
public class SimpleFeatureSource {

	private final List<SimpleFeature> features;

	public SimpleFeatureSource(List<SimpleFeature> features) {
		this.features = features;
	}

	/**
	 * This stub returns the source itself, whereas GeoTools returns a separate feature collection.
	 */
	public SimpleFeatureSource getFeatures() {
		return this;
	}

	public SimpleFeatureIterator features() {
		return new SimpleFeatureIterator(features.iterator());
	}
}
