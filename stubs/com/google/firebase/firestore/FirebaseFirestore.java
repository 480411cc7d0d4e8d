// Stand-in for Cloud Firestore, which can't be had here: a small in-memory store of documents
// by path (collection/doc/collection/doc...). Writes apply at once; results are completed
// play-services Tasks, and snapshot listeners are posted to the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    // Objects map to fields through their getters and setters; Dates pass through as Date objects.
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.NONE)
            .registerModule(new SimpleModule()
                    .addSerializer(Date.class, new StdSerializer<Date>(Date.class) {
                        @Override
                        public void serialize(Date value, JsonGenerator gen, SerializerProvider p) throws IOException {
                            gen.writeEmbeddedObject(value);
                        }
                    })
                    .addDeserializer(Date.class, new StdDeserializer<Date>(Date.class) {
                        @Override
                        public Date deserialize(JsonParser p, DeserializationContext c) throws IOException {
                            return (Date) p.getEmbeddedObject();
                        }
                    }));

    final Map<String, Map<String, Object>> docs = new LinkedHashMap<>();
    private final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    DocumentSnapshot snapshot(String path) {
        return new DocumentSnapshot(this, path, docs.get(path));
    }

    // Stores (or with null removes) a document and tells its listeners.
    void write(String path, Map<String, Object> data) {
        if (data == null) {
            docs.remove(path);
        } else {
            docs.put(path, data);
        }
        // Only listeners on this exact document path are told of the write, whereas Firestore also
        // updates listeners on queries.
        if (listeners.containsKey(path)) {
            for (EventListener<DocumentSnapshot> listener : listeners.get(path)) {
                post(listener, path);
            }
        }
    }

    void listen(String path, EventListener<DocumentSnapshot> listener) {
        if (!listeners.containsKey(path)) {
            listeners.put(path, new ArrayList<>());
        }
        // Listeners stay for the store's lifetime. Firestore's addSnapshotListener returns a
        // ListenerRegistration that can remove one.
        listeners.get(path).add(listener);
        post(listener, path);
    }

    private void post(EventListener<DocumentSnapshot> listener, String path) {
        DocumentSnapshot snapshot = snapshot(path);
        new Handler(Looper.getMainLooper()).post(() -> listener.onEvent(snapshot, null));
    }
}
