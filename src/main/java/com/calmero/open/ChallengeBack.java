/*
 * Callback interface with one method, which receives no data and returns nothing.
 */
package com.calmero.open;

public interface ChallengeBack {

	public void onChallenge();
}
