// Stand-in for Play Services' Wearable DataMap: the keyed values of a data item. Strings travel
// in the item's bytes; assets travel beside them, in the item's asset map.
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only string and asset values, unlike Play Services' DataMap, which also takes numbers,
 * booleans, arrays and nested maps. Its bytes use this stub's own layout: a count, then for each
 * string a modified-UTF-8 key, a presence flag and a length-prefixed UTF-8 value. Assets never go
 * into those bytes.
 */
public class DataMap {
    private final Map<String, String> strings = new LinkedHashMap<>();
    private final Map<String, Asset> assets = new LinkedHashMap<>();

    public void putString(String key, String value) {
        strings.put(key, value);
    }

    public String getString(String key) {
        return strings.get(key);
    }

    public void putAsset(String key, Asset value) {
        assets.put(key, value);
    }

    public Asset getAsset(String key) {
        return assets.get(key);
    }

    Map<String, Asset> getAssets() {
        return assets;
    }

    byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(strings.size());
            for (Map.Entry<String, String> e : strings.entrySet()) {
                out.writeUTF(e.getKey());
                out.writeBoolean(e.getValue() != null);
                if (e.getValue() != null) {
                    // writeUTF is limited to 64 KB, so the value goes as counted UTF-8 bytes.
                    byte[] value = e.getValue().getBytes("UTF-8");
                    out.writeInt(value.length);
                    out.write(value);
                }
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static DataMap fromByteArray(byte[] data, Map<String, Asset> assets) {
        DataMap map = new DataMap();
        try {
            if (data != null && data.length > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    String key = in.readUTF();
                    String value = null;
                    if (in.readBoolean()) {
                        byte[] bytes = new byte[in.readInt()];
                        in.readFully(bytes);
                        value = new String(bytes, "UTF-8");
                    }
                    map.strings.put(key, value);
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Unreadable data map", e);
        }
        if (assets != null) {
            map.assets.putAll(assets);
        }
        return map;
    }

    @Override
    public String toString() {
        return "DataMap" + strings.keySet() + assets.keySet();
    }
}
