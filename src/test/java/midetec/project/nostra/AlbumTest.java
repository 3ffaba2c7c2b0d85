/*
 * Drives the album screens end to end under Robolectric and checks the album name store on its
 * own. The first test seeds the image and video folders with files. It then walks from the media
 * menu through the gallery into the pictures grid and the videos grid, checking check marks,
 * previews, camera results and the result codes handed back up to the gallery. marks reads every
 * grid cell once, both to report the marks and to collect the cell views the test later clicks by
 * file name. The second test writes names into DBApiAlbum and reopens it for reading.
 */
package midetec.project.nostra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.mobile.androidtracking2.MediaTest;
import com.mobile.androidtracking2.MenuMedia;
import com.mobile.androidtracking2.Utility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	/**
	 * Creates the parent folders first so ImageIO has somewhere to write; the picture is an
	 * all-black RGB image of w by h pixels.
	 */
	private static void jpg(File f, int w, int h) throws Exception {
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
	}

	/** Each cell's file name and whether it carries the check mark; the cell views by name. */
	private static String marks(GridView grid, TreeMap<String, View> cells) {
		// A TreeMap keeps keys sorted, so the returned string does not depend on the adapter's
		// order, e.g. {A1.jpg=true, B2.jpg=false}.
		TreeMap<String, Boolean> marks = new TreeMap<String, Boolean>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Passing null as the convert view asks the adapter for a newly built cell at each
			// position rather than a reused one.
			View cell = grid.getAdapter().getView(i, null, grid);
			String key = (String) cell.findViewById(R.id.mainImage).getTag(R.id.camAdapterKey);
			marks.put(key, cell.findViewById(R.id.checklImage).getVisibility() == View.VISIBLE);
			// The same cells map is filled on every call, so entries from an earlier grid stay
			// unless a later grid has a file of the same name.
			cells.put(key, cell.findViewById(R.id.mainImage));
		}
		return marks.toString();
	}

	@Test
	public void gridsListMarkAndPreviewCameraAddsAndUploadAsksForASelection() throws Exception {
		TestApp.login("demo", "demo123");
		Context app = RuntimeEnvironment.getApplication();
		// External storage must read as mounted, and the MediaStore authority must resolve to
		// MediaTest.Store, before any media screen opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaTest.Store.class, MediaStore.AUTHORITY);
		AppConfig._dbAlubum = null;
		// Both folders are emptied so each grid holds only the files this test creates.
		for (String dir : new String[] { AppConfig._fullPathImage, AppConfig._fullPathVideo }) {
			new File(dir).mkdirs();
			for (File f : new File(dir).listFiles())
				f.delete();
		}
		jpg(new File(AppConfig._fullPathImage, "A1.jpg"), 300, 200);
		jpg(new File(AppConfig._fullPathImage, "B2.jpg"), 300, 200);
		// The video is an empty file; the checks below use only its name and its path.
		new File(AppConfig._fullPathVideo, "V1.mp4").createNewFile();
		// Only A1 and V1 get a text file, and the mark checks below expect exactly those two to
		// carry the check mark.
		new Utility(app, "").createTextFile4ImageVideo(AppConfig._fullPathImage, "A1", "$ML");
		new Utility(app, "").createTextFile4ImageVideo(AppConfig._fullPathVideo, "V1", "$ML");

		MenuMedia menu = TestApp.open(MenuMedia.class, new Intent(app, MenuMedia.class));
		// Each screen is opened from the intent its parent started, so extras pass along as in the
		// app; in is kept as the request the gallery later receives results for.
		menu.onPressAlbum(null);
		GalleryAct gallery = TestApp.open(GalleryAct.class, shadowOf(menu).getNextStartedActivity());
		gallery.picturesClick(null);
		Intent in = shadowOf(gallery).getNextStartedActivity();
		GridCameraAct pics = TestApp.open(GridCameraAct.class, in);
		GridView grid = (GridView) pics.findViewById(R.id.gridview);
		TreeMap<String, View> cells = new TreeMap<String, View>();
		assertEquals("{A1.jpg=true, B2.jpg=false}", marks(grid, cells));
		// Earlier dialogs are cleared so getLatestAlertDialog can only return the one that upload
		// shows.
		ShadowAlertDialog.reset();
		// Upload with nothing selected must show the select message and leave the grid open.
		pics.uploadClick(null);
		assertEquals(pics.getString(R.string.pelase_select_pic), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(pics.isFinishing());

		// A cell is found by its file name, not by its position in the grid.
		cells.get("A1.jpg").performClick();
		Intent preview = shadowOf(pics).getNextStartedActivity();
		assertEquals(AppConfig._fullPathImage + "A1.jpg", preview.getStringExtra("folderMedia"));
		PreviewImageAct image = TestApp.open(PreviewImageAct.class, preview);
		assertNotNull(((ImageView) image.findViewById(R.id.imgPreview)).getDrawable());

		pics.cameraClick(null);
		Intent camera = shadowOf(pics).getNextStartedActivity();
		// The test writes the picture at the path the camera intent names in EXTRA_OUTPUT, then
		// delivers RESULT_OK; the grid then goes from 2 cells to 3.
		jpg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1280, 960);
		shadowOf(pics).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(3, grid.getAdapter().getCount());

		gallery.videosClick(null);
		// The videos grid is built through a controller rather than TestApp.open so the test can
		// pause and resume it around the camera result.
		ActivityController<GridVideoAct> vc = Robolectric.buildActivity(GridVideoAct.class, shadowOf(gallery).getNextStartedActivity()).setup();
		GridVideoAct videos = vc.get();
		ShadowAlertDialog.reset();
		videos.uploadClick(null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(videos.getString(R.string.pelase_select_pic), shadowOf(dialog).getMessage().toString());
		assertFalse(videos.isFinishing());
		assertEquals("{V1.mp4=true}", marks((GridView) videos.findViewById(R.id.gridview), cells));
		cells.get("V1.mp4").performClick();
		preview = shadowOf(videos).getNextStartedActivity();
		PreviewVideoAct video = TestApp.open(PreviewVideoAct.class, preview);
		assertEquals(AppConfig._fullPathVideo + "V1.mp4", shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoPath());
		// a photo taken from the videos grid is still there when the grid resumes
		videos.cameraClick(null);
		camera = shadowOf(videos).getNextStartedActivity();
		jpg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 1280, 960);
		// The result arrives while the grid is paused, so the count of 2 after resume is V1 plus
		// the new photo.
		vc.pause();
		shadowOf(videos).receiveResult(camera, Activity.RESULT_OK, null);
		vc.resume();
		assertEquals(2, ((GridView) videos.findViewById(R.id.gridview)).getAdapter().getCount());
		// the first of the videos grid's buttons is Back, as in the pictures grid
		View back = ((ViewGroup) ((ViewGroup) videos.findViewById(R.id.gridview).getParent()).getChildAt(1)).getChildAt(0);
		assertEquals(videos.getString(R.string.back), ((Button) back).getText().toString());
		back.performClick();
		// Back ends the videos grid with result code 5.
		assertEquals(5, shadowOf(videos).getResultCode());

		// The gallery receives code 5 on the pictures request: CarListMenuSelect -1 keeps it open,
		// while 2 is passed on in the gallery's own result intent.
		shadowOf(gallery).receiveResult(in, 5, new Intent().putExtra("CarListMenuSelect", -1));
		assertFalse(gallery.isFinishing());
		shadowOf(gallery).receiveResult(in, 5, new Intent().putExtra("CarListMenuSelect", 2));
		assertEquals(2, shadowOf(gallery).getResultIntent().getIntExtra("CarListMenuSelect", 0));
	}

	@Test
	public void albumLookupsMatchWholeNames() {
		Context app = RuntimeEnvironment.getApplication();
		// Names are written through a writable handle, and after close they are read through a
		// fresh read handle, so the checks see stored rows.
		DBApiAlbum album = new DBApiAlbum(app).openWrite();
		assertFalse(album.checkExist("ML35_250124_093015"));
		album.insertName("ML35_250124_093015");
		// Inserting the same name twice must not throw.
		album.insertName("ML35_250124_093015");
		// A name holding a single quote must be stored and matched exactly as given.
		album.insertName("it's");
		album.close();
		album = new DBApiAlbum(app).openRead();
		assertTrue(album.checkExist("ML35_250124_093015"));
		assertTrue(album.checkExist("it's"));
		// Neither a prefix of a stored name nor a lone % may count as found, so checkExist must
		// compare whole names.
		assertFalse(album.checkExist("ML35_250124"));
		assertFalse(album.checkExist("%"));
	}
}
