/* Stand-in of the host platform: the type of a data entity, known by name. */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();
}
