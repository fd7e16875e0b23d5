/*
 * Builds Gson instances and caches them by name, so repeated requests share one instance. Each
 * getter checks the cache and builds and stores an instance on a miss. The parcel-packer entry can
 * also be replaced from outside, and that setter also hands the instance to the ParcelPacker
 * singleton.
 */
package com.syrovia.plugin.helpers;

import androidx.annotation.NonNull;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GsonFabric {
    /**
     * A concurrent map, so lookups and stores from several threads do not corrupt it. The
     * check-then-put in each getter is still not atomic.
     */
    private static final Map<String, Gson> gsonCache = new ConcurrentHashMap<>();

    private static String PARCEL_PACKER = "PARCEL_PACKER";

    public static Gson getSimpleGson(){
        String name = "SIMPLE_GSON";
        Gson gson = gsonCache.get(name);
        if(gson !=null)return gson;

        gson = new Gson();
        gsonCache.put(name,gson);

        return gson;
    }
    public static Gson getGsonForCrud(@NonNull String upsertOperationName){
        // Each operation name gets its own cached instance, for example "CRUD_upsert".
        String name = "CRUD_".concat(upsertOperationName);

        Gson gson = gsonCache.get(name);
        if(gson !=null)return gson;

        gson = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
            @Override
            public String translateName(Field f) {
                String name = FieldNamingPolicy.IDENTITY.translateName(f);
                // Only a field named UPSERT_ROWS is renamed, so it is serialized under the
                // operation name. Every other field keeps its Java name.
                if ("UPSERT_ROWS".equals(name)) return upsertOperationName;
                return name;
            }
        }).create();
        gsonCache.put(name,gson);

        return gson;
    }
    /**
     * Replaces the cached instance and also pushes it to ParcelPacker, so both use the same Gson
     * from now on.
     */
    public static void setGsonForParcelPacker(Gson gson){
        gsonCache.put(PARCEL_PACKER, gson);
        ParcelPacker.getInstance().setGson(gson);
    }
    public static Gson getGsonForParcelPacker(){
        Gson gson = gsonCache.get(PARCEL_PACKER);
        if(gson !=null)return gson;

        // A default instance made here is cached but not passed to ParcelPacker, unlike one given
        // to the setter.
        gson = new GsonBuilder().create();
        gsonCache.put(PARCEL_PACKER,gson);

        return gson;
    }
}
