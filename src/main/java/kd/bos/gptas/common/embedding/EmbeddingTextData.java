/*
 * A text to cache the embedding of: its SHA-256 hash, which keys the cache, the knowledge record
 * it came from and its vector.
 */
package kd.bos.gptas.common.embedding;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * The hash is computed once, in the constructor. Two instances with the same text therefore share
 * a cache key, whatever record they came from.
 */
public class EmbeddingTextData {
    private final String text;
    private final Long knowledgeId;
    private final String hashValue;
    /**
     * Stays null until setVectors is called; this is the only field that can change.
     */
    private List<Float> vectors;

    public EmbeddingTextData(String text) {
        this(text, null);
    }

    public EmbeddingTextData(String text, Long knowledgeId) {
        this.text = text;
        this.knowledgeId = knowledgeId;
        // The text must not be null, because hashing calls getBytes on it.
        this.hashValue = hash(text);
    }

    private static String hash(String text) {
        try {
            // The digest is 32 bytes, which gives 64 lowercase hex characters. "%02x" keeps
            // leading zeros, so byte 0x0a becomes "0a", and a negative byte such as -1 becomes
            // "ff".
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is only reached on a broken
            // runtime.
            throw new IllegalStateException(e);
        }
    }

    public String getHashValue() {
        return hashValue;
    }

    public List<Float> getVectors() {
        return vectors;
    }

    public void setVectors(List<Float> vectors) {
        this.vectors = vectors;
    }
}
