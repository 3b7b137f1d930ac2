package dialogs;

/** Where an installed app stands on the device; stored as toInt() in the app's record. */
public enum AppState {
    INSTALLED(1),
    UPDATED(2),
    USED(3);

    private final int value;

    AppState(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }
}
