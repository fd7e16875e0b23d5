package com.syrovia.plugin.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Writes an object to a Parcel as one JSON string and reads it back with Gson.
 */
public class ParcelPacker {

    private static ParcelPacker instance;
    /**
     * Taken from GsonFabric when the instance is first made. Later changes arrive only through
     * setGson.
     */
    Gson gson = GsonFabric.getGsonForParcelPacker();
    public static ParcelPacker getInstance() {
        if (instance == null)instance = new ParcelPacker();
        return instance;
    }

    public static void writeToParcel(Parcel parcel, Object object) {
        // The whole object becomes a single string entry in the parcel.
        parcel.writeString(getInstance().gson.toJson(object));
    }

    public static <T>  Creator<T> getCreator(Class<T> tClass) {
        // The Creator keeps the Gson current at this call, so a later setGson does not reach it.
        return new Creator<T>(tClass,getInstance().gson);
    }

    private ParcelPacker() {
    }
    void setGson(Gson gson) {
        this.gson = gson ;
    }

    static class Creator<T>
            implements Parcelable.Creator<T> {

        final Class<T> tClass;
        final Gson gson;

        public Creator(Class<T> tClass, Gson gson) {
            this.tClass = tClass;
            this.gson = gson;
        }

        @Override
        public T createFromParcel(Parcel parcel) {
            // Reads the single string that writeToParcel wrote and maps it onto tClass.
            return gson.fromJson(parcel.readString(), tClass);
        }

        @Override
        public T[] newArray(int i) {
            throw new RuntimeException("Not implemented");
        }
    }
}
