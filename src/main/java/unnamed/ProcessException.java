/*
 * A checked exception that carries only a message.
 */
package unnamed;

/** An error that a Metric receives and may pass on. */
public class ProcessException extends Exception {
    public ProcessException(String message) {
        super(message);
    }
}
