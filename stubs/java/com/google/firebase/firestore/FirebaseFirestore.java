// Stand-in for Firebase Firestore (not served by any registry here): the called members only.
// Collections and documents live in memory for the app's process; a document's fields are kept as a map,
// and objects are turned into maps (and back, by toObject) through their getters and setters.
// Snapshot listeners hear of every change to their collection on the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    // collection path -> document id -> fields
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Query> listenedQueries = new ArrayList<>();
    private final List<EventListener<QuerySnapshot>> listeners = new ArrayList<>();
    private final Random random = new Random();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized String newId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(chars.charAt(random.nextInt(chars.length())));
        return id.toString();
    }

    synchronized Map<String, Object> read(String collectionPath, String id) {
        TreeMap<String, Map<String, Object>> documents = collections.get(collectionPath);
        Map<String, Object> data = documents == null ? null : documents.get(id);
        return data == null ? null : new HashMap<>(data);
    }

    synchronized TreeMap<String, Map<String, Object>> readAll(String collectionPath) {
        TreeMap<String, Map<String, Object>> copy = new TreeMap<>();
        TreeMap<String, Map<String, Object>> documents = collections.get(collectionPath);
        if (documents != null) {
            for (Map.Entry<String, Map<String, Object>> document : documents.entrySet()) {
                copy.put(document.getKey(), new HashMap<>(document.getValue()));
            }
        }
        return copy;
    }

    /** Stores the fields of a document, or deletes it when data is null, and tells the listeners. */
    void write(String collectionPath, String id, Map<String, Object> data) {
        synchronized (this) {
            TreeMap<String, Map<String, Object>> documents = collections.get(collectionPath);
            if (documents == null) {
                documents = new TreeMap<>();
                collections.put(collectionPath, documents);
            }
            if (data == null) documents.remove(id);
            else documents.put(id, new HashMap<>(data));
        }
        notifyListeners(collectionPath);
    }

    synchronized void listen(Query query, EventListener<QuerySnapshot> listener) {
        listenedQueries.add(query);
        listeners.add(listener);
        deliver(query, listener);
    }

    private synchronized void notifyListeners(String collectionPath) {
        for (int i = 0; i < listenedQueries.size(); i++) {
            if (listenedQueries.get(i).path.equals(collectionPath)) deliver(listenedQueries.get(i), listeners.get(i));
        }
    }

    private void deliver(final Query query, final EventListener<QuerySnapshot> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(query.run(), null);
            }
        });
    }

    /** The fields of a map, or of an object's public getters. */
    static Map<String, Object> toMap(Object object) {
        Map<String, Object> map = new HashMap<>();
        if (object instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                map.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            return map;
        }
        try {
            // Only get-prefixed getters are read here, while Firestore's own mapper also takes
            // is-getters for booleans and public fields and honours @Exclude, so such objects
            // store different fields here.
            for (Method method : object.getClass().getMethods()) {
                if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                        || method.getDeclaringClass() == Object.class) continue;
                String name = method.getName();
                if (name.startsWith("get") && name.length() > 3) {
                    // Values are kept as the getter returns them, while Firestore reads whole
                    // numbers back as Long and nested objects as maps.
                    map.put(decapitalize(name.substring(3)), method.invoke(object));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return map;
    }

    /** A new object of the class with its setters filled from the map. */
    static <T> T toObject(Map<String, Object> data, Class<T> valueType) {
        try {
            java.lang.reflect.Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                String name = entry.getKey();
                String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                for (Method method : valueType.getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                        Object value = entry.getValue();
                        if (value != null || !method.getParameterTypes()[0].isPrimitive()) method.invoke(object, value);
                        break;
                    }
                }
            }
            return object;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    /** The order of values: null, booleans, numbers, strings. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        int rank = rank(a) - rank(b);
        if (rank != 0) return rank;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Boolean || a instanceof String) return ((Comparable) a).compareTo(b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        // Any other value, such as a timestamp, list or map, ranks after strings and ties with all
        // the others, while Firestore puts timestamps before strings and orders the rest by type
        // and content.
        return 4;
    }
}
