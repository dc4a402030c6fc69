/*
 * Checked exception with a fixed message telling the caller to set a valid OpenWeatherMap API key
 * through setApiKey.
 */
package hu.lorvaza.weather;

public final class InvalidApiKeyError extends Exception {
	public InvalidApiKeyError() {
		super("UnAuthorized. Please set a valid OpenWeatherMap API KEY by using the setApiKey method.");
	}
}
