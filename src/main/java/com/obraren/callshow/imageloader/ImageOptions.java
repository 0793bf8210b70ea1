/*
 * Immutable image-load settings made through Builder, currently holding just a drawable resource
 * id.
 */
package com.obraren.callshow.imageloader;

import androidx.annotation.DrawableRes;

/**
 * 图片加载参数
 */
public class ImageOptions {

    private final int resource;

    private ImageOptions(Builder builder) {
        resource = builder.resource;
    }

    @DrawableRes
    public int getResource() {
        return resource;
    }

    public static class Builder {
        /**
         * Stays 0 if resource is never called.
         */
        private int resource;

        public Builder resource(@DrawableRes int resource) {
            this.resource = resource;
            return this;
        }

        public ImageOptions build() {
            // Each build copies the builder's current value, so one builder can produce several
            // option objects.
            return new ImageOptions(this);
        }
    }
}
