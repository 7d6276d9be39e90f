/*
 * Holds one banner configuration per widget size and creates a default entry the first time a size
 * is asked for.
 */
package vn.alvirix.util.ads.offline;

import java.util.ArrayList;

import vn.alvirix.util.ads.AlvirixAdView;

public class NonIncentSettings {
	
	private ArrayList<BannerConfig> bannerConfigs = new ArrayList<NonIncentSettings.BannerConfig>();
	
	public NonIncentSettings() {
		
	}
	
	/**
	 * A null size returns null and stores nothing. Otherwise the same BannerConfig object comes
	 * back on every call for an equal size, so changes made to it persist.
	 */
	public BannerConfig getConfig(AlvirixAdView.WidgetSize widgetSize) {
		if (widgetSize == null) return null;
		for (BannerConfig bannerConfig : bannerConfigs) {
			if (widgetSize.equals(bannerConfig.getWidgetSize())) return bannerConfig;
		}
		BannerConfig b = new BannerConfig(widgetSize);
		bannerConfigs.add(b);
		return b;
	}

	public static class BannerConfig {
		/**
		 * A new config starts disabled, with a reload interval of 1 and a lastLoad of 0.
		 */
		private boolean enable = false;
		private int reloadInterval = 1;
		private AlvirixAdView.WidgetSize widgetSize;
		private long lastLoad;
		
		public BannerConfig(AlvirixAdView.WidgetSize widgetSize) {
			setWidgetSize(widgetSize);
			setLastLoad(0);
		}
		
		public boolean isEnable() {
			return enable;
		}

		public void setEnable(boolean enable) {
			this.enable = enable;
		}

		public int getReloadInterval() {
			return reloadInterval;
		}

		public void setReloadInterval(int reloadInterval) {
			this.reloadInterval = reloadInterval;
		}

		public AlvirixAdView.WidgetSize getWidgetSize() {
			return widgetSize;
		}

		public void setWidgetSize(AlvirixAdView.WidgetSize widgetSize) {
			this.widgetSize = widgetSize;
		}

		public long getLastLoad() {
			return lastLoad;
		}

		public void setLastLoad(long lastLoad) {
			this.lastLoad = lastLoad;
		}
	}
}
