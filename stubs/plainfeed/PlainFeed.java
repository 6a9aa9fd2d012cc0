/*
 * Stand-in for a native-feed ad network SDK (a plain network, no real one): a load answers on the
 * main looper with the asked number of plain ads (at most the stock a test sets), or with
 * an error when the placement id is missing or the count is not positive. Nothing pays, tracks or
 * phones home.
 */
package plainfeed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class PlainFeed {

    /** The number of ads the network has to give. */
    public static int stock = Integer.MAX_VALUE;

    public interface FeedListener {
        void onFeedLoaded(List<String> titles);

        void onFeedError(String reason);
    }

    private final String placementId;

    public PlainFeed(String placementId) {
        this.placementId = placementId;
    }

    public void load(final int count, final FeedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (placementId == null || placementId.isEmpty() || count < 1) {
                    listener.onFeedError("invalid placement id or count");
                    return;
                }
                List<String> titles = new ArrayList<String>();
                for (int i = 1; i <= Math.min(count, stock); i++) {
                    titles.add(placementId + " #" + i);
                }
                listener.onFeedLoaded(titles);
            }
        });
    }
}
