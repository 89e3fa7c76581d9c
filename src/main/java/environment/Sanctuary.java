/*
 * Marks hexagons as sanctuaries by matching them against every Sanctuary agent in the context. It
 * runs at tick 0 with lowest priority, after the top-priority setup methods at that tick. A
 * hexagon is flagged when its ID equals a sanctuary's ID, or when its centroid latitude and
 * longitude both exactly equal the sanctuary's. Each match is printed to standard output.
 */
package environment;

import repast.simphony.context.Context;
import repast.simphony.engine.schedule.ScheduledMethod;
import repast.simphony.space.gis.Geography;
import repast.simphony.util.ContextUtils;
import repast.simphony.util.collections.IndexedIterable;

public class Sanctuary{
	private int ID;
	private double latitude;
	private double longitude;
	
	
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	@ScheduledMethod(start = 0.0, interval = 0.0, priority = Double.NEGATIVE_INFINITY)
	public void becomeASanctuary(){
		
		Context context = ContextUtils.getContext(this);
		Geography<Sanctuary> geography = (Geography<Sanctuary>)context.getProjection("Geography");
		IndexedIterable<Hexagon> iterHexagons = context.getObjects(Hexagon.class); 
		geography.getGeometry(this);
		
		// Every Sanctuary instance runs this loop over all sanctuaries, so with n sanctuaries each
		// match is flagged and printed n times.
		IndexedIterable<Sanctuary> iterSanc = context.getObjects(Sanctuary.class);
		
		if(iterSanc != null){
			for(Sanctuary san : iterSanc){
				int sanID = san.getID();
				double sanLatitude = san.getLatitude();
				double sanLongitude = san.getLongitude();
				
				for(Hexagon hexagon : iterHexagons){
					
					// Coordinates are compared with exact double equality, so a centroid that
					// differs in the last decimal does not match; the ID test alone can still
					// match.
					if(hexagon.getID() == sanID ||
						(sanLatitude == hexagon.getCentroidLatitude() && sanLongitude == hexagon.getCentroidLongitude())){
						System.out.println("sanctuario:" + hexagon.getID());
						
						hexagon.setSanctuary(true);
					}
				}
			}
		}
		return ;
	}
	
}
