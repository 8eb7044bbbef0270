package com.dalriria.leankit.ui.provider.factory;

import android.content.Context;

import com.dalriria.leankit.ui.model.UIMessage;
import com.dalriria.leankit.ui.provider.item.ItemProvider;

import java.util.ArrayList;
import java.util.List;

/** Which row provider draws which message type; one new provider per row. */
public class ProviderFactory {
    private static final List<Integer> types = new ArrayList<>();
    private static final List<Class<? extends ItemProvider>> providers = new ArrayList<>();

    public static synchronized void registerProvider(int type, Class<? extends ItemProvider> provider) {
        int i = types.indexOf(type);
        if (i >= 0) {
            providers.set(i, provider);
        } else {
            types.add(type);
            providers.add(provider);
        }
    }

    public static synchronized int getTypeCount() {
        return types.size();
    }

    /** The index of a registered type, or getTypeCount() for a type nobody draws. */
    public static synchronized int indexOf(Integer type) {
        int i = type == null ? -1 : types.indexOf(type);
        return i < 0 ? types.size() : i;
    }

    /** A new provider for the type, or null when none is registered. */
    public static ItemProvider create(Context context, Integer type) {
        Class<? extends ItemProvider> cls;
        synchronized (ProviderFactory.class) {
            int i = type == null ? -1 : types.indexOf(type);
            if (i < 0) return null;
            cls = providers.get(i);
        }
        try {
            return cls.getConstructor(Context.class, UIMessage.class).newInstance(context, new UIMessage(type));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + cls, e);
        }
    }
}
