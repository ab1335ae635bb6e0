/*
 * Told after each batch of a parallel embedding how many vectors it produced.
 */
package kd.bos.gptas.common;

/**
 * embedding 完成事件监听器
 */
public interface EmbeddingCompleteListener {

    void onEmbeddingComplete(int count);
}
