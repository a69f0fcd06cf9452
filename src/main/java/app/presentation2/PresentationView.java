/*
 * Declares a presenter's title getter and setters for task type and scroll view.
 */
package app.presentation2;

import android.widget.ScrollView;

public interface PresentationView {
    String getTitle();
    void setTaskType(int taskType);
    void setScrollView(ScrollView scrollView);
}
