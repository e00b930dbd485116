// Stand-in for Baidu's PanoramaView: a plain view; setPanorama reports the load begun and ended,
// the end with the point as JSON.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {

	public enum ImageDefinition {
		ImageDefinitionLow, ImageDefinitionMiddle, ImageDefinitionHigh
	}

	private PanoramaViewListener listener;
	private boolean showTopoLink;
	private ImageDefinition imageLevel = ImageDefinition.ImageDefinitionMiddle;

	public PanoramaView(Context context) {
		super(context);
	}

	public PanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPanoramaViewListener(PanoramaViewListener listener) {
		this.listener = listener;
	}

	public void setShowTopoLink(boolean show) {
		showTopoLink = show;
	}

	public void setPanoramaImageLevel(ImageDefinition level) {
		imageLevel = level;
	}

	public void setPanorama(final double lng, final double lat) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) return;
				listener.onLoadPanoramaBegin();
				// Only the point is reported: nothing is fetched and onLoadPanoramaError is never
				// called, unlike Baidu's network-loaded view.
				listener.onLoadPanoramaEnd("{\"X\":" + lng + ",\"Y\":" + lat + "}");
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
