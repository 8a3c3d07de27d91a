/*
 * Captures ArrayList<Gym> as a Gson type token, so the gym catalog response can be parsed into
 * gyms.
 */
package ru.galvofen.corporate.trainer.activities;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

import ru.galvofen.corporate.trainer.core.model.entities.Gym;

public final class GymListTypeToken extends TypeToken<ArrayList<Gym>> {
    GymListTypeToken() {
    }
}
