package com.allenex.eventicious.mapping;

import com.allenex.eventicious.api.events.content.Survey;

/**
 * Turns a survey from the server into the row the survey store keeps: its id and its JSON.
 */
public final class SurveyMapper {

    private static final com.google.gson.Gson gson = new com.google.gson.Gson();

    private SurveyMapper() {
    }

    public static Entity map(Survey survey) {
        return new Entity(survey.getId(), gson.toJson(survey));
    }

    public static final class Entity {
        public final String id;
        public final String data;

        Entity(String id, String data) {
            this.id = id;
            this.data = data;
        }
    }
}
