/*
 * Walks providers in passes: reset refills the pass from the surviving list, poll removes and
 * returns one provider per call, and markFailed drops a provider from both lists. An unoptimized
 * pass draws by cumulative weight over the providers still left in that pass.
 */
package com.zenrimex.android.sdk.ads.nativecontrol;

import com.zenrimex.android.sdk.ads.beans.ProviderConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The providers a round walks: each once per pass, in config order when optimized, else drawn by
 * weight. A provider marked failed is left out for the queue's life.
 */
public class ProviderQueue {
    private final List<ProviderConfig> providers;
    private final List<ProviderConfig> pass = new ArrayList<ProviderConfig>();
    private final boolean optimized;
    private final Random random = new Random();

    public ProviderQueue(List<ProviderConfig> providers, boolean optimized) {
        // Copied, so markFailed never changes the caller's list.
        this.providers = new ArrayList<ProviderConfig>(providers);
        this.optimized = optimized;
        reset();
    }

    /** Starts a new pass. */
    public void reset() {
        pass.clear();
        pass.addAll(providers);
    }

    /** Whether no provider is left at all. */
    public boolean isEmpty() {
        return providers.isEmpty();
    }

    /** The next provider of this pass; null when the pass is used up. */
    public ProviderConfig poll() {
        if (pass.isEmpty()) {
            return null;
        }
        int index = 0;
        if (!optimized) {
            int total = 0;
            for (ProviderConfig p : pass) {
                total += p.getWeight();
            }
            // When every weight in the pass is zero, no draw happens and the first provider left
            // is taken, as in config order.
            if (total > 0) {
                // Example: weights 2, 3 and 5 give total 10; r = 4 skips the first (4 >= 2, r
                // becomes 2) and stops at the second (2 < 3), so the second has a 3 in 10 chance.
                int r = random.nextInt(total);
                while (r >= pass.get(index).getWeight()) {
                    r -= pass.get(index).getWeight();
                    index++;
                }
            }
        }
        return pass.remove(index);
    }

    public void markFailed(ProviderConfig provider) {
        providers.remove(provider);
        pass.remove(provider);
    }
}
