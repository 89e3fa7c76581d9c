/* Stand-in for Repast Simphony, which no registry here serves: only the members that the model calls. */
package repast.simphony.space.gis;

/** The settings of a new geography: the stand-in's geography takes none. */
public class GeographyParameters {
}
