package eu.galriro.check.framework.scanner;

/**
 * The languages that can be scanned.
 */
public enum ELanguage {

	MATLAB
}
