package jp.co.telvezo.oda;

/**
 * A way of operating the device that the app may or may not be allowed to use.
 */
public interface IOdaContext {
	/**
	 * Returns true when the app holds what this context needs.
	 */
	boolean isAvailable();
}
