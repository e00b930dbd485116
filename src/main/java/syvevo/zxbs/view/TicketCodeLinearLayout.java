/*
 * Shows a centered horizontal row of four ImageViews and cycles four drawables through them.
 * startChangeTicketCode places the imgArr images by a rotating offset kept in position, which
 * wraps to 0 after four calls. Until the first call, only the first child shows an image.
 */
package syvevo.zxbs.view;

import syvevo.zxbs.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 购票二维码View
 */

public class TicketCodeLinearLayout extends LinearLayout {

    private ImageView[] ticketCodes;

    private int defaultCode = 4;
    private int position = 0;
    private int imgArr[] = {
            R.drawable.ic_ticket_code1,
            R.drawable.ic_ticket_code2,
            R.drawable.ic_ticket_code3,
            R.drawable.ic_ticket_code4,
    };

    /**
     * constructor for Java code.
     *
     * @param context
     */
    public TicketCodeLinearLayout(Context context) {
        // Passing null attrs sends both constructors through the same setup.
        this(context, null);
    }

    /**
     * Constructor for xml
     */
    public TicketCodeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ticketCodes = new ImageView[defaultCode];
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        initView();
    }

    private void initView() {
        // Only the first child gets an image here; the other three stay empty until
        // startChangeTicketCode runs.
        ImageView ticketCode1 = new ImageView(getContext());
        ticketCode1.setImageResource(R.drawable.ic_ticket_code);
        ticketCodes[0] = ticketCode1;
        ImageView ticketCode2 = new ImageView(getContext());
        ticketCodes[1] = ticketCode2;
        ImageView ticketCode3 = new ImageView(getContext());
        ticketCodes[2] = ticketCode3;
        ImageView ticketCode4 = new ImageView(getContext());
        ticketCodes[3] = ticketCode4;

        addView(ticketCode1);
        addView(ticketCode2);
        addView(ticketCode3);
        addView(ticketCode4);
    }

    /**
     * The images rotate one place right per call. At position 1 the children show code4, code1,
     * code2, code3. Both constructors create the four children before this is called.
     */
    public void startChangeTicketCode() {
        // At position 0 the first loop is skipped and the children show code1 to code4 in order.
        ticketCodes[position].setImageResource(R.drawable.ic_ticket_code1);
        for (int i = 0; i < position; i++) {
            ticketCodes[i].setImageResource(imgArr[imgArr.length - (position - i)]);
        }
        // The bound is imgArr.length, so ticketCodes needs at least that many entries; both are 4.
        for (int i = position + 1; i < imgArr.length; i++)
            ticketCodes[i].setImageResource(imgArr[i - position]);
        // Going from position 3 to 4 wraps it back to 0.
        position++;
        if (position >= imgArr.length) {
            position = 0;
        }
    }
}
