/* Stand-in for GeoTools, which no registry here serves: only the members that the model calls. */
package org.geotools.data.shapefile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geotools.data.simple.SimpleFeatureSource;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;

/**
 * Reads a shapefile: the geometry of each record from the .shp file (polygons as MultiPolygon, points as Point) and
 * its attributes from the .dbf file beside it. dBase numbers with decimals are Double; without, Integer up to 9
 * digits wide and Long above.
 */
public class ShapefileDataStore {

	private static final GeometryFactory factory = new GeometryFactory();

	private final File shp;

	public ShapefileDataStore(URL url) throws MalformedURLException {
		if (!"file".equals(url.getProtocol()))
			throw new MalformedURLException("Not a shapefile on disk: " + url);
		File file;
		try {
			file = new File(url.toURI());
		} catch (URISyntaxException | IllegalArgumentException e) {
			// a URL made by File.toURL() keeps its spaces unescaped
			file = new File(url.getPath());
		}
		shp = file;
	}

	public SimpleFeatureType getSchema() throws IOException {
		// This stub gives an empty type, unlike GeoTools, which gives the attribute types of the
		// file.
		return new SimpleFeatureType();
	}

	public SimpleFeatureSource getFeatureSource() throws IOException {
		ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(shp.toPath()));
		String path = shp.getPath();
		List<SimpleFeature> features = new ArrayList<SimpleFeature>();
		try (InputStream dbf = new FileInputStream(path.substring(0, path.length() - 4) + ".dbf");
				DBFReader reader = new DBFReader(dbf)) {
			// the file header is 100 bytes; each record has an 8 bytes header, big-endian, then its content
			for (int position = 100; position < buffer.limit();) {
				int length = buffer.order(ByteOrder.BIG_ENDIAN).getInt(position + 4) * 2;
				features.add(new SimpleFeature(readGeometry(buffer.order(ByteOrder.LITTLE_ENDIAN), position + 8),
						readAttributes(reader)));
				position += 8 + length;
			}
		}
		return new SimpleFeatureSource(features);
	}

	/** Releases the store. It holds no file open: each read opens and closes the files that it reads. */
	public void dispose() {
	}

	/** The geometry of the record whose content starts at the position: a point (type 1) or polygon (type 5). */
	private static Geometry readGeometry(ByteBuffer buffer, int position) {
		int type = buffer.getInt(position);
		if (type == 1)
			return factory.createPoint(new Coordinate(buffer.getDouble(position + 4), buffer.getDouble(position + 12)));
		if (type != 5)
			return null;
		int numParts = buffer.getInt(position + 36);
		int numPoints = buffer.getInt(position + 40);
		int points = position + 44 + 4 * numParts;
		// clockwise rings are shells, the counterclockwise ones holes of the shell before them
		List<LinearRing> shells = new ArrayList<LinearRing>();
		List<List<LinearRing>> holes = new ArrayList<List<LinearRing>>();
		for (int part = 0; part < numParts; part++) {
			int start = buffer.getInt(position + 44 + 4 * part);
			int end = part + 1 < numParts ? buffer.getInt(position + 48 + 4 * part) : numPoints;
			Coordinate[] coordinates = new Coordinate[end - start];
			for (int i = start; i < end; i++)
				coordinates[i - start] = new Coordinate(buffer.getDouble(points + 16 * i),
						buffer.getDouble(points + 16 * i + 8));
			LinearRing ring = factory.createLinearRing(coordinates);
			if (CGAlgorithms.isCCW(coordinates) && !shells.isEmpty())
				holes.get(holes.size() - 1).add(ring);
			else {
				shells.add(ring);
				holes.add(new ArrayList<LinearRing>());
			}
		}
		Polygon[] polygons = new Polygon[shells.size()];
		for (int i = 0; i < polygons.length; i++)
			polygons[i] = factory.createPolygon(shells.get(i), holes.get(i).toArray(new LinearRing[0]));
		return factory.createMultiPolygon(polygons);
	}

	private static Map<String, Object> readAttributes(DBFReader reader) {
		Object[] record = reader.nextRecord();
		Map<String, Object> attributes = new HashMap<String, Object>();
		for (int i = 0; i < reader.getFieldCount(); i++) {
			DBFField field = reader.getField(i);
			Object value = record[i];
			if (value instanceof Number) {
				Number number = (Number) value;
				if (field.getDecimalCount() > 0)
					value = number.doubleValue();
				else if (field.getLength() <= 9)
					value = number.intValue();
				else
					value = number.longValue();
			}
			attributes.put(field.getName(), value);
		}
		return attributes;
	}
}
