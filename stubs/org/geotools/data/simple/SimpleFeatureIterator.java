/* Stand-in for GeoTools, which no registry here serves: only the members that the model calls. */
package org.geotools.data.simple;

import java.util.Collections;
import java.util.Iterator;

import org.opengis.feature.simple.SimpleFeature;

/**
 * A class in this stub, but an interface in GeoTools.
 */
public class SimpleFeatureIterator {

	private Iterator<SimpleFeature> features;

	SimpleFeatureIterator(Iterator<SimpleFeature> features) {
		this.features = features;
	}

	public boolean hasNext() {
		return features.hasNext();
	}

	public SimpleFeature next() {
		return features.next();
	}

	/** Closes the iterator: it gives no more features. */
	public void close() {
		features = Collections.emptyIterator();
	}
}
