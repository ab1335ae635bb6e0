/*
 * A knowledge entity's split config: the embedding model its chunks use and whether they are
 * vectorised at all.
 */
package kd.bos.gptas.api.km.split;

import kd.bos.gptas.api.vector.DynamicEmbeddingModel;

/**
 * 分段配置
 */
public class SplitConfig {
    private DynamicEmbeddingModel embeddingModel;
    private boolean enableVector;

    public DynamicEmbeddingModel getEmbeddingModel() {
        return embeddingModel;
    }

    public void setEmbeddingModel(DynamicEmbeddingModel embeddingModel) {
        this.embeddingModel = embeddingModel;
    }

    public boolean isEnableVector() {
        return enableVector;
    }

    public void setEnableVector(boolean enableVector) {
        this.enableVector = enableVector;
    }
}
