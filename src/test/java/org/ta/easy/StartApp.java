/*
 * Builds BaseMapActivity through its whole start-up with Robolectric and prints four lines: its
 * title with the map type read from the TaxiService singleton's settings, the title view's text,
 * the confirm button's text and enabled state, and the GPS button's text and shown state.
 */
package org.ta.easy;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.ta.easy.instances.TaxiService;

/**
 * Not a test: starts the app in its host. Robolectric builds the Application and the content
 * provider from the manifest and launches the launcher activity; this prints what the map screen
 * shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // setup() runs create, start, post-create, resume and visible in order, so the layout is
        // inflated and the activity's start-up code has run before any view is looked up.
        final BaseMapActivity screen = Robolectric.buildActivity(BaseMapActivity.class).setup().get();
        final Button confirm = screen.findViewById(R.id.confirm);
        final Button gps = screen.findViewById(R.id.gps);
        System.out.println("Screen: " + screen.getTitle() + ", map " + TaxiService.getInstance().getSettings().getMapType());
        System.out.println("Title: " + ((TextView) screen.findViewById(R.id.title)).getText());
        System.out.println("Confirm button: " + confirm.getText() + (confirm.isEnabled() ? ", enabled" : ", disabled"));
        // isShown is true only if the button and all its ancestors are visible and it sits in a
        // window, which the visible() step of setup provides.
        System.out.println("GPS button: " + gps.getText() + (gps.isShown() ? ", shown" : ", hidden"));
    }
}
