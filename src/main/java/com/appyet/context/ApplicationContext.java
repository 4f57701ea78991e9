/*
 * Application object that builds the app-wide services once at start-up. Screens reach these
 * fields by casting getApplicationContext(). It also adds the new-task flag to every activity
 * started through it.
 */
package com.appyet.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import app.core.service.ForumManager;
import app.core.util.ErrorLogger;

public class ApplicationContext extends Application {
	public ForumManager forumManager;
	public Preferences preferences;
	public ThemeManager themeManager;
	public UiSettings uiSettings;
	public ScreenTracker screenTracker;
	public BarController barController;
	public ForumState forumState;
	public ModuleManager moduleManager;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Image pipeline setup is wrapped, so a failure is only logged and the remaining
			// services are still created.
			ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
					.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
					.experiment().setNativeCodeDisabled(true)
					.build();
			Fresco.initialize(this, config, null, false);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		preferences = new Preferences(this);
		themeManager = new ThemeManager(this);
		uiSettings = new UiSettings(this);
		screenTracker = new ScreenTracker();
		barController = new BarController();
		forumState = new ForumState();
		moduleManager = new ModuleManager(this);
		forumManager = new ForumManager(this);
	}

	@Override
	public void startActivity(Intent intent) {
		// Starting an activity from an Application context requires FLAG_ACTIVITY_NEW_TASK; adding
		// it here lets callers pass plain intents.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		super.startActivity(intent);
	}
}
