package app.auth;

/**
 * The login screen shown when an action needs an account; its listeners are registered under
 * this class.
 */
public class RegistrationFragment extends LoginFragment {
}
