// Stand-in for a shrunken library's buffer settings (named here as the app's shrunken code names
// it): the size threshold above which a source is used, and the buffer capacity.
package settings;

public class Settings {
    public final Setting threshold;
    public final Setting capacity;

    public Settings(int threshold, int capacity) {
        this.threshold = new Setting(threshold);
        this.capacity = new Setting(capacity);
    }

    public static final class Setting {
        public final int value;

        public Setting(int value) {
            this.value = value;
        }
    }
}
