/*
 * Supplies a cover-flow adapter with three bitmaps, all decoded from the same drawable, and
 * repeats them for positions beyond three.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.utils.BitmapUtils;

import android.content.Context;
import android.graphics.Bitmap;

public class MyCoverFlowAdapter extends BitmapCoverAdapter {

    private Bitmap bitmapOne = null;
    private Bitmap bitmapTwo = null;
    private Bitmap bitmapThree = null;

    public MyCoverFlowAdapter(Context context) {
        bitmapOne = BitmapUtils.loadBitmap(context, R.drawable.red_packet_bg);
        bitmapTwo = BitmapUtils.loadBitmap(context, R.drawable.red_packet_bg);
        bitmapThree = BitmapUtils.loadBitmap(context, R.drawable.red_packet_bg);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Bitmap getBitmap(int position) {
        // Maps position mod 3 as 0 to bitmapThree, 1 to bitmapOne and 2 to bitmapTwo, so position
        // 4 gives bitmapOne. A negative position leaves a negative Java remainder such as -1 and
        // falls through to bitmapOne.
        return position % getCount() == 0 ? bitmapThree
                : position % getCount() == 1 ? bitmapOne
                : position % getCount() == 2 ? bitmapTwo : bitmapOne;
    }
}
