/*
 * Shows the terms layout and offers two View handlers: one starts LoginAct on top of this screen,
 * the other finishes it.
 */
package midetec.project.nostra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class WelcomeAct extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acceptterm);
	}

	/**
	 * Accepting opens the login screen.
	 */
	public void acceptClick(View v)
	{
		startActivity(new Intent(this, LoginAct.class));
	}

	public void dontAcceptClick(View v)
	{
		finish();
	}
}
