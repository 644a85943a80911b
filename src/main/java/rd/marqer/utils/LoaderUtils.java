/*
 * Switches a root view between its content layout and a spinner layout. The isActive flag records
 * whether the spinner is showing, so repeated calls don't change visibility again. The class also
 * shows or hides the soft keyboard for the same view. The view must contain content_layout,
 * spinner_layout and progressBar.
 */
package rd.marqer.utils;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import rd.marqer.R;

public class LoaderUtils {

    private View view;
    private RelativeLayout contentLayout;
    private RelativeLayout spinnerLayout;
    private ProgressBar spinner;

    /**
     * This is true from show() until hide() or hideAndShowContent() is called.
     */
    boolean isActive = false;

    public LoaderUtils(View view) {
        this.view = view;
        contentLayout = view.findViewById(R.id.content_layout);
        spinnerLayout = view.findViewById(R.id.spinner_layout);
        spinner = view.findViewById(R.id.progressBar);
    }

    public void show() {
        if(!isActive) {
            contentLayout.setVisibility(View.GONE);
            spinnerLayout.setVisibility(View.VISIBLE);
        }
        isActive = true;
    }

    /**
     * This only hides the spinner and leaves the content GONE; hideAndShowContent() brings the
     * content back.
     */
    public void hide() {
        if(isActive)
            spinnerLayout.setVisibility(View.GONE);
        isActive = false;
    }

    public void hideAndShowContent() {
        if(isActive) {
            contentLayout.setVisibility(View.VISIBLE);
            spinnerLayout.setVisibility(View.GONE);
        }
        isActive = false;
    }


    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(view.getContext().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(view.getContext().INPUT_METHOD_SERVICE);
        // Acts on whichever descendant of the view currently has focus.
        imm.showSoftInput(view.findFocus(), InputMethodManager.SHOW_IMPLICIT);
    }

}
