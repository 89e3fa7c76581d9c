/* Stand-in for GeoTools, which no registry here serves: only the members that the model calls. */
package org.geotools.data.simple;

import java.util.Iterator;

import org.opengis.feature.simple.SimpleFeature;

public class SimpleFeatureIterator {

	private final Iterator<SimpleFeature> features;

	SimpleFeatureIterator(Iterator<SimpleFeature> features) {
		this.features = features;
	}

	public boolean hasNext() {
		return features.hasNext();
	}

	public SimpleFeature next() {
		return features.next();
	}
}
