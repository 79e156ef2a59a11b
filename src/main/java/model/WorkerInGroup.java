/*
 * Adds to Worker a flag for whether the worker is locked to a group. The constructor sets the code
 * and names through Worker's setters and leaves the id at 0.
 */
package model;

@SuppressWarnings("unused")
public class WorkerInGroup extends Worker {

    private boolean lockedToAGroup;

    public WorkerInGroup(String code, String workerName, String workerLastName, Boolean isLocked) {
        super.setCode(code);
        super.setFirstName(workerName);
        super.setLastName(workerLastName);
        lockedToAGroup = isLocked;
    }

    public boolean isLockedToAGroup() {
        return lockedToAGroup;
    }

    public void setLockedToAGroup(boolean lockedToAGroup) {
        this.lockedToAGroup = lockedToAGroup;
    }
}
