package jp.co.telvezo.oda;

/**
 * Helpers over several {@link IOdaContext}s.
 */
public class OdaContextWrappter {
	/**
	 * Returns true when any of the contexts is available.
	 */
	public static boolean hasAvailable(IOdaContext[] contexts) {
		for (IOdaContext context : contexts) {
			if (context.isAvailable()) {
				return true;
			}
		}
		return false;
	}
}
