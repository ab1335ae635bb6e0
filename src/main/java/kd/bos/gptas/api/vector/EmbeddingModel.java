/*
 * An embedding model named by its model name, with the dimension of its vectors.
 */
package kd.bos.gptas.api.vector;

/**
 * 向量模型
 */
public class EmbeddingModel {
    private final int dimension;
    private final String modelName;

    public EmbeddingModel(int dimension, String modelName) {
        this.dimension = dimension;
        this.modelName = modelName;
    }

    public int getDimension() {
        return dimension;
    }

    public String getModelName() {
        return modelName;
    }
}
