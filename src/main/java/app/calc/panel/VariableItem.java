/*
 * Holds a slot's id and fixed position together with a visibility flag that can change.
 */
package app.calc.panel;

public class VariableItem implements SelectableItem {
    Integer id;
    /**
     * Stays false until setVisible is called; position is boxed on each getPosition call.
     */
    boolean visible;
    int position;

    public VariableItem(Integer id, int position) {
        this.id = id;
        this.position = position;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public Integer getPosition() {
        return position;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
