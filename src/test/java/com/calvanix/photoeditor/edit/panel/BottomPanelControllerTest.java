/*
 * Checks EditLayoutHelper's open and close sequence on plain views with no activity. open slides
 * in a panel of the given height, hides the top and bottom views and sets the edit view's bottom
 * margin; showPanel undoes all three. A BottomSlideListener records every slide offset and an
 * EditCallback records every step by name, and the main looper is advanced one second after each
 * call so the slides finish. The expected list fixes the order: openStart, openShow, slideEnd and
 * openEnd when opening, then closeStart, slideEnd, closeHide and closeEnd when closing.
 */
package com.calvanix.photoeditor.edit.panel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.calvanix.photoeditor.edit.layout.EditLayoutHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The panel controller's order of steps, the slide it reports and the edit area it shrinks. */
@RunWith(RobolectricTestRunner.class)
public class BottomPanelControllerTest {

    @Test
    public void openAndCloseRunTheStepsInOrderAndGiveTheEditAreaBack() {
        View top = new View(RuntimeEnvironment.getApplication());
        View bottom = new View(RuntimeEnvironment.getApplication());
        View edit = new View(RuntimeEnvironment.getApplication());
        // The assertions cast these params to FrameLayout.LayoutParams to read bottomMargin, which
        // starts at 0.
        edit.setLayoutParams(new FrameLayout.LayoutParams(100, 100));
        EditLayoutHelper controller = new EditLayoutHelper();
        controller.bindViews(top, null, bottom, edit);
        List<String> steps = new ArrayList<>();
        List<Float> slides = new ArrayList<>();
        controller.addSlideListener(new BottomSlideListener() {
            @Override
            public void onSlide(float offset) {
                slides.add(offset);
            }

            @Override
            public void onSlideEnd() {
                steps.add("slideEnd");
            }
        });
        EditCallback callback = new EditCallback() {
            @Override public void onOpenStart() { steps.add("openStart"); }
            @Override public void onOpenShow() { steps.add("openShow"); }
            @Override public void onOpenEnd() { steps.add("openEnd"); }
            @Override public void onCloseStart() { steps.add("closeStart"); }
            @Override public void onCloseHide() { steps.add("closeHide"); }
            @Override public void onCloseEnd() { steps.add("closeEnd"); }
        };

        controller.open(240, callback);
        // The expected list holds a single "openStart", so this second call must add no steps.
        controller.open(240, callback); // ignored while the slide runs
        // Advances the main looper's clock by one second, enough for the slide and its callbacks
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, top.getVisibility());
        assertEquals(View.INVISIBLE, bottom.getVisibility());
        // The margin equals the height passed to open, 240, so the edit area ends above the panel.
        assertEquals(240, ((FrameLayout.LayoutParams) edit.getLayoutParams()).bottomMargin);
        // The last recorded offset is 1 once fully open, and 0 once closed again.
        assertEquals(1f, slides.get(slides.size() - 1), 0f);

        controller.showPanel(bottom, callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, slides.get(slides.size() - 1), 0f);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(0, ((FrameLayout.LayoutParams) edit.getLayoutParams()).bottomMargin);
        assertEquals(List.of("openStart", "openShow", "slideEnd", "openEnd",
                "closeStart", "slideEnd", "closeHide", "closeEnd"), steps);
    }
}
