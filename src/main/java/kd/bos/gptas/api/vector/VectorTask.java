/*
 * A background save task: its id, its status and, when it failed, the error.
 */
package kd.bos.gptas.api.vector;

/**
 * 向量保存任务
 */
public class VectorTask {

    public enum Status {
        RUNNING, DONE, FAILED
    }

    private final String id;
    private volatile Status status = Status.RUNNING;
    private volatile String error;

    public VectorTask(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
