/* Stand-in for Repast Simphony, which no registry here serves: only the members that the model calls. */
package repast.simphony.util.collections;

public interface IndexedIterable<T> extends Iterable<T> {

	T get(int index);

	int size();
}
