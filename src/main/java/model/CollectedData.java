/*
 * Carries a single frozen flag for a record. The flag starts false, and freezeRecord,
 * unFreezeRecord and setRecordFrozen all write that one flag.
 */
package model;

public class CollectedData {

    protected boolean recordFrozen = false;

    public CollectedData() {
    }

    public void freezeRecord() {
        recordFrozen = true;
    }

    public void unFreezeRecord() {
        recordFrozen = false;
    }

    public boolean isRecordFrozen() {
        return recordFrozen;
    }

    public void setRecordFrozen(boolean recordFrozen) {
        this.recordFrozen = recordFrozen;
    }

}
