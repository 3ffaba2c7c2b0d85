/*
 * Shows a picture: the file path in the folderMedia extra is decoded with BitmapFactory into
 * imgPreview.
 */
package midetec.project.nostra;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the picture file named by the folderMedia extra.
 */
public class PreviewImageAct extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.previewimage);

		ImageView imgPreview = (ImageView) findViewById(R.id.imgPreview);
		// decodeFile returns null for a missing or unreadable file, which leaves the view empty.
		imgPreview.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("folderMedia")));
	}
}
