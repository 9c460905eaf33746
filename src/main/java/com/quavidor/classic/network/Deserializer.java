/*
 * Gson-backed JSON conversion in which any value declared as MediaModel is built through
 * MediaModelAdapter, which picks the subclass from the "type" key. A new Gson is configured on
 * each call. The adapter only deserializes, so toJSON writes MediaModel values with Gson's default
 * reflection.
 */
package com.quavidor.classic.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quavidor.classic.model.MediaModel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class Deserializer<T> {

    public T fromJSON(String json, Type type){
        return getGson().fromJson(json, type);
    }

    public String toJSON(T t){
        return getGson().toJson(t);
    }

    private static Gson getGson(){
        GsonBuilder builder = new GsonBuilder();
        Map<Type, Object> map = new HashMap<>();
        map.put(new TypeToken<MediaModel>(){}.getType(), new MediaModelAdapter());
        for(Type type : map.keySet()){
            builder.registerTypeAdapter(type, map.get(type));
        }
        return builder.create();
    }
}
