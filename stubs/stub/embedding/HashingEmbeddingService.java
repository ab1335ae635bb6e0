/*
 * Replacement of the embedding model service, which can't be had here: turns a text into a vector
 * of the asked dimension by hashing its lower-cased character 1- to 3-grams into the vector's
 * slots and normalising it, so texts that share much of their wording get near vectors.
 */
package stub.embedding;

import java.util.ArrayList;
import java.util.List;

import kd.bos.gptas.common.GptasErrorCode;
import kd.bos.gptas.common.embedding.exception.EmbeddingException;
import kd.bos.gptas.common.embedding.model.EmbeddingVector;
import kd.bos.gptas.common.embedding.service.EmbeddingService;

public class HashingEmbeddingService implements EmbeddingService {
    private final int dimension;
    private final String modelName;

    public HashingEmbeddingService(int dimension, String modelName) {
        this.dimension = dimension;
        this.modelName = modelName;
    }

    @Override
    public EmbeddingVector embed(String text) {
        if (text == null || text.trim().isEmpty()) {
            throw new EmbeddingException(GptasErrorCode.EMBEDDING_REQUEST_ERROR, "empty text");
        }
        String s = text.toLowerCase();
        double[] slots = new double[dimension];
        for (int n = 1; n <= 3; n++) {
            for (int i = 0; i + n <= s.length(); i++) {
                int h = s.substring(i, i + n).hashCode() * 31 + n;
                slots[Math.floorMod(h, dimension)] += (h & 0x10000) == 0 ? 1 : -1;
            }
        }
        double norm = 0;
        for (double v : slots) {
            norm += v * v;
        }
        norm = Math.sqrt(norm);
        List<Float> vector = new ArrayList<>(dimension);
        for (double v : slots) {
            vector.add((float) (norm == 0 ? 0 : v / norm));
        }
        EmbeddingVector embeddingVector = new EmbeddingVector();
        embeddingVector.setDimension(dimension);
        embeddingVector.setVector(vector);
        return embeddingVector;
    }

    @Override
    public List<EmbeddingVector> batchEmbed(List<String> texts) {
        List<EmbeddingVector> vectors = new ArrayList<>(texts.size());
        for (String text : texts) {
            vectors.add(embed(text));
        }
        return vectors;
    }

    @Override
    public String getModelType() {
        return modelName;
    }

    @Override
    public int dimension() {
        return dimension;
    }

    @Override
    public boolean supportBatch() {
        return true;
    }
}
