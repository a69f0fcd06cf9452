/*
 * Builds a KeyboardView for a right-triangle model inside a bare activity, taps keys of its
 * RecyclerView by position and records what reaches the solution listener. It then taps the first
 * key and checks four things: the key list folds away, the panel's first child is visible, the
 * size 3 is stored under keyboardSize in the NaNSolversFiles preferences, and nothing more was
 * typed.
 */
package app.solution;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.triangle.FigureFactory;
import app.triangle.ShapeType;

/**
 * The activity screens' keypad: KeyboardView over its KeyboardPanel, as TaskPresentation builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardViewTest {

    @Test
    public void keysTypeIntoTheStepAndHideFoldsTheKeypad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyboardView keypad = new KeyboardView(activity, FigureFactory.createModel(ShapeType.RightTriangle), true, false);
        final List<String> typed = new ArrayList<>();
        keypad.setSolutionListener(new SolutionInputListener() {
            @Override
            public void onInput(String text) {
                typed.add(text);
            }
        });
        activity.setContentView(keypad);
        // Idling the main looper lets the RecyclerView lay out its key views; before that,
        // getChildAt finds no keys to click.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup panel = (ViewGroup) keypad.getChildAt(0);
        RecyclerView keys = (RecyclerView) panel.getChildAt(1);

        // 7, then backspace, then the square root: the layout's positions 9, 34 and 21.
        keys.getChildAt(9).performClick();
        keys.getChildAt(34).performClick();
        keys.getChildAt(21).performClick();
        assertEquals(List.of("7", "delete", "sqrt"), typed);

        keys.getChildAt(0).performClick();
        assertEquals(View.GONE, keys.getVisibility());
        assertEquals(View.VISIBLE, panel.getChildAt(0).getVisibility());
        int size = activity.getSharedPreferences("NaNSolversFiles", Context.MODE_PRIVATE).getInt("keyboardSize", -1);
        assertEquals(3, size);
        // Still three inputs: the hiding key sends nothing to the listener.
        assertEquals(3, typed.size());
    }
}
