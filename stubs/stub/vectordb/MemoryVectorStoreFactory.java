/*
 * Replacement of the vector database, which can't be had here: the "milvus" and "vdb" providers of
 * VectorStoreFactory over one in-memory store. The same (factory, dimension, model) gives the same
 * store, so every service built for one model sees the same vectors.
 */
package stub.vectordb;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.gptas.common.vectordb.VectorStoreFactory;
import kd.bos.gptas.common.vectordb.service.VectorStoreService;

public class MemoryVectorStoreFactory implements VectorStoreFactory {
    private static final Map<String, MemoryVectorStore> STORES = new ConcurrentHashMap<>();

    private final String name;

    protected MemoryVectorStoreFactory(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public VectorStoreService getVectorStore(int dimension, String modelName) {
        return STORES.computeIfAbsent(name + "/" + dimension + "/" + modelName, k -> new MemoryVectorStore(dimension));
    }

    public static class Milvus extends MemoryVectorStoreFactory {
        public Milvus() {
            super(VECTORSTORE_FACTORYNAME_MILVUS);
        }
    }

    public static class Vdb extends MemoryVectorStoreFactory {
        public Vdb() {
            super(VECTORSTORE_FACTORYNAME_VDB);
        }
    }
}
