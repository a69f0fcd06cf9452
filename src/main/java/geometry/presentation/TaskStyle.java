/*
 * Carries a colour set by setColor and a secondary colour with no setter, which stays 0.
 */
package geometry.presentation;

public class TaskStyle {

    private int color;
    private int secondaryColor;


    public int getColor() {
        return color;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
