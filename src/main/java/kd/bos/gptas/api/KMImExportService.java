/*
 * Exports a knowledge entity's vectors to a stream and imports them back.
 */
package kd.bos.gptas.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 知识库导入导出服务
 */
public interface KMImExportService {

    /**
     * @return 导出的向量数
     */
    long batchExport(OutputStream outputStream, String entityId, List<Long> idCollection) throws IOException;

    /**
     * @return 导入的向量数
     */
    long batchImport(InputStream inputStream, String entityId) throws IOException;
}
