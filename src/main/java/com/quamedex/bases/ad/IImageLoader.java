package com.quamedex.bases.ad;

/**
 * Loads advert images for {@link AdMgr}.
 */
public interface IImageLoader {

    /** Loads the image as a drawable; the request is finished with null when it fails. */
    void load(AdMgr.ImageDrawableRequest request);

    /** Downloads the image to a local file ahead of its use. */
    void download(AdMgr.ImageDownloadRequest request);
}
