/*
 * Stand-in for the view inflater library (not served): a context wrapper whose layout inflater
 * asks the given view factories for each tag before anyone else does. A factory installed later
 * (the one AppCompat installs on the activity's inflater) is asked next, then the platform.
 */
package com.minyushov.inflater;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class InflaterContextWrapper extends ContextWrapper {

    /**
     * Creates the view for a tag, or returns null to leave the tag to the next factory.
     */
    public interface ViewFactory {

        View createView(Context context, View parent, String name, AttributeSet attrs);
    }

    public static final class Builder {
        private final Context base;
        private final List<ViewFactory> factories = new ArrayList<>();

        public Builder(Context base) {
            this.base = base;
        }

        /** Factories are asked in the order they were added. */
        public Builder addFactory(ViewFactory factory) {
            factories.add(factory);
            return this;
        }

        public Context build() {
            return new InflaterContextWrapper(base, factories);
        }
    }

    private final List<ViewFactory> factories;
    private FactoryInflater inflater;

    private InflaterContextWrapper(Context base, List<ViewFactory> factories) {
        super(base);
        this.factories = Collections.unmodifiableList(new ArrayList<>(factories));
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (inflater == null) {
                inflater = new FactoryInflater(LayoutInflater.from(getBaseContext()), this, factories);
            }
            return inflater;
        }
        return super.getSystemService(name);
    }

    private static final class FactoryInflater extends LayoutInflater {
        private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

        private final List<ViewFactory> factories;

        FactoryInflater(LayoutInflater original, Context context, List<ViewFactory> factories) {
            super(original, context);
            this.factories = factories;
        }

        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            return new FactoryInflater(this, newContext, factories);
        }

        /**
         * A factory set from outside goes behind this inflater's own factories, so that they keep
         * precedence.
         */
        @Override
        public void setFactory2(Factory2 factory) {
            super.setFactory2(factory instanceof CompositeFactory ? factory : new CompositeFactory(factories, factory));
        }

        /**
         * Reached for platform tags when no factory made the view; the own factories are asked
         * here when no outside factory was ever set.
         */
        @Override
        protected View onCreateView(View parent, String name, AttributeSet attrs) throws ClassNotFoundException {
            if (!(getFactory2() instanceof CompositeFactory)) {
                for (ViewFactory factory : factories) {
                    final View view = factory.createView(getContext(), parent, name, attrs);
                    if (view != null) {
                        return view;
                    }
                }
            }
            return super.onCreateView(parent, name, attrs);
        }

        @Override
        protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
            for (String prefix : PREFIXES) {
                try {
                    final View view = createView(name, prefix, attrs);
                    if (view != null) {
                        return view;
                    }
                } catch (ClassNotFoundException e) {
                    // tried with the next prefix
                }
            }
            return super.onCreateView(name, attrs);
        }
    }

    private static final class CompositeFactory implements LayoutInflater.Factory2 {
        private final List<ViewFactory> factories;
        LayoutInflater.Factory2 delegate;

        CompositeFactory(List<ViewFactory> factories, LayoutInflater.Factory2 delegate) {
            this.factories = factories;
            this.delegate = delegate;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            for (ViewFactory factory : factories) {
                final View view = factory.createView(context, parent, name, attrs);
                if (view != null) {
                    return view;
                }
            }
            return delegate != null ? delegate.onCreateView(parent, name, context, attrs) : null;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }
    }
}
