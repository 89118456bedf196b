// Stand-in for the game-server client's callback (gdx-gameservices); see PlaytomicServicesHandler.
package net.spookygames.gdx.gameservices;

/**
 * Answer to one request: onSuccess with the result, or onFailure saying why.
 */
public interface ServiceCallback<T> {

	void onSuccess(T result, ServiceResponse response);

	void onFailure(ServiceResponse response);
}
