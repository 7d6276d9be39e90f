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
	private float pixelPerDp;

	// ****************************************Custom font***********************************************

	protected Typeface tf;
	protected Typeface tfBold;
	protected Typeface tfItalic;

	private float bitmapScale;

	private static DisplayHelper displayUtils;
	static {
		init();
	}

	public static void init() {
		if (displayUtils == null) {
			displayUtils = new DisplayHelper();

			DisplayMetrics metrics = Resources.getSystem()
					.getDisplayMetrics();
			displayUtils.pixelPerDp = metrics.density;
			displayUtils.bitmapScale = (float) AlvirixAdsHelper.getLowerDimensionSize() / 720;
		}
	}

	/**
	 * 
	 * @param dp
	 * @return pixel
	 */
	public static int pixelFromDp(int dp) {
		return (int) (dp * displayUtils.pixelPerDp + 0.5f);
	}

	public static void initTypeface(Class _class, Context context) {

		if (displayUtils.tf == null) {
			displayUtils.tf = fileStreamTypeface(_class,
					"/vn/alvirix/util/offers/data/resources/text.ttf");
		}
		if (displayUtils.tf == null) {
			displayUtils.tf = createTypefaceFromAsset(context.getAssets(),
					"text.ttf");
		}

		if (displayUtils.tfBold == null)
			displayUtils.tfBold = fileStreamTypeface(_class,
					"/vn/alvirix/util/offers/data/resources/text_bold.ttf");
		if (displayUtils.tfBold == null) {
			displayUtils.tfBold = createTypefaceFromAsset(context.getAssets(),
					"text_bold.ttf");
		}

		if (displayUtils.tfItalic == null)
			displayUtils.tfItalic = fileStreamTypeface(_class,
					"/vn/alvirix/util/offers/data/resources/text_italic.ttf");
		if (displayUtils.tfItalic == null) {
			displayUtils.tfItalic = createTypefaceFromAsset(context.getAssets(),
					"text_italic.ttf");
		}
	}

	public static Typeface createTypefaceFromAsset(AssetManager mgr, String path) {
		try {
			Typeface tf = Typeface.createFromAsset(mgr, path);
			return tf;
		} catch (Exception e) {
			return null;
		}

	}

	public static Typeface getTypeface() {
		return displayUtils.tf;
	}

	public static Typeface getItalicTypeface() {
		return displayUtils.tfItalic;
	}

	public static Typeface getBoldTypeface() {
		return displayUtils.tfBold;
	}

	/**
	 * get bitmap scale so voi size mac dinh 720x720
	 * @return
	 */
	public static float getBitmapScale() {
		return displayUtils.bitmapScale;
	}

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

		File output = new File(path + "/" + fileName);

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
				bos = new BufferedOutputStream(new FileOutputStream(output));
			} catch (Exception e) {
				return null;
			}
			int l = 0;
			while ((l = is.read(buffer)) > 0) {
				bos.write(buffer, 0, l);
			}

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
