/*
 * Glide's generated-module entry point for this app. Glide constructs it with a Context and calls
 * the hooks below, and every hook forwards to the single NewsfeedAppGlideModule created in the
 * constructor. No other module classes are excluded, and manifest parsing follows whatever the app
 * module answers.
 */
package com.bumptech.glide;

import android.content.Context;
import android.util.Log;
import androidx.annotation.NonNull;
import hu.lorvaza.newsfeedlauncher.glide.NewsfeedAppGlideModule;
import java.util.Collections;
import java.util.Set;

/**
 * Written as Glide's annotation processor (4.12.0) writes it for the app's one AppGlideModule, so
 * that Glide finds NewsfeedAppGlideModule by reflection at its first use.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final NewsfeedAppGlideModule appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    // One module instance serves every forwarded call, so any state it keeps is shared by
    // applyOptions and registerComponents.
    appGlideModule = new NewsfeedAppGlideModule();
    if (Log.isLoggable("Glide", Log.DEBUG)) {
      Log.d("Glide", "Discovered AppGlideModule from annotation: hu.lorvaza.newsfeedlauncher.glide.NewsfeedAppGlideModule");
    }
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide,
      @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  @NonNull
  public Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }
}
