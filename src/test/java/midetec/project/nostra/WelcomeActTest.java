/*
 * Checks WelcomeAct's two buttons under Robolectric. Accepting must start LoginAct, and declining
 * must finish the activity, both on the same instance.
 */
package midetec.project.nostra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActTest {

	@Test
	public void acceptOpensLoginAndDeclineCloses() {
		WelcomeAct act = Robolectric.buildActivity(WelcomeAct.class).setup().get();
		// The click handlers are called directly with a null view, so they must not use their
		// argument.
		act.acceptClick(null);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());

		act.dontAcceptClick(null);
		assertTrue(act.isFinishing());
	}
}
