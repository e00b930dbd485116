/*
 * An edit field whose text cannot be long-pressed, selected or acted on through the text context
 * menu, which leaves no menu route for pasting into it.
 */
package syvevo.zxbs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public class DisablePasteEditText extends SyvevoEditTextView {

    public DisablePasteEditText(Context context) {
        this(context, null);
    }

    public DisablePasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        disablePaste();
    }

    private void disablePaste(){
        setLongClickable(false);
        setTextIsSelectable(false);
        // Returning false from onCreateActionMode keeps the selection action bar from ever
        // starting.
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            public void onDestroyActionMode(ActionMode mode) {

            }
        });
    }

    // 屏蔽所有文本菜单操作
    @Override
    public boolean onTextContextMenuItem(int id) {
        // Returning true reports every context-menu action, such as paste, as handled without
        // carrying it out.
        return true;
    }
}
