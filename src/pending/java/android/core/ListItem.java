package android.core;

public final class ListItem {
    public int description;
    public String id;
    public int name;
    public String position;

    public ListItem(int name, String id, String position, int description) {
        this.name = name;
        this.id = id;
        this.position = position;
        this.description = description;
    }

    public final int getName() {
        return this.name;
    }

    public final String getId() {
        return this.id;
    }

    public final String getPosition() {
        return this.position;
    }
}
