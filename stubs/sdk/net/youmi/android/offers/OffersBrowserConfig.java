// Stand-in for the Youmi SDK's OffersBrowserConfig: keeps the offer wall's settings.
package net.youmi.android.offers;

public class OffersBrowserConfig {

	static String browserTitleText;
	static boolean pointsLayoutVisible = true;

	public static void setBrowserTitleText(String title) {
		browserTitleText = title;
	}

	public static void setPointsLayoutVisibility(boolean visible) {
		pointsLayoutVisible = visible;
	}
}
