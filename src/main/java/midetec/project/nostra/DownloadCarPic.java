package midetec.project.nostra;

import android.os.AsyncTask;
import android.view.View;

// SKELETON: to be completed
public class DownloadCarPic extends AsyncTask<View, Void, Void>
{
	public DownloadCarPic(MapAct act, MapViewHolder views)
	{
	}

	@Override
	protected Void doInBackground(View... views)
	{
		return null;
	}
}
