/*
 * Wires the two buttons of the login layout to handlers that read their fields from root, stop at
 * the first failed check with a long toast, and otherwise hand the values to MainViewModel. The
 * checks run top to bottom, so only the first broken rule is reported and no request starts until
 * all of them pass.
 */
package de.cymelix.spooftext.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import de.cymelix.spooftext.R;
import de.cymelix.spooftext.models.MainViewModel;

/**
 * Login and registration forms on one screen, checked as on the TV. Each form reaches
 * MainViewModel only once every check passes.
 */
public class LoginFragment extends Fragment {

    MainViewModel mainViewModel;
    ViewGroup root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.fragment_login, null);
        mainViewModel = new MainViewModel(getActivity());

        root.findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClick();
            }
        });
        root.findViewById(R.id.registerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegisterClick();
            }
        });
        return root;
    }

    public void onLoginClick() {
        EditText email = root.findViewById(R.id.emailLogin);
        EditText password = root.findViewById(R.id.passwordLogin);

        // Login only checks that both fields hold more than whitespace; the email format is not
        // checked here.
        if (isEmptyField(email) || isEmptyField(password)) {
            Toast.makeText(getActivity(), getString(R.string.empty_fields), Toast.LENGTH_LONG).show();
            return;
        }
        // The values are passed untrimmed, so surrounding spaces reach Login as typed.
        mainViewModel.Login(email.getText().toString(), password.getText().toString(), getActivity());
    }

    public void onRegisterClick() {
        EditText email = root.findViewById(R.id.emailRegister);
        EditText password = root.findViewById(R.id.passwordRegister);
        EditText passwordr = root.findViewById(R.id.repeatPasswordRegister);
        EditText name = root.findViewById(R.id.nameRegister);
        ToggleButton terms = root.findViewById(R.id.checkBox);

        // The order matters: emptiness first, then the email format, then matching passwords, then
        // the terms toggle; for example an empty name together with a bad email shows only
        // empty_fields.
        if (isEmptyField(email) || isEmptyField(password) || isEmptyField(passwordr) || isEmptyField(name)) {
            Toast.makeText(getActivity(), getString(R.string.empty_fields), Toast.LENGTH_LONG).show();
            return;
        } else if (!isValidEmail(email.getText().toString().trim())) {
            Toast.makeText(getActivity(), getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
            return;
        } else if (!password.getText().toString().equals(passwordr.getText().toString())) {
            Toast.makeText(getActivity(), getString(R.string.repeat_password_correctly), Toast.LENGTH_LONG).show();
            return;
        } else if (!terms.isChecked()) {
            Toast.makeText(getActivity(), getString(R.string.must_accept_terms), Toast.LENGTH_LONG).show();
            return;
        }
        // Register still receives both password fields and the terms state, and terms.isChecked()
        // is always true by this point.
        mainViewModel.Register(
                name.getText().toString(),
                email.getText().toString(),
                password.getText().toString(),
                passwordr.getText().toString(),
                getActivity(), terms.isChecked());
    }

    /**
     * A field holding only whitespace counts as empty.
     */
    public boolean isEmptyField(EditText et) {
        return et.getText().toString().trim().equals("");
    }

    public boolean isValidEmail(String email) {
        String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        return email.matches(EMAIL_REGEX);
    }
}
