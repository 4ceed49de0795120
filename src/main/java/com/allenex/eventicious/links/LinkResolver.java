package com.allenex.eventicious.links;

import android.net.Uri;

/**
 * Makes full URLs of the links users and pages give, such as "example.com/page".
 */
public final class LinkResolver {

    private LinkResolver() {
    }

    /**
     * A link without a scheme is taken as a web address over http; others stay as they are.
     */
    public static Uri resolve(final Uri link) {
        if (link.getScheme() != null) {
            return link;
        }
        final String address = link.toString();
        return Uri.parse(address.startsWith("//") ? "http:" + address : "http://" + address);
    }
}
