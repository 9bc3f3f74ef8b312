/*
 * Callback interface that reports an ad's click, its finished load, or an error with its AdError.
 */
package unnamed;

public interface AdListener {
    void onAdClicked(Ad ad);

    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);
}
