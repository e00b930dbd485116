package syvevo.zxbs.view;

/**
 * Input styles a password view can be switched to through setPasswordType.
 */
public enum PasswordType {
	//select boxes in order to enter numbers, and in text without/with visible
	NUMBER, TEXT, TEXTVISIBLE, TEXTWEB;
}
