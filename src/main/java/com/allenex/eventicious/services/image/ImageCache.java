package com.allenex.eventicious.services.image;

import com.squareup.picasso.Cache;

/**
 * The memory cache of decoded images that Picasso uses.
 */
public interface ImageCache extends Cache {
}
