/*
 * Shared by the third-party ad SDK stand-ins (not part of any SDK): the plain view a stand-in shows
 * where the real SDK would show its ad, and the main-looper posting the stand-ins answer with.
 */
package standin;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdSurface {

    /** Tag of the ad view: a click on it is the user's click on the ad. */
    public static final String AD_TAG = "standin-ad";
    /** Tag of the close button of a full-screen ad. */
    public static final String CLOSE_TAG = "standin-close";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** How long the SDKs take to answer, in ms: 0 unless a test sets a slow network. */
    public static long answerDelayMs;

    private AdSurface() {
    }

    /** Runs {@code r} on the main looper after answerDelayMs, as an SDK answers its callbacks. */
    public static void post(Runnable r) {
        MAIN.postDelayed(r, answerDelayMs);
    }

    /** A plain ad view showing {@code label}; a click on it runs {@code onClick}. */
    public static TextView adView(android.content.Context ctx, String label, final Runnable onClick) {
        TextView ad = new TextView(ctx);
        ad.setTag(AD_TAG);
        ad.setText(label);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0x1e, 0x5a, 0x9c));
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClick != null) {
                    onClick.run();
                }
            }
        });
        return ad;
    }

    /** Adds a plain ad view filling {@code container}; returns it. */
    public static View inContainer(ViewGroup container, String label, Runnable onClick) {
        View ad = adView(container.getContext(), label, onClick);
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return ad;
    }

    /**
     * Shows a full-screen ad over {@code activity}: the ad view, and a close button that removes it
     * and runs {@code onClose}. Returns the whole surface.
     */
    public static View overActivity(Activity activity, String label, Runnable onClick,
            final Runnable onClose) {
        final FrameLayout surface = new FrameLayout(activity);
        surface.addView(adView(activity, label, onClick));
        Button close = new Button(activity);
        close.setTag(CLOSE_TAG);
        close.setText("Close");
        close.setTextColor(Color.BLACK);
        close.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) surface.getParent();
                if (parent != null) {
                    parent.removeView(surface);
                }
                if (onClose != null) {
                    onClose.run();
                }
            }
        });
        surface.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        activity.addContentView(surface, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return surface;
    }
}
