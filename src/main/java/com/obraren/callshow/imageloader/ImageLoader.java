/*
 * Wraps Glide for image loading. A singleton exposes a Loader that loads either an ImageOptions
 * resource or a URL. Static helpers load URLs with a drawable or a plain-colour placeholder. The
 * instance also reports and clears Glide's disk cache. Each load binds its request to the given
 * Context through Glide.with, so the request follows that context's lifecycle.
 */
package com.obraren.callshow.imageloader;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 图片加载（Glide）
 */
public final class ImageLoader {

    public interface Loader {
        void load(ImageView view, ImageOptions options, Context context);

        void load(ImageView view, String url, Context context);
    }

    private static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * One shared Loader instance, created with the singleton. Callers reach it through getLoader.
     */
    private final Loader mLoader = new Loader() {
        @Override
        public void load(ImageView view, ImageOptions options, Context context) {
            Glide.with(context).load(options.getResource()).into(view);
        }

        @Override
        public void load(ImageView view, String url, Context context) {
            Glide.with(context).load(url).into(view);
        }
    };

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public Loader getLoader() {
        return mLoader;
    }

    public static void load(Context context, ImageView view, String url, @DrawableRes int placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).into(view);
    }

    /**
     * 先显示纯色占位，再显示图片（视频地址取其一帧）
     */
    public static void loadCover(Context context, ImageView view, String url, @ColorInt int placeholderColor) {
        // The colour is wrapped in a ColorDrawable because Glide's placeholder takes a drawable,
        // not a raw colour int.
        Glide.with(context).load(url).placeholder(new ColorDrawable(placeholderColor)).into(view);
    }

    /**
     * Glide 磁盘缓存目录
     */
    public String getCacheDir(Context context) {
        File dir = Glide.getPhotoCacheDir(context);
        // A null directory becomes an empty string, so callers get a non-null path.
        return dir == null ? "" : dir.getAbsolutePath();
    }

    /**
     * 须在工作线程调用
     */
    public void clearDiskCache(Context context) {
        // Glide checks the thread here and throws when this is called from the main thread.
        Glide.get(context).clearDiskCache();
    }
}
