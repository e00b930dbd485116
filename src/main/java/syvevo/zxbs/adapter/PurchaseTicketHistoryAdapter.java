/*
 * Lists past ticket purchases in one layout, filling each row from a PurchaseTicketHistoryBean.
 * The caller reacts to a row's purchase button through the OnPurchaseButtonClick set with
 * setPurchaseButtonClick. The original price in A14 and the estimated minutes in A10 are shown
 * only when non-empty, and A13 toggles a discount icon. Rows are inflated against the parent
 * without being attached and are then reused, with child views found through ViewHolder.get.
 */
package syvevo.zxbs.adapter;

import syvevo.zxbs.R;
import syvevo.zxbs.beans.PurchaseTicketHistoryBean;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PurchaseTicketHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<PurchaseTicketHistoryBean> historyBeans;
    private LayoutInflater inflater;
    /**
     * Optional; while it is null, taps on the purchase button do nothing.
     */
    private OnPurchaseButtonClick purchaseButtonClick;

    public PurchaseTicketHistoryAdapter(List<PurchaseTicketHistoryBean> historyBeans, Context context) {
        super();
        this.historyBeans = historyBeans;
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return historyBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return historyBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_history_booking_record,
                    parent, false);
        }
        TextView tv_start_time = ((TextView) ViewHolder.get(convertView, R.id.tv_start_time)),
                tv_start_station = ((TextView) ViewHolder.get(convertView, R.id.tv_start_station)),
                tv_aboard_station = ((TextView) ViewHolder.get(convertView, R.id.tv_aboard_station)),
                tv_get_off_station = ((TextView) ViewHolder.get(convertView, R.id.tv_get_off_station)),
                tv_distance = ((TextView) ViewHolder.get(convertView, R.id.tv_distance)),
                tv_estimate_time = ((TextView) ViewHolder.get(convertView, R.id.tv_estimate_time)),
                tv_price = ((TextView) ViewHolder.get(convertView, R.id.tv_price)),
                tv_purchase = ((TextView) ViewHolder.get(convertView, R.id.tv_purchase));
        ImageView iv_preferential = ((ImageView) ViewHolder.get(convertView, R.id.iv_preferential));
        TextView tv_original_price = ((TextView) ViewHolder.get(convertView, R.id.tv_original_price));

        // When A14 is present it is shown with the money sign and struck through. Checking ""
        // first still works when A14 is null, since "".equals(null) is false and the null check
        // then decides.
        if (!"".equals(historyBeans.get(position).getA14()) && historyBeans.get(position).getA14() != null) {
            tv_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tv_original_price.setText(context.getResources().getString(R.string.money_sign) + historyBeans.get(position).getA14());
        } else {
            tv_original_price.setText("");
        }
        tv_start_station.setText(historyBeans.get(position).getA12());

        tv_distance.setText(context.getResources().getString(R.string.route_distance) + historyBeans.get(position).getA9() + context.getResources().getString(R.string.km));

        if (!"".equals(historyBeans.get(position).getA10()) && historyBeans.get(position).getA10() != null) {
            // Converting through int normalises the number, so "05" is shown as 5. A non-numeric
            // A10 makes parseInt throw NumberFormatException, which is not caught here.
            int time = Integer.parseInt(historyBeans.get(position).getA10());
            tv_estimate_time.setText(context.getResources().getString(R.string.about) + time + context.getResources().getString(R.string.minute));
        } else {
            tv_estimate_time.setText("");
        }

        tv_price.setText("￥" + historyBeans.get(position).getA11());//实付金额

        tv_start_time.setText(historyBeans.get(position).getA3());
        tv_aboard_station.setText(historyBeans.get(position).getA5());
        tv_get_off_station.setText(historyBeans.get(position).getA7());
        //A13为"1"时显示优惠标签，为"0"时隐藏优惠标签
        if ("1".equals(historyBeans.get(position).getA13())) {
            iv_preferential.setVisibility(View.VISIBLE);
        } else if ("0".equals(historyBeans.get(position).getA13())) {
            iv_preferential.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind and captures the final position, so a recycled
        // row's button reports the bean it currently shows. The callback field is read at click
        // time, so a callback set after binding still takes effect.
        tv_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (purchaseButtonClick != null) purchaseButtonClick.onClick(historyBeans.get(position));
            }
        });
        return convertView;
    }

    public void setPurchaseButtonClick(OnPurchaseButtonClick purchaseButtonClick) {
        this.purchaseButtonClick = purchaseButtonClick;
    }

    /**
     * Receives the bean of the row whose purchase button was tapped.
     */
    public interface OnPurchaseButtonClick {
        void onClick(PurchaseTicketHistoryBean historyBean);
    }
}
