/*
 * Offers a two-choice order picker and passes the choice to the first IssueListFragment found
 * among this dialog's fragment manager's fragments. The list's current order preselects a row. A
 * tap sets oldest-first for index 1 and newest-first for index 0, then dismisses. If no issue list
 * is found, newest first is checked and a tap only closes the dialog.
 */
package melnevex.libv3.ui.filter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import java.util.List;

import melnevex.libv3.ui.topseller.IssueListFragment;

/**
 * The order choice of an issue list: newest or oldest first. It is shown in the host dialog's
 * child fragment manager and applies the choice to the issue list kept there.
 */
public class IssueFilterDialog extends DialogFragment {

    /**
     * Positions carry the meaning: index 0 is newest first and index 1 is oldest first, both for
     * the preselected row and in the click handler, so reordering this array flips the behaviour.
     */
    private static final String[] ORDERS = {"Newest first", "Oldest first"};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final IssueListFragment issueList = findIssueList();
        int selected = issueList != null && issueList.isOldestFirst() ? 1 : 0;
        return new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(ORDERS, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (issueList != null) {
                            issueList.setOldestFirst(which == 1);
                        }
                        dialog.dismiss();
                    }
                })
                .create();
    }

    private IssueListFragment findIssueList() {
        List<Fragment> fragments = getFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof IssueListFragment) {
                    return (IssueListFragment) fragment;
                }
            }
        }
        return null;
    }
}
