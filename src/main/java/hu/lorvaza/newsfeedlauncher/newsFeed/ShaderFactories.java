/*
 * Holds a ShaderFactory that a ShapeDrawable calls with its size to get a vertical gradient laid
 * over a news picture.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

/**
 * Shaders for the news pictures' foregrounds.
 */
public final class ShaderFactories {
    /**
     * Clear at the top, darkening towards the bottom, so light text stays readable over a picture.
     */
    public static final ShapeDrawable.ShaderFactory GRADIENT = new ShapeDrawable.ShaderFactory() {
        @Override
        public Shader resize(int width, int height) {
            // Transparent over the top 40% and ramping to the end color at the bottom; for a
            // height of 500 the ramp starts at y 200.
            return new LinearGradient(0, 0, 0, height,
                    new int[]{Color.TRANSPARENT, Color.TRANSPARENT, 0xB3000000},
                    new float[]{0f, 0.4f, 1f},
                    Shader.TileMode.CLAMP);
        }
    };

    private ShaderFactories() {
    }
}
