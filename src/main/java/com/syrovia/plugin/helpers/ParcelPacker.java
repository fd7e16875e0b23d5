package com.syrovia.plugin.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Класс, использующий Gson для упаковки/распаковки данных в Parcel.
 */
public class ParcelPacker {
    private static ParcelPacker instance;
    Gson gson = GsonFabric.getGsonForParcelPacker();

    private ParcelPacker() {}

    public static ParcelPacker getInstance() {
        if (instance == null) {
            instance = new ParcelPacker();
        }
        return instance;
    }

    /**
     * Заносит данные {@code object} в {@code parcel}, используя
     * {@link Gson#toJson(Object)}
     *
     * @param parcel Parcel, в который заносятся данные
     * @param object Любой объект для пересылки
     */
    public static void writeToParcel(Parcel parcel, Object object) {
        // The whole object is stored as a single string entry.
        parcel.writeString(getInstance().gson.toJson(object));
    }

    /**
     * Создает {@code Creator<T>}, читающий объекты из Parcel через Gson.
     *
     * @param type Класс, для которого создается {@code Creator}
     * @param <T> Тип, для которого создается {@code Creator}
     * @return {@code Creator} для этого типа, не {@code null}
     */
    public static <T> Creator<T> getCreator(Class<T> type) {
        // The Creator keeps the Gson in use at this call, so a later setGson affects only Creators
        // made afterwards.
        return new Creator<>(type, getInstance().gson);
    }

    void setGson(Gson gson) {
        this.gson = gson;
    }

    static class Creator<T> implements Parcelable.Creator<T> {
        final Class<T> tClass;
        final Gson gson;

        public Creator(Class<T> tClass, Gson gson) {
            this.tClass = tClass;
            this.gson = gson;
        }

        public T createFromParcel(Parcel parcel) {
            // Reads the one JSON string that writeToParcel wrote. Both sides must be at the same
            // position in the parcel and use Gson setups that map the type alike.
            return gson.fromJson(parcel.readString(), tClass);
        }

        public T[] newArray(int size) {
            throw new RuntimeException("Not implemented");
        }
    }
}
