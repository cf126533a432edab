// Stand-in for the Firebase Realtime Database back end: the process-wide in-memory JSON tree and its listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

// Nodes are never changed once built: a write copies the maps along its path, so a snapshot can
// keep the node it was given. A node is a non-empty HashMap<String,Object> or a String, Long,
// Double or Boolean leaf; null is "no data".
final class MemoryTree {
    static final Object LOCK = new Object();
    static Object root;
    static final List<Registration> registrations = new ArrayList<>();
    // The service's security rules, as far as the stand-in has them: locations where every write
    // is refused ("Permission denied"). Whoever runs the app here may add paths; empty by default.
    static final List<List<String>> writeRefused = new ArrayList<>();

    static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object last;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }

    private MemoryTree() {}

    static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override public boolean shouldSkipField(FieldAttributes f) {
            return !f.hasModifier(Modifier.PUBLIC);
        }

        @Override public boolean shouldSkipClass(Class<?> c) {
            return false;
        }
    }).create();

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    static Object with(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        HashMap<String, Object> map = new HashMap<>();
        if (node instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) map.put((String) e.getKey(), e.getValue());
        Object child = with(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    static boolean refused(List<String> path) {
        synchronized (LOCK) {
            for (List<String> r : writeRefused) {
                if (path.size() >= r.size() && path.subList(0, r.size()).equals(r)) return true;
            }
            return false;
        }
    }

    // Applies path -> raw value writes as one change, then queues the listener calls.
    static void write(Map<List<String>, Object> writes) {
        long now = System.currentTimeMillis();
        synchronized (LOCK) {
            for (Map.Entry<List<String>, Object> w : writes.entrySet())
                root = with(root, w.getKey(), 0, normalize(w.getValue(), now));
            for (Registration reg : new ArrayList<>(registrations)) {
                Object view = reg.query.view(root);
                if (reg.childListener != null) childEvents(reg, reg.last, view);
                else if (!Objects.equals(reg.last, view)) deliverValue(reg, view);
                reg.last = view;
            }
        }
    }

    static void attach(Registration reg, boolean lasting) {
        synchronized (LOCK) {
            Object view = reg.query.view(root);
            if (reg.childListener != null) childEvents(reg, null, view);
            else deliverValue(reg, view);
            reg.last = view;
            if (lasting) registrations.add(reg);
        }
    }

    static void detach(Query query, Object listener) {
        synchronized (LOCK) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration reg = it.next();
                if ((reg.valueListener == listener || reg.childListener == listener) && reg.query.spec().equals(query.spec())) {
                    reg.active = false;
                    it.remove();
                }
            }
        }
    }

    private static void deliverValue(Registration reg, Object view) {
        DataSnapshot snap = new DataSnapshot(reg.query.getRefInternal(), view);
        post(() -> {
            if (reg.active) reg.valueListener.onDataChange(snap);
        });
    }

    private static void childEvents(Registration reg, Object before, Object after) {
        Map<?, ?> oldKids = before instanceof Map ? (Map<?, ?>) before : new HashMap<>();
        Map<?, ?> newKids = after instanceof Map ? (Map<?, ?>) after : new HashMap<>();
        DatabaseReference ref = reg.query.getRefInternal();
        for (Map.Entry<?, ?> e : oldKids.entrySet()) {
            if (!newKids.containsKey(e.getKey())) {
                DataSnapshot snap = new DataSnapshot(ref.child((String) e.getKey()), e.getValue());
                post(() -> { if (reg.active) reg.childListener.onChildRemoved(snap); });
            }
        }
        String prev = null;
        for (String key : orderedKeys(newKids)) {
            Object value = newKids.get(key);
            DataSnapshot snap = new DataSnapshot(ref.child(key), value);
            String prevKey = prev;
            if (!oldKids.containsKey(key)) post(() -> { if (reg.active) reg.childListener.onChildAdded(snap, prevKey); });
            else if (!Objects.equals(oldKids.get(key), value)) post(() -> { if (reg.active) reg.childListener.onChildChanged(snap, prevKey); });
            prev = key;
        }
    }

    // Query views come as LinkedHashMaps in query order; plain nodes are ordered by key.
    static List<String> orderedKeys(Map<?, ?> map) {
        List<String> keys = new ArrayList<>();
        for (Object k : map.keySet()) keys.add((String) k);
        if (!(map instanceof LinkedHashMap)) keys.sort(MemoryTree::compareKeys);
        return keys;
    }

    static int compareKeys(String a, String b) {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) return Integer.compare(ia, ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    }

    static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) return null;
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    // orderByChild order: missing, false, true, numbers, strings, objects; ties by key.
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    // Value given by the app -> tree node, as the service stores it.
    static Object normalize(Object v, long now) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Character || v instanceof Enum) return v.toString();
        if (v instanceof Number) return number((Number) v);
        if (v instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) v;
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) return now;
            HashMap<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : in.entrySet()) {
                Object c = normalize(e.getValue(), now);
                if (c != null) out.put(String.valueOf(e.getKey()), c);
            }
            return out.isEmpty() ? null : out;
        }
        if (v instanceof Collection || v instanceof Object[]) {
            Collection<?> list = v instanceof Collection ? (Collection<?>) v : Arrays.asList((Object[]) v);
            HashMap<String, Object> out = new HashMap<>();
            int i = 0;
            for (Object item : list) {
                Object c = normalize(item, now);
                if (c != null) out.put(String.valueOf(i), c);
                i++;
            }
            return out.isEmpty() ? null : out;
        }
        return fromJson(pojoToJson(v));
    }

    private static Object number(Number n) {
        String s = n.toString();
        if (!s.contains(".") && !s.contains("e") && !s.contains("E") && !s.contains("N") && !s.contains("I")) {
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException ignored) {
            }
        }
        double d = n.doubleValue();
        if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.2e18) return (long) d;
        return d;
    }

    // Public fields through Gson, plus public getX()/isX() getters as the service's mapper reads them.
    private static JsonElement pojoToJson(Object v) {
        JsonElement tree = GSON.toJsonTree(v);
        if (!tree.isJsonObject()) return tree;
        JsonObject obj = tree.getAsJsonObject();
        for (Method m : v.getClass().getMethods()) {
            String name = m.getName();
            if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0 || m.getDeclaringClass() == Object.class) continue;
            String prop = name.startsWith("get") && name.length() > 3 ? name.substring(3)
                    : name.startsWith("is") && name.length() > 2 && m.getReturnType() == boolean.class ? name.substring(2) : null;
            if (prop == null) continue;
            prop = Character.toLowerCase(prop.charAt(0)) + prop.substring(1);
            if (obj.has(prop)) continue;
            try {
                Object value = m.invoke(v);
                if (value != null) obj.add(prop, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(normalizeForJson(value)));
            } catch (Exception ignored) {
            }
        }
        return obj;
    }

    private static Object normalizeForJson(Object value) {
        Object n = normalize(value, System.currentTimeMillis());
        return n instanceof Map ? exportValue(n) : n;
    }

    private static Object fromJson(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isNumber()) return number(p.getAsNumber());
            return p.getAsString();
        }
        HashMap<String, Object> out = new HashMap<>();
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                Object c = fromJson(a.get(i));
                if (c != null) out.put(String.valueOf(i), c);
            }
        } else {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                Object c = fromJson(en.getValue());
                if (c != null) out.put(en.getKey(), c);
            }
        }
        return out.isEmpty() ? null : out;
    }

    // Tree node -> the value getValue() hands out: HashMap, or ArrayList where the keys are array indexes.
    static Object exportValue(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        boolean array = true;
        for (Object k : map.keySet()) {
            Integer i = intKey((String) k);
            if (i == null || i < 0) {
                array = false;
                break;
            }
            max = Math.max(max, i);
        }
        if (array && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(exportValue(map.get(String.valueOf(i))));
            return list;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), exportValue(e.getValue()));
        return out;
    }

    static JsonElement toJson(Object node) {
        Object v = exportValue(node);
        return v == null ? JsonNull.INSTANCE : GSON.toJsonTree(v);
    }

    // Push ids: 8 characters of time then 12 random ones, incremented within the same millisecond.
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    static synchronized String pushId() {
        long now = System.currentTimeMillis();
        if (now != lastPushTime) {
            for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        }
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(id);
    }
}
