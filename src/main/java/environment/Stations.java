/*
 * Models sampling stations that tag nearby hexagons with a station number. setStationsFlag runs
 * from tick 1 every 24 ticks, copying the station name onto each Hexagon within distance in the
 * "Geography" projection and setting its station flag. cleaningStation runs from tick 24 every 24
 * ticks and removes the station from its context. Both methods carry lowest priority, so they
 * follow other work at the same tick. The per-age sole fields, lat, lon and total are plain data
 * with accessors and are not used by either scheduled method.
 */
package environment;

import org.apache.commons.collections.functors.InstanceofPredicate;
import org.apache.commons.collections.iterators.FilterIterator;

import repast.simphony.context.Context;
import repast.simphony.engine.schedule.ScheduledMethod;
import repast.simphony.query.space.gis.GeographyWithin;
import repast.simphony.space.gis.Geography;
import repast.simphony.util.ContextUtils;

public class Stations {

	private double lat;
	private double lon;
	private double sole0;
	private double sole1;
	private double sole2;
	private double sole3;
	private double sole4;
	private double sole5Plus;
	private double total;
	/**
	 * Radius for the within query, fixed at 1, since no setter exists for it.
	 */
	private int distance = 1;
	/**
	 * Name of the station
	 */
	private int name;
	
	public int getName() {
		return name;
	}
	
	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getSole0() {
		return sole0;
	}

	public void setSole0(double sole0) {
		this.sole0 = sole0;
	}

	public double getSole1() {
		return sole1;
	}

	public void setSole1(double sole1) {
		this.sole1 = sole1;
	}

	public double getSole2() {
		return sole2;
	}

	public void setSole2(double sole2) {
		this.sole2 = sole2;
	}

	public double getSole3() {
		return sole3;
	}

	public void setSole3(double sole3) {
		this.sole3 = sole3;
	}

	public double getSole4() {
		return sole4;
	}

	public void setSole4(double sole4) {
		this.sole4 = sole4;
	}

	public double getSole5Plus() {
		return sole5Plus;
	}

	public void setSole5Plus(double sole5Plus) {
		this.sole5Plus = sole5Plus;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	/**
	 * The first run, at tick 1, comes before the first cleaningStation call at tick 24.
	 */
	@ScheduledMethod(start = 1, interval = 24, priority = Double.NEGATIVE_INFINITY)
	public void setStationsFlag(){
		Context context = ContextUtils.getContext(this);
		Geography<Stations> geography = (Geography<Stations>)context.getProjection("Geography");
		GeographyWithin<Stations> withinTheStation = new GeographyWithin<Stations>(geography, distance, this);
		if (withinTheStation.query() != null) {
			FilterIterator iterator = new FilterIterator(withinTheStation.query().iterator(), new InstanceofPredicate(Hexagon.class));
			while (iterator.hasNext()) {
				Hexagon hex = (Hexagon) iterator.next();
				// A hexagon within range of several stations keeps the name of whichever station
				// ran last at that tick, because each call overwrites it.
				hex.setNameStation(name);
				hex.setStation(true);
			}
			return;
		}
	}
	
	@ScheduledMethod(start = 24, interval = 24, priority = Double.NEGATIVE_INFINITY)
	public void cleaningStation(){
		Context context = ContextUtils.getContext(this);
		// Removes only this station; the name and flag already written to hexagons are not cleared
		// here.
		context.remove(this);
	}

	public void setName(int name) {
		this.name = name;
	}
}
