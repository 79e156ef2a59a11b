/*
 * Holds the user's option switches as booleans plus a selected Bluetooth device address, with
 * plain getters and setters that do no validation. Neither constructor sets the address, so it
 * stays null until setSelectedBTDeviceAddress is called.
 */
package layout.tools;

// --- simple class store true/false for given options

public class PreferencesData {
    private boolean datalogicApi;
    private boolean scanBoxesWithoutWorker;
    private boolean V1HApi;
    private boolean V1HBeep;
    private boolean V1HVibrate;
    private boolean V1HContinous;
    private boolean weightEnabled;
    private boolean acceptWeightByScanningBox;
    private boolean boxScanRestriction;

    private String selectedBTDeviceAddress;

    /**
     * Argument order differs from field order: boxScanRestriction comes before
     * acceptWeightByScanningBox, so callers must pass them in that order or the two flags swap.
     */
    public PreferencesData(boolean datalogicApi, boolean scanBoxesWithoutWorker, boolean V1HApi,
                           boolean V1HBeep, boolean V1HVibrate, boolean v1HContinous, boolean weightEnabled, boolean boxScanRestriction, boolean acceptWeightByScanningBox) {
        this.datalogicApi = datalogicApi;
        this.scanBoxesWithoutWorker = scanBoxesWithoutWorker;
        this.V1HApi = V1HApi;
        this.V1HBeep = V1HBeep;
        this.V1HVibrate = V1HVibrate;
        this.V1HContinous = v1HContinous;
        this.weightEnabled = weightEnabled;
        this.boxScanRestriction = boxScanRestriction;
        this.acceptWeightByScanningBox = acceptWeightByScanningBox;
    }

    /**
     * Defaults have every flag false except scanBoxesWithoutWorker, which starts true.
     */
    public PreferencesData() {
        this.datalogicApi = false;
        this.scanBoxesWithoutWorker = true;
        this.V1HApi = false;
        V1HBeep = false;
        V1HVibrate = false;
        V1HContinous = false;
        weightEnabled = false;

        this.boxScanRestriction = false;
        this.acceptWeightByScanningBox = false;
    }

    public boolean isDatalogicApi() {
        return datalogicApi;
    }

    public void setDatalogicApi(boolean datalogicApi) {
        this.datalogicApi = datalogicApi;
    }

    public boolean isScanBoxesWithoutWorker() {
        return scanBoxesWithoutWorker;
    }

    public void setScanBoxesWithoutWorker(boolean scanBoxesWithoutWorker) {
        this.scanBoxesWithoutWorker = scanBoxesWithoutWorker;
    }

    public boolean isV1HApi() {
        return V1HApi;
    }

    public void setV1HApi(boolean v1HApi) {
        V1HApi = v1HApi;
    }

    public boolean isV1HBeep() {
        return V1HBeep;
    }

    public void setV1HBeep(boolean v1HBeep) {
        V1HBeep = v1HBeep;
    }

    public boolean isV1HVibrate() {
        return V1HVibrate;
    }

    public void setV1HVibrate(boolean v1HVibrate) {
        V1HVibrate = v1HVibrate;
    }

    public boolean isV1HContinous() {
        return V1HContinous;
    }

    public void setV1HContinous(boolean v1HContinous) {
        V1HContinous = v1HContinous;
    }

    public boolean isWeightEnabled() {
        return weightEnabled;
    }

    public void setWeightEnabled(boolean weightEnabled) {
        this.weightEnabled = weightEnabled;
    }

    public String getSelectedBTDeviceAddress() {
        return selectedBTDeviceAddress;
    }

    /**
     * Any string, including null, is stored as given; the address format is not checked.
     */
    public void setSelectedBTDeviceAddress(String selectedBTDeviceAddress) {
        this.selectedBTDeviceAddress = selectedBTDeviceAddress;
    }

    public boolean isBoxScanRestriction() {
        return boxScanRestriction;
    }

    public void setBoxScanRestriction(boolean boxScanRestriction) {
        this.boxScanRestriction = boxScanRestriction;
    }

    public boolean isAcceptWeightByScanningBox() {
        return acceptWeightByScanningBox;
    }

    public void setAcceptWeightByScanningBox(boolean acceptWeightByScanningBox) {
        this.acceptWeightByScanningBox = acceptWeightByScanningBox;
    }
}
