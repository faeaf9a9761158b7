/*
 * Declares size and count queries and a process step that can throw.
 */
package unnamed;

public interface Metric {

    int size();

    int count();

    void process(ProcessException error) throws ProcessException;
}
