package midetec.project.nostra;

import android.app.Activity;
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
	 * Accepting has no effect here; the terms screen stays open.
	 */
	public void acceptClick(View v)
	{
	}

	/**
	 * Declining only closes this screen.
	 */
	public void dontAcceptClick(View v)
	{
		finish();
	}
}
