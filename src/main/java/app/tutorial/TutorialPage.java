/*
 * Holds one tutorial page's title and image resource id.
 */
package app.tutorial;

public class TutorialPage {
    private int imageRes;
    private String title;

    public String getTitle() {
        return title;
    }

    public int getImageRes() {
        return imageRes;
    }
}
