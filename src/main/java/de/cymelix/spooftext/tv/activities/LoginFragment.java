/*
 * Shows a login form and a registration form on one screen and ties each FrameLayout button to a
 * handler. Each handler reads its fields at click time through root, checks them locally, and only
 * then passes the values to MainViewModel.Login or Register, which talk to the server. Each failed
 * check shows one long toast and returns, so a click yields at most one message. Both handlers
 * depend on onCreateView having set root and mainViewModel first.
 */
package de.cymelix.spooftext.tv.activities;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import de.cymelix.spooftext.R;
import de.cymelix.spooftext.tv.models.MainViewModel;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LoginFragment extends Fragment {

    MainViewModel mainViewModel;
    ViewGroup root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("test", "creating the loginfragment");

        // With a null parent, the layout params declared on the XML root are not resolved against
        // a container.
        root = (ViewGroup) inflater.inflate(R.layout.fragment_login_tv, null);

        ButterKnife.bind(this, root);

        //Create the viewModel
        mainViewModel = new MainViewModel(getActivity());

        FrameLayout loginButton = root.findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClick();
            }
        });

        FrameLayout registerButton = root.findViewById(R.id.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegisterClick();
            }
        });

        return root;
    }

    /**
     * Emptiness is tested on trimmed text, but Login receives the text exactly as typed.
     */
    public void onLoginClick() {
        EditText email = root.findViewById(R.id.emailLogin);
        EditText password = root.findViewById(R.id.passwordLogin);

        if(isEmptyField(email) || isEmptyField(password))
        {
            Toast.makeText(getActivity(), getString(R.string.empty_fields), Toast.LENGTH_LONG).show();
            return;
        }

        mainViewModel.Login(
                email.getText().toString(),
                password.getText().toString(),
                getActivity());
    }

    public void onRegisterClick() {
        EditText email = root.findViewById(R.id.emailRegister);
        EditText password = root.findViewById(R.id.passwordRegister);
        EditText passwordr = root.findViewById(R.id.repeatPasswordRegister);
        EditText name = root.findViewById(R.id.nameRegister);
        ToggleButton terms = root.findViewById(R.id.checkBox);

        // Checks run in a fixed order (empty fields, email format, matching passwords, accepted
        // terms), and the first failure decides the message.
        if(isEmptyField(email) || isEmptyField(password) || isEmptyField(passwordr) || isEmptyField(name))
        {
            Toast.makeText(getActivity(), getString(R.string.empty_fields), Toast.LENGTH_LONG).show();
            return;
        }
        else if (!isValidEmail(email.getText().toString().trim())){
            Toast.makeText(getActivity(), getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
            return;
        }

        else if (!password.getText().toString().equals(passwordr.getText().toString())){
            Toast.makeText(getActivity(), getString(R.string.repeat_password_correctly), Toast.LENGTH_LONG).show();
            return;
        }
        else if (!terms.isChecked()){
            Toast.makeText(getActivity(), getString(R.string.must_accept_terms), Toast.LENGTH_LONG).show();
            return;
        }

        // Both password fields and the terms flag are forwarded, even though they were already
        // checked here; terms is always true at this point.
        mainViewModel.Register(
                name.getText().toString(),
                email.getText().toString(),
                password.getText().toString(),
                passwordr.getText().toString(),
                getActivity(), terms.isChecked() );
    }

    /**
     * Whitespace-only input counts as empty: "   " trims to "" and returns true.
     */
    public boolean isEmptyField(EditText et){
        return et.getText().toString().trim().equals("");
    }

    public boolean isValidEmail(String email) {
        String EMAIL_REGEX ="^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        // String.matches needs the whole string to fit the pattern, so the anchors do not change
        // the result.
        return email.matches(EMAIL_REGEX);
    }


}
