/*
 * Title-less dialog on a transparent window with a close button, a point chooser button and a done
 * button. The selected point drives the buttons. Setting a point puts its name on the chooser and
 * enables done. Reset clears the point, restores the chooser's default label and disables done.
 */
package com.renrira.isfmobil;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import model.ISFPoint;

public class FoursquareCheckinDialog extends Dialog implements View.OnClickListener {
    private Button choosePointButton;
    private Button doneButton;
    private ISFPoint selectedPoint;

    public FoursquareCheckinDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.foursquare_checkin_dialog);
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageButton closeButton = (ImageButton) findViewById(R.id.close_button);
        // Only the close button is wired here; the chooser and done buttons get no click listener
        // in this class.
        closeButton.setOnClickListener(this);

        choosePointButton = (Button) findViewById(R.id.choose_point_button);

        doneButton = (Button) findViewById(R.id.done_button);
    }

    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.close_button:
                dismiss();
                break;
        }
    }

    public void reset() {
        // Passing null skips setSelectedPoint's button updates, so the next two lines restore the
        // label and disable done themselves.
        setSelectedPoint(null);
        choosePointButton.setText(R.string.choose_point);
        doneButton.setEnabled(false);
    }

    public ISFPoint getSelectedPoint() {
        return selectedPoint;
    }

    public void setSelectedPoint(ISFPoint selectedPoint) {
        this.selectedPoint = selectedPoint;
        // A null point only clears the field and leaves both buttons as they were; reset covers
        // that case.
        if (selectedPoint != null) {
            choosePointButton.setText(selectedPoint.getName());
            doneButton.setEnabled(true);
        }
    }
}
