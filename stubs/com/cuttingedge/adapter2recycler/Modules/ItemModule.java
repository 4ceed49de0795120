/*
 * Small working replacement for the adapter2recycler recycler-adapter library
 * (com.cuttingedge.adapter2recycler), which no package registry serves. It holds only the members
 * the app calls; the class and member names are read from how the app uses them.
 */
package com.cuttingedge.adapter2recycler.Modules;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cuttingedge.adapter2recycler.Adapter.ModularAdapter;
import com.cuttingedge.adapter2recycler.RecyclerItem;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates and binds the rows of one item class in a ModularAdapter. The item class is the type
 * argument I that the module's class gives; a module that gives none shows any RecyclerItem that
 * no module of a more specific class shows.
 *
 * @param <VH> the holder of the rows
 * @param <I>  the item class the rows show
 */
public abstract class ItemModule<VH extends RecyclerView.ViewHolder, I extends RecyclerItem> {
    private Class<?> itemClass;

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH holder, I item);

    /**
     * Binds only what the payloads name; by default binds the whole row.
     */
    public void onBindViewHolder(VH holder, I item, List<Object> payloads) {
        onBindViewHolder(holder, item);
    }

    /**
     * Makes the adapter show its items of this module's class through this module.
     */
    public void attachTo(ModularAdapter<?, ?> adapter) {
        adapter.addModule(this);
    }

    /**
     * The same as attachTo.
     */
    public void bindTo(ModularAdapter<?, ?> adapter) {
        attachTo(adapter);
    }

    /**
     * The item class this module shows, read once from the type arguments of its class hierarchy.
     */
    public Class<?> getItemClass() {
        if (itemClass == null) {
            final Map<TypeVariable<?>, Type> arguments = new HashMap<>();
            Class<?> type = getClass();
            while (type != ItemModule.class) {
                final Type superType = type.getGenericSuperclass();
                type = type.getSuperclass();
                if (superType instanceof ParameterizedType) {
                    final Type[] actual = ((ParameterizedType) superType).getActualTypeArguments();
                    final TypeVariable<?>[] variables = type.getTypeParameters();
                    for (int i = 0; i < variables.length; i++) {
                        final Type argument = arguments.get(actual[i]);
                        arguments.put(variables[i], argument != null ? argument : actual[i]);
                    }
                }
            }
            itemClass = rawClass(arguments.get(ItemModule.class.getTypeParameters()[1]));
        }
        return itemClass;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        } else if (type instanceof TypeVariable) {
            return rawClass(((TypeVariable<?>) type).getBounds()[0]);
        }
        return RecyclerItem.class;
    }
}
