/*
 * A chunk together with its vector, as it is stored.
 */
package kd.bos.gptas.common.vectordb.model;

import java.util.List;

import kd.bos.gptas.api.vector.Chunk;

/**
 * Instances are built only through asVector, since the constructor is private; both fields are
 * final.
 */
public class VectorChunk {
    private final Chunk chunk;
    /**
     * Kept as given; nothing here checks it against the model's dimension.
     */
    private final List<Float> vector;

    private VectorChunk(Chunk chunk, List<Float> vector) {
        this.chunk = chunk;
        this.vector = vector;
    }

    public static VectorChunk asVector(Chunk chunk, List<Float> vector) {
        return new VectorChunk(chunk, vector);
    }

    public Chunk getChunk() {
        return chunk;
    }

    public List<Float> getVector() {
        return vector;
    }
}
