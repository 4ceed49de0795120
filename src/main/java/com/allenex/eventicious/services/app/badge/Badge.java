package com.allenex.eventicious.services.app.badge;

/**
 * What a menu entry or the toolbar shows beside its title.
 */
public abstract class Badge {

    public static Badge of(final int count) {
        return new CountBadge(count);
    }

    /**
     * A number, such as the count of unread messages; 0 shows no badge.
     */
    public static final class CountBadge extends Badge {
        private final int value;

        private CountBadge(final int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        /**
         * Badges of one count are equal, so a stream of badges changes only with the count.
         */
        @Override
        public boolean equals(final Object o) {
            return o instanceof CountBadge && ((CountBadge) o).value == value;
        }

        @Override
        public int hashCode() {
            return value;
        }
    }
}
