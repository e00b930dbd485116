// Stand-in for the GuideView library's Component: a view shown next to the guide's target.
package com.blog.www.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {

	int ANCHOR_LEFT = 1;
	int ANCHOR_RIGHT = 2;
	int ANCHOR_TOP = 3;
	int ANCHOR_BOTTOM = 4;
	int ANCHOR_OVER = 5;

	int FIT_START = 16;
	int FIT_END = 32;
	int FIT_CENTER = 48;

	int ROUNDRECT = 0;
	int CIRCLE = 1;

	View getView(LayoutInflater inflater);

	/** Which side of the target: ANCHOR_*. */
	int getAnchor();

	/** How it lines up along that side: FIT_*. */
	int getFitPosition();

	/** dp. */
	int getXOffset();

	/** dp. */
	int getYOffset();
}
