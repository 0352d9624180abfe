package com.calmero.open;

import core.GameData;

/**
 * Reports readiness by checking whether GameData.instance is non-null, nothing more.
 */
public class GameCenter {
	
	// Initialized once the shared game data instance has been set
	public static boolean isInitialized() {
		return (GameData.instance != null);
	}
	
}
