package android.core;

/** A fault found by the name checks of [InputValidator]: its code, the name or argument concerned, and where. */
public final class ListItem {
    public int position;
    public String name;
    public int id;
    public String description;

    public ListItem(int id, String name, String description, int position) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.position = position;
    }

    public final String getName() {
        return this.name;
    }

    public final int getId() {
        return this.id;
    }

    public final int getPosition() {
        return this.position;
    }
}
