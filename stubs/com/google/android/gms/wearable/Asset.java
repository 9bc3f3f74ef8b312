// Stand-in for Play Services' Wearable Asset: a blob sent beside a data item. An asset made from
// bytes carries them; the copy a receiver finds in a DataMap carries only the digest, and its
// bytes are read with DataApi.getFdForAsset.
package com.google.android.gms.wearable;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Asset {
    private final String digest;
    private final byte[] data;

    private Asset(String digest, byte[] data) {
        this.digest = digest;
        this.data = data;
    }

    public static Asset createFromBytes(byte[] assetData) {
        if (assetData == null) {
            throw new IllegalArgumentException("Asset data cannot be null");
        }
        return new Asset(digestOf(assetData), assetData.clone());
    }

    static Asset createFromDigest(String digest) {
        return new Asset(digest, null);
    }

    public String getDigest() {
        return digest;
    }

    byte[] getData() {
        return data;
    }

    private static String digestOf(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "Asset[@" + digest + (data != null ? ", size=" + data.length : "") + "]";
    }
}
