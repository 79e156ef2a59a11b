/*
 * Declares a single callback that passes an implementer a read value as a string.
 */
package layout.tools;

public interface BTScaleHandler {

    public abstract void handleBTScaleRead(String content);
}
