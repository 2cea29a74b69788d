/*
 * Reads a JSON number as a Long for Jackson. If the parser cannot read the current token as a
 * long, it returns 0 instead of failing the whole deserialization.
 */
package com.briverel.gcprint.model.deserializers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class SilentLongDeserializer extends JsonDeserializer<Long> {

    @Override
    public Long deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        try {
            return jsonParser.getLongValue();
        } catch (JsonProcessingException e) {
            return 0L;
        }
    }
}
