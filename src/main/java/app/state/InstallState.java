/*
 * Maps install states to fixed ids, NONE -1, APPLIED 1, REMOVED 0, which differ from ordinals.
 */
package app.state;

public enum InstallState {
    NONE(-1),
    APPLIED(1),
    REMOVED(0);

    private final int stateId;

    InstallState(int stateId) {
        this.stateId = stateId;
    }

    public final int getStateId() {
        return stateId;
    }
}
