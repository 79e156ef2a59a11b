package layout.tools;

/**
 * Single-method interface, so it can be implemented with a lambda.
 */
public interface ProgressBarHandler {

    /**
     * Implemented by classes that need to be told to hide their progress bar.
     */
    void hideProgressBar();
}
