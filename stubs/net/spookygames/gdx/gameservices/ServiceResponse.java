// Stand-in for the game-server client's response (gdx-gameservices); see PlaytomicServicesHandler.
package net.spookygames.gdx.gameservices;

/**
 * Status of a request; the error message is null on success.
 */
public class ServiceResponse {

	private final String errorMessage;

	public ServiceResponse(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
