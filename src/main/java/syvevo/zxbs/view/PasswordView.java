package syvevo.zxbs.view;

// To hide/show passwords or PINs entered in different types of Password Views
interface PasswordView {
    /**
     * Implementations report edits through GridPasswordView's listener type, so both share one
     * callback.
     */
    void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener listener);

    //string password
    void setPassword(String pass);

    String getPassWord();

    void setPasswordVisibility(boolean visible);

    void togglePasswordVisibility();

    //insert password type
    /*PasswordType type can be
     * select boxes in order to enter numbers, and in text without/with visible
     */
    void setPasswordType(PasswordType type);

    //delete pin code
    void clearPassword();
}
