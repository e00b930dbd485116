// Stand-in for Baidu's PanoramaViewListener.
package com.baidu.lbsapi.panoramaview;

public interface PanoramaViewListener {

	void onLoadPanoramaBegin();

	void onLoadPanoramaEnd(String json);

	void onLoadPanoramaError(String error);
}
