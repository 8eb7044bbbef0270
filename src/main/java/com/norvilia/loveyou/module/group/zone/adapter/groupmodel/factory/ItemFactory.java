/*
 * Maps each item type code to a BaseItem view class and builds views by reflection. The static
 * block registers four types at class load: 0 node, 1 group limit, 2 comment, 3 audio. These are
 * the same codes the data classes check in checkArgs. createItem looks up the class for a type and
 * calls its public constructor that takes a Context.
 */
package com.norvilia.loveyou.module.group.zone.adapter.groupmodel.factory;

import android.content.Context;
import android.util.SparseArray;

import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.view.AudioItem;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.view.BaseItem;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.view.CommentItem;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.view.GroupLimitItem;
import com.norvilia.loveyou.module.group.zone.adapter.groupmodel.view.TwNodeItem;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ItemFactory {
    /**
     * Keyed by type code and shared by all callers for the life of the class.
     */
    private static SparseArray<Class<? extends BaseItem>> itemTypes = new SparseArray<>();

    static {
        registerItem(2, CommentItem.class);
        registerItem(0, TwNodeItem.class);
        registerItem(1, GroupLimitItem.class);
        registerItem(3, AudioItem.class);
    }

    /**
     * Number of registered types: 4 after the static block, unless more are registered.
     */
    public static int count(){
        return itemTypes.size();
    }

    /**
     * Returns null when the type has no registered class or when construction fails.
     */
    public static BaseItem createItem(Context context, int type) {
        BaseItem baseItem = null;

        Class<? extends BaseItem> itemClass = itemTypes.get(type);

        if (itemClass != null) {
            try {
                // getConstructor only finds a public constructor whose single parameter is a
                // Context. A view class without one ends in NoSuchMethodException.
                Constructor constructor = itemClass.getConstructor(Context.class);
                if(constructor != null){
                    baseItem = (BaseItem) constructor.newInstance(context);
                }
            } catch (NoSuchMethodException e) {
                // Each reflection failure is only printed and baseItem stays null, so callers must
                // handle a null result.
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return baseItem;
    }

    /**
     * Registering an existing type replaces the earlier class, since SparseArray.put overwrites
     * the key.
     */
    public static void registerItem(int type, Class<? extends BaseItem> itemClass) {
        itemTypes.put(type, itemClass);
    }
}
