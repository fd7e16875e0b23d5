/*
 * Wraps one Gson instance to turn kernel JSON responses into BaseStatus objects and to serialize
 * objects such as request headers and args to JSON.
 */
package com.syrovia.plugin.api;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.syrovia.plugin.models.BaseStatus;

public class Util {
    private Gson gson;

    public Util(Gson gson) {
        this.gson = gson;
    }

    public <T extends BaseStatus> T getStatusFromJson(String json, Class<T> tClass) {
        T res = null;
        Class bClass = tClass == null ? BaseStatus.class : tClass;
        try {
            res = (T) gson.fromJson(json, bClass);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Gson returns null for empty input, and syntax errors are caught above. In either case,
        // an empty instance is built from "{}" and given the base status parsed separately, so
        // callers can still check isOk().
        if (res == null) {
            // если не заполняется все созданное через этот json, то пробуем хотя бы базовую часть.
            // это актуально для случая, когда сервер вернул ошибку и там нет тела ответа
            BaseStatus baseStatus = getBaseStatusFromJson(json);
            try {
                res = (T) gson.fromJson("{}", bClass);
                res.setBaseStatus(baseStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (res != null) {
            // Every non-null result carries the original JSON text in raw.
            res.raw = json;
        }
        return res;
    }

    public BaseStatus getBaseStatusFromJson(String json) {
        BaseStatus res = null;
        try {
            res = gson.fromJson(json, BaseStatus.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Never returns null: unparsable or empty input gives a default BaseStatus that still
        // carries the raw text.
        if (res == null) {
            res = new BaseStatus();
        }
        res.raw = json;
        return res;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }
}
