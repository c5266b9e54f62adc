package by.melvono.core.service.api.json.deserializers;

import by.melvono.core.data.preferences.NotificationsPreferences;

import java.lang.reflect.Type;

import deserialization.BaseDeserializer;

import wb.j_2;
import wb.l_2;
import wb.o_2;

public class NotificationsPreferencesDeserializer extends BaseDeserializer<NotificationsPreferences> {
    @Override
    public NotificationsPreferences deserialize(l_2 json, Type typeOfT, j_2 context) {
        if (json == null || !json.m()) {
            return null;
        }

        o_2 jsonObject = json.f();

        return new NotificationsPreferences(
                parseInt(jsonObject.v("isOn")) == 1,
                parseInt(jsonObject.v("isSound")) == 1,
                parseInt(jsonObject.v("isVibration")) == 1,
                parseInt(jsonObject.v("isQuiteHours")) == 1,
                parseArray(context, jsonObject.v("categories"), Integer.class)
        );
    }
}
