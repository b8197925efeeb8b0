// Stand-in for the Paper API (not the real project): a configuration section kept in an ordered map in memory.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection parent;
    private final String name;

    /** A root section. */
    protected MemorySection() {
        this.parent = null;
        this.name = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    /** The defaults the root falls back on; none here, a FileConfiguration may have them. */
    protected ConfigurationSection rootDefaults() {
        return parent == null ? null : parent.rootDefaults();
    }

    @Override
    public String getCurrentPath() {
        if (parent == null) return "";
        String p = parent.getCurrentPath();
        return p.isEmpty() ? name : p + "." + name;
    }

    private String fullPath(String path) {
        String cur = getCurrentPath();
        return cur.isEmpty() ? path : cur + "." + path;
    }

    private Object defaultValue(String path) {
        ConfigurationSection defs = rootDefaults();
        return defs == null ? null : defs.get(fullPath(path), null);
    }

    private Object raw(String path) {
        if (path.isEmpty()) return this;
        String[] parts = path.split("\\.", -1);
        MemorySection sec = this;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(sec.map.get(parts[i]) instanceof MemorySection next)) return null;
            sec = next;
        }
        return sec.map.get(parts[parts.length - 1]);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        return getValues(deep).keySet();
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        collect(this, "", deep, out);
        return out;
    }

    private static void collect(MemorySection sec, String prefix, boolean deep, Map<String, Object> out) {
        for (Map.Entry<String, Object> e : sec.map.entrySet()) {
            out.put(prefix + e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof MemorySection child) collect(child, prefix + e.getKey() + ".", true, out);
        }
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        return raw(path) != null;
    }

    @Override
    public Object get(String path) {
        return get(path, defaultValue(path));
    }

    @Override
    public Object get(String path, Object def) {
        Object v = raw(path);
        return v != null ? v : def;
    }

    /**
     * Unlike Bukkit, this stub does not reject an empty path: set("", v) stores v under the key
     * "". Bukkit stores a map or section value as the same object, without converting it; here it
     * is copied into a new child section. So later changes to the original object do not show in
     * this configuration.
     */
    @Override
    public void set(String path, Object value) {
        String[] parts = path.split("\\.", -1);
        MemorySection sec = this;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = sec.map.get(parts[i]);
            if (!(next instanceof MemorySection)) {
                if (value == null) return;
                next = new MemorySection(sec, parts[i]);
                sec.map.put(parts[i], next);
            }
            sec = (MemorySection) next;
        }
        String key = parts[parts.length - 1];
        if (value == null) {
            sec.map.remove(key);
        } else if (value instanceof MemorySection other) {
            MemorySection copy = new MemorySection(sec, key);
            copy.fill(other.map);
            sec.map.put(key, copy);
        } else if (value instanceof Map<?, ?> m) {
            MemorySection copy = new MemorySection(sec, key);
            copy.fill(m);
            sec.map.put(key, copy);
        } else {
            sec.map.put(key, value);
        }
    }

    /** Puts a map's entries in this section, nested maps and sections becoming sections. */
    protected void fill(Map<?, ?> values) {
        for (Map.Entry<?, ?> e : values.entrySet()) {
            String key = String.valueOf(e.getKey());
            Object v = e.getValue();
            if (v instanceof MemorySection ms) v = ms.map;
            if (v instanceof Map<?, ?> m) {
                MemorySection child = new MemorySection(this, key);
                child.fill(m);
                map.put(key, child);
            } else if (v != null) {
                map.put(key, v);
            }
        }
    }

    /** This section as plain nested maps (how it is written out). */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), e.getValue() instanceof MemorySection ms ? ms.toMap() : e.getValue());
        }
        return out;
    }

    @Override
    public String getString(String path) {
        Object def = defaultValue(path);
        return getString(path, def instanceof ConfigurationSection || def == null ? null : def.toString());
    }

    @Override
    public String getString(String path, String def) {
        Object v = get(path, def);
        return v == null || v instanceof ConfigurationSection ? def : v.toString();
    }

    @Override
    public int getInt(String path) {
        return defaultValue(path) instanceof Number n ? getInt(path, n.intValue()) : getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public long getLong(String path) {
        return defaultValue(path) instanceof Number n ? getLong(path, n.longValue()) : getLong(path, 0L);
    }

    @Override
    public long getLong(String path, long def) {
        return get(path, def) instanceof Number n ? n.longValue() : def;
    }

    @Override
    public double getDouble(String path) {
        return defaultValue(path) instanceof Number n ? getDouble(path, n.doubleValue()) : getDouble(path, 0.0);
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    @Override
    public List<?> getList(String path) {
        return getList(path, defaultValue(path) instanceof List<?> l ? l : null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        return get(path, def) instanceof List<?> l ? l : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return out;
        for (Object o : list) {
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                out.add(String.valueOf(o));
            }
        }
        return out;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return out;
        for (Object o : list) {
            if (o instanceof Map<?, ?> m) out.add(m);
        }
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object v = get(path);
        return v instanceof ConfigurationSection s ? s : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + getCurrentPath() + "']";
    }
}
