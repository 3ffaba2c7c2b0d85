/*
 * Plays a video: the file path in the folderMedia extra is set on videoView, and playback starts
 * as soon as the screen is created.
 */
package midetec.project.nostra;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the video file named by the folderMedia extra.
 */
public class PreviewVideoAct extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.previewvideo);

		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setVideoPath(getIntent().getStringExtra("folderMedia"));
		videoView.start();
	}
}
