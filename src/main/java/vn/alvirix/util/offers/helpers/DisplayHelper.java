/*
 * Keeps one process-wide instance holding screen density, a bitmap scale and three custom
 * typefaces; the static initializer creates it, so the static accessors always find an instance.
 * Density and scale are captured once at class load and read by pixelFromDp and getBitmapScale.
 * The typefaces stay null until initTypeface runs; it looks up each font as a class resource and,
 * failing that, as an app asset. A font from a class resource is first copied to a file on
 * external storage, and the Typeface is built from that file.
 */
package vn.alvirix.util.offers.helpers;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import vn.alvirix.util.ads.AlvirixAdsHelper;

public class DisplayHelper {
	/**
	 * Taken from the system display metrics, e.g. 2.0 when one dp spans two pixels.
	 */
	private float pixelPerDp;

	// ****************************************Custom font***********************************************

	protected Typeface tf;
	protected Typeface tfBold;
	protected Typeface tfItalic;

	private float bitmapScale;

	/**
	 * Created once by the static block; later init calls find it non-null and change nothing.
	 */
	private static DisplayHelper displayHelper;
	static {
		init();
	}

	public static void init() {
		if (displayHelper == null) {
			displayHelper = new DisplayHelper();

			DisplayMetrics metrics = Resources.getSystem()
					.getDisplayMetrics();
			displayHelper.pixelPerDp = metrics.density;
			// Lower screen dimension divided by 720, e.g. 1080 / 720 = 1.5; the cast to float
			// keeps the fraction instead of truncating to 1.
			displayHelper.bitmapScale = (float) AlvirixAdsHelper.getLowerDimensionSize() / 720;
		}
	}

	/**
	 * 
	 * @param dp
	 * @return pixel
	 */
	public static int pixelFromDp(int dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dp * displayHelper.pixelPerDp + 0.5f);
	}

	/**
	 * Each style tries the class resource first, then an asset of the same file name; a style
	 * already loaded is kept, so repeat calls cost nothing, and a style that fails both ways stays
	 * null for its getter.
	 */
	public static void initTypeface(Class _class, Context context) {

		if (displayHelper.tf == null) {
			displayHelper.tf = fileStreamTypeface(_class,
					"/vn/alvirix/util/offers/data/resources/text.ttf");
		}
		if (displayHelper.tf == null) {
			displayHelper.tf = createTypefaceFromAsset(context.getAssets(),
					"text.ttf");
		}

		if (displayHelper.tfBold == null)
			displayHelper.tfBold = fileStreamTypeface(_class,
					"/vn/alvirix/util/offers/data/resources/text_bold.ttf");
		if (displayHelper.tfBold == null) {
			displayHelper.tfBold = createTypefaceFromAsset(context.getAssets(),
					"text_bold.ttf");
		}

		if (displayHelper.tfItalic == null)
			displayHelper.tfItalic = fileStreamTypeface(_class,
					"/vn/alvirix/util/offers/data/resources/text_italic.ttf");
		if (displayHelper.tfItalic == null) {
			displayHelper.tfItalic = createTypefaceFromAsset(context.getAssets(),
					"text_italic.ttf");
		}
	}

	/**
	 * Any failure, such as a missing asset, becomes null so the caller can try the next source.
	 */
	public static Typeface createTypefaceFromAsset(AssetManager mgr, String path) {
		try {
			return Typeface.createFromAsset(mgr, path);
		} catch (Exception e) {
			return null;
		}

	}

	public static Typeface getTypeface() {
		return displayHelper.tf;
	}

	public static Typeface getItalicTypeface() {
		return displayHelper.tfItalic;
	}

	public static Typeface getBoldTypeface() {
		return displayHelper.tfBold;
	}

	/**
	 * get bitmap scale so voi size mac dinh 720x720
	 * @return
	 */
	public static float getBitmapScale() {
		return displayHelper.bitmapScale;
	}

	/**
	 * Returns null when the resource is absent, the temp folder or file can't be created, writing
	 * fails or the copied file doesn't load as a font.
	 */
	public static Typeface fileStreamTypeface(Class clazz, String fileName) {
		InputStream is = clazz.getResourceAsStream(fileName);
		if (is == null)
			return null;

		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/data/alvirix/temp";
		File f = new File(path);
		if (!f.exists()) {
			if (!f.mkdirs()) {
				return null;
			}
		}

		// fileName is the whole resource path with its leading slash, so the copy sits in nested
		// subfolders that mirror that path.
		File output = new File(path + "/" + fileName);

		// An existing copy is reused without comparing it to the resource; if loading it throws,
		// the exception is logged and control falls through to the copy below, which rewrites the
		// file.
		if (output.exists()) {
			try {
				try {
					return Typeface.createFromFile(output);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				output.delete();
			}
		} else {

			try {
				// Needed because the resource path adds subfolders below the temp folder created
				// above.
				output.getParentFile().mkdirs();
				output.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

		}

		// copy the bundled font to the temp file and load it from there
		try {
			byte[] buffer = new byte[8192];

			BufferedOutputStream bos;
			try {
				// FileOutputStream truncates the file, so a stale or broken copy is replaced in
				// full.
				bos = new BufferedOutputStream(new FileOutputStream(output));
			} catch (Exception e) {
				return null;
			}
			int l = 0;
			while ((l = is.read(buffer)) > 0) {
				bos.write(buffer, 0, l);
			}

			// Closing flushes the buffer, so the whole font is on disk before createFromFile reads
			// it.
			bos.close();

			try {
				return Typeface.createFromFile(output);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		} catch (Exception e) {
			return null;
		}
	}
}
