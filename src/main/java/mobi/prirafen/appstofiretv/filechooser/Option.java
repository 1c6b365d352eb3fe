package mobi.prirafen.appstofiretv.filechooser;

/**
 * One row of the file chooser: icon, name, a data text (folder, up or size) and the full path.
 * Ordered by name, ignoring case.
 */
public class Option implements Comparable<Option> {
    private final int icon;
    private final String name;
    private final String data;
    private final String path;

    public Option(int icon, String name, String data, String path) {
        this.icon = icon;
        this.name = name;
        this.data = data;
        this.path = path;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int compareTo(Option o) {
        return name.compareToIgnoreCase(o.getName());
    }
}
