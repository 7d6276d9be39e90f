/*
 * Wraps the PackageManager taken at construction to check installed packages and APK archives. It
 * filters out products whose package is already installed and picks products that have a banner of
 * a given size. It treats a downloaded APK as valid when it exists, parses as a package archive
 * and, in the dated variant, was modified recently enough. The openInstallApkDialog variants
 * launch the system installer only for a valid file.
 */
package vn.alvirix.util.offers.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import vn.alvirix.util.ads.utils.offline.Product;

public class PackageHelper {

	/**
	 * 1000 ms * 60 * 10 = 600000 ms, ten minutes.
	 */
	public static final long APK_EXPIRED_TIME = 1000 * 60 * 10;
	private Context context;
	private PackageManager packageManager;

	public PackageHelper(Context _context) {
		context = _context;
		packageManager = context.getPackageManager();
	}

	/**
	 * Iterates the original while removing from a copy, so the list being looped over is never
	 * changed and the caller's list stays intact; remove drops the first element equal to item.
	 */
	public List<Product> removeInstalledProduct(List<Product> productList) {
		List<Product> nonInstalledProduct = new ArrayList<Product>();
		nonInstalledProduct.addAll(productList);
		for (Product item : productList) {
			if (isPackageInstalled(item.getPackageName()))
				nonInstalledProduct.remove(item);
		}
		return nonInstalledProduct;
	}
	/**
	 * 
	 * @param productList
	 * @return dach sach cac product ho tro banner
	 */
	public List<Product> getBannerSuportedList(List<Product> productList, Product.Banner.BannerSize bannerSize) {
		// Each product is added at most once, in input order, because of the break; a product with
		// no matching banner is left out.
		List<Product> supportedProducts = new ArrayList<Product>();
		for (Product item : productList) {
			for (Product.Banner banner : item.getBannerList()) {
				if (banner.getBannerSize().equals(bannerSize)) {
					supportedProducts.add(item);
					break;
				}
			}
		}
		return supportedProducts;

	}

	public boolean isValidApk(String fullPath) {
		File file = new File(fullPath);
		return isValidApk(file);
	}

	public boolean isValidApk(File file) {
		if (!file.exists())
			return false;

		// getPackageArchiveInfo returns null when the file can't be parsed as an APK, which
		// rejects partial or corrupt downloads.
		PackageInfo info = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
		if (info == null)
			return false;

		return true;
	}

	public boolean isValidApk(String fullPath, Date validDate) {
		File file = new File(fullPath);
		return isValidApk(file, validDate);
	}

	public boolean isValidApk(File file, Date validDate) {
		try {
			if (!file.exists())
				return false;
			// Example: file modified 11 minutes before validDate gives 660000 > 600000 and is
			// rejected; a file modified after validDate gives a negative difference and passes.
			long dateDiff = validDate.getTime() - file.lastModified();
			if (dateDiff > APK_EXPIRED_TIME) {
				return false;
			}

			PackageInfo info = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_ACTIVITIES);

			if (info == null)
				return false;

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * No FLAG_ACTIVITY_NEW_TASK here, so context must be able to start an activity on its own; the
	 * String variant adds the flag for any Context.
	 */
	public void openInstallApkDialog(File file) {
		if (context != null && file != null) {

			if (!isValidApk(file))
				return;

			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The intent carries the absolute path as an extra next to the file URI.
			intent.putExtra("filepath", file.getAbsolutePath());
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	public void openInstallApkDialog(String apkPath) {
		Log.i("AlvirixAdsLib", "start install:" + apkPath);
		File file = new File(apkPath);

		if (context != null && file != null) {

			if (!isValidApk(file)) {
				Log.i("AlvirixAdsLib", "invalidapk");
				return;
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("filepath", file.getAbsolutePath());
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Return false if the package is not installed
	 * 
	 * @param packageName
	 * @return boolean
	 */
	public boolean isPackageInstalled(String packageName) {
		// Null or empty names return false without querying the PackageManager.
		if (packageName == null || packageName.equals(""))
			return false;
		try {
			// getPackageInfo throws NameNotFoundException for a package that isn't installed,
			// which maps to false.
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
