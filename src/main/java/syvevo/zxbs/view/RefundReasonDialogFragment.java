/*
 * Lets the user pick a refund reason from a grid that ends with an extra free-text "other" entry,
 * and passes the choice to ReasonSelectedListener when OK is tapped. The host fills the list with
 * setReasons. onCreateView connects the grid to that list, and onStart appends the "other" item
 * once and restores the typed text if "other" was already chosen. Tapping an item records
 * selectedReason and shows or hides the text box, and the text watcher writes typed text straight
 * into that bean. OK hands the bean over and dismisses. Because the fields live on the fragment
 * instance, showing the same instance again brings back the earlier pick and its text.
 */
package syvevo.zxbs.view;

import syvevo.zxbs.R;
import syvevo.zxbs.adapter.RefundReasonAdapter;
import syvevo.zxbs.beans.RefundReasonBean;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RefundReasonDialogFragment extends DialogFragment{

    EditText otherEdit;
    private MyGridView reasonGrid;
    RefundReasonAdapter reasonAdapter;
    /**
     * The adapter is built on this same list, so setReasons and onStart change what the grid
     * displays; once onStart has run, the last element is the "other" item.
     */
    List<RefundReasonBean> reasons;
    /**
     * Stays null until a grid item is tapped; tapping OK before that passes null to the listener.
     */
    RefundReasonBean selectedReason;
    private TextView okText ;
    ReasonSelectedListener listener;
    /**
     * Keeps onStart from appending another "other" item each time the dialog starts; setReasons
     * resets it because it clears the list.
     */
    private boolean otherAdded = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // A window feature has to be requested before the dialog's content is set, so this runs
        // first in view creation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View convertView = inflater.inflate(R.layout.refund_reason_dialog_view,null);
        bindViews(convertView);
        bindListeners();
        // bindViews must run first, because both bindListeners and initAdapter use the views it
        // finds.
        initAdapter();
        return convertView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With a missing or empty list nothing is appended, so the grid never shows an "other"
        // entry on its own.
        if(reasons!=null&&reasons.size()>0){
            if(!otherAdded){
                RefundReasonBean other = new RefundReasonBean();
                other.setContent(getActivity().getResources().getString(R.string.refund_reason_other));
                reasons.add(other);
                // Flipped rather than assigned, which from false gives true: the first onStart
                // adds the item, and a second onStart finds the flag set and skips it.
                otherAdded = !otherAdded;
            }
            reasonAdapter.notifyDataSetChanged();
            if(selectedReason!=null){
                // "Other" is recognised by comparing the reason text with the string resource, so
                // any reason whose content equals that text gets the same free-text handling.
                if(getActivity().getResources().getString(R.string.refund_reason_other).equals(selectedReason.getContent())){
                    otherEdit.setText(selectedReason.getOther());
                    otherEdit.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void bindViews(View convertView) {
        okText = (TextView) convertView.findViewById(R.id.tv_ok);
        otherEdit = (EditText) convertView.findViewById(R.id.edt_other);
        reasonGrid = (MyGridView) convertView.findViewById(R.id.gv_reason);
    }

    private void initAdapter() {
        // setReasons may already have created the list; only a fragment shown without reasons gets
        // a new empty one here.
        if(reasons==null){
            reasons = new ArrayList<>();
        }
        reasonAdapter = new RefundReasonAdapter(reasons, getActivity());
        reasonGrid.setAdapter(reasonAdapter);
    }
    public void setReasons(List<RefundReasonBean> contenReasons){
        // A null argument leaves the current list as it is, including any "other" item already
        // appended.
        if (contenReasons == null) {
            return;
        }
        if (reasons == null) {
            reasons = new ArrayList<>();
        }
        reasons.clear();
        otherAdded = false;
        // Shuffles the caller's list in place, so the caller also sees the new order, and each
        // call gives the grid a new random order.
        Collections.shuffle(contenReasons);
        // Copies the elements, so later changes to the caller's list do not reach the grid; the
        // adapter is told about the change only in onStart.
        reasons.addAll(contenReasons);
    }
    private void bindListeners() {
        reasonGrid.setOnItemClickListener(new ReasonItemClickListener(this));
        otherEdit.addTextChangedListener(new OtherTextWatcher(this));
        okText.setOnClickListener(new OkClickListener(this));
    }
    public void setListener(ReasonSelectedListener listener) {
        this.listener = listener;
    }
    public interface ReasonSelectedListener{
        void onReasonSelected(RefundReasonBean reasonBean);
    }

    /** A tapped reason becomes the selected one; only "other" shows the free-text box. */
    static class ReasonItemClickListener implements AdapterView.OnItemClickListener {
        private final RefundReasonDialogFragment fragment;

        ReasonItemClickListener(RefundReasonDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the same list the adapter shows, so the appended "other" item
            // can be selected like any other.
            fragment.selectedReason = fragment.reasons.get(position);
            fragment.reasonAdapter.setSelectedPosition(position);
            String other = fragment.getActivity().getResources().getString(R.string.refund_reason_other);
            if (other.equals(fragment.selectedReason.getContent())) {
                fragment.otherEdit.setText(fragment.selectedReason.getOther());
                fragment.otherEdit.setVisibility(View.VISIBLE);
            } else {
                fragment.otherEdit.setVisibility(View.GONE);
            }
        }
    }

    /** Keeps the typed text in the selected reason. */
    static class OtherTextWatcher implements TextWatcher {
        private final RefundReasonDialogFragment fragment;

        OtherTextWatcher(RefundReasonDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text typed before any reason is picked is not stored anywhere.
            if (fragment.selectedReason != null) {
                fragment.selectedReason.setOther(s.toString());
            }
        }
    }

    /** Hands the selected reason to the listener and closes the dialog. */
    static class OkClickListener implements View.OnClickListener {
        private final RefundReasonDialogFragment fragment;

        OkClickListener(RefundReasonDialogFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Without a listener the dialog still closes and the choice is dropped.
            if (fragment.listener != null) {
                fragment.listener.onReasonSelected(fragment.selectedReason);
            }
            fragment.dismiss();
        }
    }
}
