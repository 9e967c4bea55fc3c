/*
 * Edits the current user's contact details and sends them to the store service. The fields are
 * prefilled from the user table and the error labels are hidden. Pressing send runs validation,
 * which shows the error label of each failing field. It then either shows a warning dialog or
 * shows a progress spinner and calls saveForm. When the reply carries a user object, that object
 * is merged into the current user and saved back to the user table, and the activity finishes.
 */
package com.renrira.isfmobil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import model.ISFUser;

import org.json.JSONException;
import org.json.JSONObject;

import service.ISFStoreService;

public class FormActivity extends Activity implements View.OnClickListener {
    private EditText nameEditText;
    private EditText emailEditText;
    private EditText phoneEditText;
    private EditText addressEditText;
    private TextView nameErrorTextView;
    private TextView emailErrorTextView;
    private TextView phoneErrorTextView;
    private TextView addressErrorTextView;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_activity);

        nameEditText = (EditText) findViewById(R.id.name_edit_text);
        emailEditText = (EditText) findViewById(R.id.email_edit_text);
        phoneEditText = (EditText) findViewById(R.id.phone_edit_text);
        addressEditText = (EditText) findViewById(R.id.address_edit_text);
        nameErrorTextView = (TextView) findViewById(R.id.name_error_text_view);
        emailErrorTextView = (TextView) findViewById(R.id.email_error_text_view);
        phoneErrorTextView = (TextView) findViewById(R.id.phone_error_text_view);
        addressErrorTextView = (TextView) findViewById(R.id.address_error_text_view);
        ImageButton sendButton = (ImageButton) findViewById(R.id.send_button);
        
        sendButton.setOnClickListener(this);

        // Relies on getCurrentUser returning a user, whose stored values fill the four fields.
        setFormValues();
        // INVISIBLE rather than GONE keeps each label's space, so the layout does not shift when
        // errors appear.
        hideErrors();
    }

    private void setFormValues() {
        ISFUser user = ISFApplication.getStoreDatabase().getUserTable().getCurrentUser();
        nameEditText.setText(user.getName());
        emailEditText.setText(user.getEmail());
        phoneEditText.setText(user.getPhone());
        addressEditText.setText(user.getAddress());
    }

    private void hideErrors() {
        nameErrorTextView.setVisibility(View.INVISIBLE);
        emailErrorTextView.setVisibility(View.INVISIBLE);
        phoneErrorTextView.setVisibility(View.INVISIBLE);
        addressErrorTextView.setVisibility(View.INVISIBLE);
    }

    public void onClick(View view) {
        // Only the send button is handled; any other id falls through the switch.
        int id = view.getId();
        switch (id) {
            case R.id.send_button:
                sendForm();
                break;
        }
    }

    private void sendForm() {
        if (isFormValid()) {
            // Declared final so the anonymous reply listener can dismiss it.
            final ProgressDialog spinner = new ProgressDialog(this);
            spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
            spinner.setMessage(getResources().getString(R.string.waiting));
            // Touches outside do not close the spinner, so it stays until the reply listener
            // dismisses it.
            spinner.setCanceledOnTouchOutside(false);

            ISFStoreService.SaveFormListener saveFormListener = new ISFStoreService.SaveFormListener() {
                public void onComplete(JSONObject result) {
                    // A reply without a user, null included, dismisses the spinner and leaves the
                    // form open so it can be sent again.
                    if (result != null) {
                        JSONObject userObject = null;
                        try {
                            // A missing or non-object "user" key throws JSONException. That leaves
                            // userObject null and leads to the branch that only dismisses the
                            // spinner.
                            userObject = result.getJSONObject("user");
                        } catch (JSONException e) {
                        }
                        if (userObject != null) {
                            ISFUser user = ISFApplication.getStoreDatabase().getUserTable().getCurrentUser();
                            // Overwrites the current user's fields with the server's copy before
                            // saving, so the table holds what the server returned.
                            user.readFromJSONObject(userObject);
                            ISFApplication.getStoreDatabase().getUserTable().update(user);

                            spinner.dismiss();
                            finish();
                        } else {
                            spinner.dismiss();
                        }

                    } else {
                        spinner.dismiss();
                    }
                }
            };

            // Shown before saveForm is called, so it is visible while the request is pending.
            spinner.show();
            // Sends the raw text of each field, the same values validation has just checked.
            ISFApplication.getStoreService().saveForm(nameEditText.getText().toString(), emailEditText.getText().toString(), phoneEditText.getText().toString(), addressEditText.getText().toString(), saveFormListener);
            
        } else {
            showInvalidFormDialog();
        }
    }

    private void showInvalidFormDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.form_missing_field_warning);
        // The OK handler is empty, so pressing it just closes the dialog.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                   }
               });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private Boolean isFormValid() {
        Boolean formValid = true;


        // Clears labels left by an earlier attempt, so only fields failing this time show an
        // error.
        hideErrors();

        // Every check runs even after one fails, so all bad fields are flagged at once. The name
        // must be 3 to 50 characters inclusive: "Al" (2) fails and "Ali" (3) passes.
        if (!isValidLength(nameEditText.getText().toString(), 3, 50)) {
            formValid = false;
            nameErrorTextView.setVisibility(View.VISIBLE);
        }
        if (!isValidEmail(emailEditText.getText().toString())) {
            formValid = false;
            emailErrorTextView.setVisibility(View.VISIBLE);
        }
        // The phone number must be exactly 10 or 11 characters: "0212555123" (10) passes. Spaces
        // or dashes count toward the length.
        if (!isValidLength(phoneEditText.getText().toString(), 10, 11)) {
            formValid = false;
            phoneErrorTextView.setVisibility(View.VISIBLE);
        }
        if (!isValidLength(addressEditText.getText().toString(), 3, 50)) {
            formValid = false;
            addressErrorTextView.setVisibility(View.VISIBLE);
        }
        return formValid;
    }

    private Boolean isValidLength(String text, int minLength, int maxLength) {
        // Both bounds are inclusive, so an empty string fails any minimum above zero.
        if (text.length() >= minLength && text.length() <= maxLength) {
            return true;
        } else {
            return false;
        }
    }

    private Boolean isValidEmail(String target) {
        // Matches the whole string against the platform email pattern with no trimming, so leading
        // or trailing spaces make it fail.
        if (Patterns.EMAIL_ADDRESS.matcher(target).matches()) {
            return true;
        } else {
            return false;
        }
    }

}
