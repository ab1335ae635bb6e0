/*
 * An embedding model reached through a configured service, named by its service number, with the
 * dimension of its vectors and the number of texts embedded per batch.
 */
package kd.bos.gptas.api.vector;

/**
 * 动态向量模型
 */
public class DynamicEmbeddingModel {
    private int dimension;
    private String serviceNumber;
    /**
     * Chunks per parallel embedding batch; must stay positive.
     */
    private int batchSize = 16;

    public DynamicEmbeddingModel() {
    }

    public DynamicEmbeddingModel(int dimension, String serviceNumber) {
        this.dimension = dimension;
        this.serviceNumber = serviceNumber;
    }

    /**
     * The model name serves as the service number.
     */
    public static DynamicEmbeddingModel getByEmbeddingModel(EmbeddingModel embeddingModel) {
        return new DynamicEmbeddingModel(embeddingModel.getDimension(), embeddingModel.getModelName());
    }

    public int getDimension() {
        return dimension;
    }

    public void setDimension(int dimension) {
        this.dimension = dimension;
    }

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }
}
