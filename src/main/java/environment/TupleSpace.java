/*
 * Thin pass-through that writes emigrated cohort population into a hexagon and reads the hexagon's
 * population array back.
 */
package environment;

public class TupleSpace {
	int id;

	public void postValue(Hexagon hexagon, int year, double population, int ageClass){
		hexagon.setPopulationEmigratedInCohort(year, population, ageClass);
	}

	public double[] getPopulation(Hexagon hexagon){
		return hexagon.getPopulation();
	}
}
