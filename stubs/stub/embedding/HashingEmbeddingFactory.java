/*
 * Replacement of the embedding model service, which can't be had here: the EmbeddingFactory
 * provider whose services embed text locally with HashingEmbeddingService.
 */
package stub.embedding;

import kd.bos.gptas.common.embedding.EmbeddingFactory;
import kd.bos.gptas.common.embedding.service.EmbeddingService;

public class HashingEmbeddingFactory implements EmbeddingFactory {

    @Override
    public EmbeddingService getEmbeddingService(int dimension, String modelName) {
        return new HashingEmbeddingService(dimension, modelName);
    }
}
