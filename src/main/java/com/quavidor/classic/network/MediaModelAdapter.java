/*
 * Picks the concrete MediaModel subclass from the JSON "type" string and hands the object back to
 * Gson for reflective parsing into that class. Objects without a type key, or with an unmatched
 * one, become Song.
 */
package com.quavidor.classic.network;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.quavidor.classic.model.MediaModel;
import com.quavidor.classic.model.RadioModel;
import com.quavidor.classic.model.Song;
import com.quavidor.classic.model.TvCastModel;
import com.quavidor.classic.model.Video;

import java.lang.reflect.Type;

public class MediaModelAdapter implements JsonDeserializer<MediaModel> {
    @Override
    public MediaModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        if(jsonObject.has("type")){
            String type = jsonObject.get("type").getAsString();
            Class clazz = null;
            // Matching is exact and case-sensitive, so "Video" falls through to Song.
            switch (type){
                case "tv":
                    clazz = TvCastModel.class;
                    break;
                case "song":
                    clazz = Song.class;
                    break;
                case "radio":
                    clazz = RadioModel.class;
                    break;
                case "video":
                    clazz = Video.class;
                    break;
            }
            // unknown types fall back to Song
            clazz = clazz == null ? Song.class : clazz;
            // This adapter is registered only for the exact MediaModel type, so deserializing into
            // a concrete subclass does not call it again.
            return (MediaModel) context.deserialize(json, clazz);
        }
        return (MediaModel) context.deserialize(json, Song.class);
    }
}
