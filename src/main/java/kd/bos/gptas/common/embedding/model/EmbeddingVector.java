/*
 * The vector an embedding service gives for one text, with its dimension.
 */
package kd.bos.gptas.common.embedding.model;

import java.util.List;

public class EmbeddingVector {
    private int dimension;
    private List<Float> vector;

    public int getDimension() {
        return dimension;
    }

    public void setDimension(int dimension) {
        this.dimension = dimension;
    }

    public List<Float> getVector() {
        return vector;
    }

    public void setVector(List<Float> vector) {
        this.vector = vector;
    }
}
