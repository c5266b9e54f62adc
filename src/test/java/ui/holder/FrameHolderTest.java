/*
 * Checks under Robolectric that FrameHolder.create builds a frame view with a real id, different
 * for two holders made on the same parent, and with view state saving turned off.
 */
package ui.holder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FrameHolderTest {

    @Test
    public void eachFrameGetsItsOwnIdAndSavesNoState() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        FrameHolder first = FrameHolder.create(parent);
        FrameHolder second = FrameHolder.create(parent);

        assertNotEquals(View.NO_ID, first.getFrameView().getId());
        assertNotEquals(first.getFrameView().getId(), second.getFrameView().getId());
        assertFalse(first.getFrameView().isSaveEnabled());
    }
}
