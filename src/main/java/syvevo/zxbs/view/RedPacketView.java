/*
 * Builds and shows a red packet dialog and reacts when the user opens a packet. showDialog chooses
 * the layout by packet count: for more than one it shows a cover-flow carousel whose top cover
 * opens the packet, and for exactly one a single tappable image. Both paths lead to
 * handleRedPacket, which reads a packet bean and acts on its category. For category 0 it notifies
 * the registered RedPacketCallback. For category 1 it launches OpenRedPacketActivity with the
 * packet content as the "url" extra and dismisses the dialog.
 */
package syvevo.zxbs.view;

import syvevo.zxbs.R;
import syvevo.zxbs.adapter.MyCoverFlowAdapter;
import syvevo.zxbs.beans.WorkLinePayResultBean;
import syvevo.zxbs.controller.bus.OpenRedPacketActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

public class RedPacketView {
    /**
     * Invoked for category 0 packets; the dialog is left open in that case.
     */
    public interface RedPacketCallback{
        void onRedPacketClick();
    }
    private Context context;
    private RedPacketView.RedPacketCallback callback;
    /**
     * Holds the dialog from the latest showDialog call so handleRedPacket and the close icon can
     * dismiss it; each new call replaces it.
     */
    Dialog dialog;

    public RedPacketView(Context context) {
        this.context = context;
    }

    private void showDialog(int size){
        dialog = new Dialog(context, R.style.Dialog_guide);
        View view = LayoutInflater.from(context).inflate(R.layout.red_packet_dialog_view,null);
        CoverFlowView coverFlowView = (CoverFlowView)view.findViewById(R.id.coverflow);
        ImageView imageView = (ImageView)view.findViewById(R.id.iv_red_packet);
        // For a count of zero or less neither branch runs, and both views keep the visibility set
        // in the layout file.
        if(size>1){
            coverFlowView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            coverFlowView.setAdapter(new MyCoverFlowAdapter(context));
            coverFlowView.setCoverFlowListener(new CoverFlowListener(this));
        }
        ImageView close = (ImageView) view.findViewById(R.id.iv_close);
        close.setOnClickListener(new CloseClickListener(this));
        if(size == 1){
            coverFlowView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new RedPacketClickListener(this));
        }
        dialog.setContentView(view);
        dialog.setCancelable(true);
        // The back key closes the dialog but a tap outside it does not, so the close icon or
        // opening a packet are the other ways out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    final void handleRedPacket(){
        WorkLinePayResultBean.RedPacketBean redPacketBean = getRedPacketBean();
        // A null bean, or any category other than 0 and 1, is ignored and the dialog stays open.
        if(redPacketBean!=null){
            int category = redPacketBean.getCategory();
            String content = redPacketBean.getContent();
            if(category == 0){
                if(callback !=null){
                    callback.onRedPacketClick();
                }
            }else if(category == 1){
                Intent intent = new Intent(context, OpenRedPacketActivity.class);
                intent.putExtra("url",content);
                context.startActivity(intent);
                // The null check covers a call made before any dialog has been shown.
                if(dialog!=null){
                    dialog.dismiss();
                }
            }
        }
    }

    private WorkLinePayResultBean.RedPacketBean getRedPacketBean() {
        return null;
    }


    private void setCallback(RedPacketCallback callback) {
        this.callback = callback;
    }

    /** Tapping the cover on top opens the red packet. */
    static class CoverFlowListener implements CoverFlowView.CoverFlowListener {
        private final RedPacketView view;

        CoverFlowListener(RedPacketView view) {
            this.view = view;
        }

        @Override
        public void topImageClicked(CoverFlowView coverFlowView, int position) {
            view.handleRedPacket();
        }
    }

    static class RedPacketClickListener implements View.OnClickListener {
        private final RedPacketView view;

        RedPacketClickListener(RedPacketView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.handleRedPacket();
        }
    }

    static class CloseClickListener implements View.OnClickListener {
        private final RedPacketView view;

        CloseClickListener(RedPacketView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            // Reads the dialog field at click time; it is set here because showDialog assigns it
            // before attaching this listener.
            view.dialog.dismiss();
        }
    }
}
