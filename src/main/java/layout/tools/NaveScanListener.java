package layout.tools;

/**
 * Interface class.
 */
public interface NaveScanListener {
    /**
     * Reloads Area spinner and Nave spinner
     */
    void reloadAreaAndNave();

    /**
     * Recalculates the total counter
     */
    void reloadTotalCounter();
}
