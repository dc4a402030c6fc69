package hu.lorvaza.twitter.identity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import unnamed.Attrs;
import unnamed.Colors;
import unnamed.Dimens;
import unnamed.Drawables;
import unnamed.Strings;
import unnamed.TwitterEnvironment;
import unnamed.TwitterSdk;

public final class TwitterLoginButton extends AppCompatButton {

    public TwitterLoginButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, Attrs.twitterLoginButtonStyle);
    }

    public final void initTwitterSdk() {
        // The result of isInEditMode is not used.
        isInEditMode();
        try {
            // getInstance throws IllegalStateException when the SDK is not set up. In that case
            // the button is logged and disabled instead of crashing.
            TwitterSdk.Companion.getInstance();
        } catch (IllegalStateException e) {
            // Null exception messages are replaced with an empty string before logging.
            TwitterEnvironment.Companion.getLogger().error("Twitter", e.getMessage() == null ? "" : e.getMessage());
            setEnabled(false);
        }
    }

    public final void applyStyle() {
        Context context = getContext();
        Resources resources = getResources();

        Drawable drawable = ContextCompat.getDrawable(context, Drawables.twitterLogo);

        if (drawable != null) {
            final int size =
                    getResources()
                            .getDimensionPixelSize(Dimens.twitterLoginIconSize);
            // The drawable needs explicit bounds because setCompoundDrawablesRelative uses the
            // bounds it already has.
            drawable.setBounds(0, 0, size, size);
        }

        super.setCompoundDrawablesRelative(drawable, null, null, null);
        super.setCompoundDrawablePadding(resources.getDimensionPixelSize(Dimens.twitterLoginDrawablePadding));
        super.setText(Strings.twitterLoginText);
        super.setTextColor(ContextCompat.getColor(context, Colors.twitterLoginTextColor));
        super.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(Dimens.twitterLoginTextSize)
        );
        super.setTypeface(Typeface.DEFAULT_BOLD);
        // Only horizontal padding is set; the vertical padding is forced to zero.
        super.setPadding(
                resources.getDimensionPixelSize(Dimens.twitterLoginPaddingStart),
                0,
                resources.getDimensionPixelSize(Dimens.twitterLoginPaddingEnd),
                0
        );
        super.setBackgroundResource(Drawables.twitterLoginButtonBackground);
        super.setAllCaps(false);
    }

    public TwitterLoginButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The style is applied after the superclass constructor, so it overrides any values from
        // XML attributes.
        applyStyle();
        initTwitterSdk();
    }

    public static final class Companion {
        public Companion() {
        }
    }

    public static final Companion Companion = new Companion();
}
