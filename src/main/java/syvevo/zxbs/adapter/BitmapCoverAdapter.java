package syvevo.zxbs.adapter;

import android.graphics.Bitmap;

/**
 * The pictures a CoverFlowView shows: how many, and the one at a position.
 */
public abstract class BitmapCoverAdapter {

	public abstract int getCount();

	public abstract Bitmap getBitmap(int position);
}
