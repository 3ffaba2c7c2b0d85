package midetec.project.nostra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The album: opens the pictures grid or the videos grid.
 */
public class GalleryAct extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		setTitle(R.string.media_album);
	}

	public void picturesClick(View v)
	{
		startActivityForResult(new Intent(this, GridCameraAct.class), 1);
	}

	public void videosClick(View v)
	{
		startActivityForResult(new Intent(this, GridVideoAct.class), 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A menu choice made further down goes back up; -1 (back) stays in the album.
		if (resultCode == 5 && data.getIntExtra("CarListMenuSelect", -1) != -1)
		{
			setResult(5, data);
			finish();
		}
	}
}
