// Stand-in for the dmax SpotsDialog library, which no registry serves: a progress dialog
// (a spinning ProgressBar in an AlertDialog) that the app shows and dismisses while it waits.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class SpotsDialog extends AlertDialog {

    public SpotsDialog(Context context, int theme) {
        super(context, theme);
        setView(new ProgressBar(context));
    }
}
