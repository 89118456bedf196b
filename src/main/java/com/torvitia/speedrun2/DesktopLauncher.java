package com.torvitia.speedrun2;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.torvitia.speedrun2.utils.DesktopGoogleServices;

/**
 * Desktop start: one DesktopGoogleServices serves as both the Google and the billing services.
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("SpeedRun 2");
		config.setWindowedMode(1280, 720);
		DesktopGoogleServices services = new DesktopGoogleServices();
		new Lwjgl3Application(new SpeedRun2Game(services, services), config);
	}
}
