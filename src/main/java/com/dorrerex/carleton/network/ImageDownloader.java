package com.dorrerex.carleton.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dorrerex.carleton.banners.BannerType;
import com.dorrerex.carleton.banners.realm.RealmBannerHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper around Picasso
 */
public class ImageDownloader {

    /**
     * Picasso holds a Target only weakly, so these maps keep each one alive until its callback
     * fires. The ImageView map keeps a single target per view while it loads, which lets a later
     * call cancel an earlier load; the entry goes when the load ends, so no view outlives it here.
     */
    private static Map<ImageView, ProgressImageView> imageViewTargets = new HashMap<>();
    /**
     * Keeps one pending target per banner type. A new save for the same type replaces the earlier
     * reference. The entry is removed only on success.
     */
    private static Map<BannerType, Target> bannerTypeTargets = new HashMap<>();

    /**
     * Download image in the background, and then save it as a banner
     */
    public static void saveImage(Context context, BannerType bannerType, String link) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                RealmBannerHelper.saveBanner(bannerType, bitmap);
                bannerTypeTargets.remove(bannerType);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // no-op
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // no-op
            }
        };
        bannerTypeTargets.put(bannerType, target);

        Picasso.with(context).load(link).into(target);
    }

    /**
     * Download image and load into the image view
     */
    public static void download(Context context, String link, ImageView imageView,
                                ProgressBar progressBar) {
        // Reusing the view's target lets cancelRequest stop a slower, earlier load on the
        // instance that runs it. Without it, that load could overwrite the new image.
        ProgressImageView target = imageViewTargets.get(imageView);
        if (target == null) {
            target = new ProgressImageView(imageView, progressBar);
            imageViewTargets.put(imageView, target);
        }
        if (target.picasso != null) {
            target.picasso.cancelRequest(target);
            target.picasso.shutdown();
        }

        // A separate Picasso instance carries a listener bound to this link and view. A failed
        // load is then retried for the right view. The instance is shut down, with its threads,
        // when its load ends or a later one replaces it.
        target.picasso = new Picasso.Builder(context)
                .listener(new RedirectErrorListener(context, link, imageView, progressBar))
                .build();
        target.picasso.load(link).into(target);
    }

    /**
     * Target that handles showing progress bar while loading
     */
    private static class ProgressImageView implements Target {

        private final ImageView imageView;
        private final ProgressBar progressBar;
        private Picasso picasso;

        public ProgressImageView(ImageView imageView, ProgressBar progressBar) {
            this.imageView = imageView;
            this.progressBar = progressBar;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // Clears the previous picture so only the spinner shows while loading.
            imageView.setImageBitmap(null);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            imageView.setImageBitmap(bitmap);
            progressBar.setVisibility(View.GONE);
            release();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            release();
        }

        /** The load has ended: its instance stops and the view is no longer held */
        private void release() {
            picasso.shutdown();
            imageViewTargets.remove(imageView);
        }
    }

    /**
     * Image loading error listener that handles http -> https redirect errors
     */
    private static class RedirectErrorListener implements Picasso.Listener {

        private final Context context;
        private final String url;
        private final ImageView imageView;
        private final ProgressBar progressBar;

        public RedirectErrorListener(Context context, String url, ImageView imageView,
                                     ProgressBar progressBar) {
            this.context = context;
            this.url = url.replace("http://", "https://");
            this.imageView = imageView;
            this.progressBar = progressBar;
        }

        @Override
        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
            // Only a message containing "301" triggers the retry through download(). Any other
            // failure is just printed.
            if (exception.getMessage() != null
                    && exception.getMessage().contains(Integer.toString(301))) {
                ImageDownloader.download(context, url, imageView, progressBar);
            } else { // unknown error
                exception.printStackTrace();
            }
        }
    }
}
